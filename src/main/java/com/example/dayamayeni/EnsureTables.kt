/*
 * Runs ensureFixedTables against this activity's database handle.
 */
package com.example.dayamayeni

suspend fun MainActivity.ensureTables() {
    ensureFixedTables(database)
}
