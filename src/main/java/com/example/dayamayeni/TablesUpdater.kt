/*
 * Publishes a new table list by replacing the held state value.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

class TablesUpdater(private val tables: MutableState<List<GameTable>>) {
    fun update(list: List<GameTable>) {
        tables.value = list
    }
}
