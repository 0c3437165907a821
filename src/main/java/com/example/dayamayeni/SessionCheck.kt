/*
 * Passes the context and this activity's database to SessionManager.checkGuestSession and returns
 * its result.
 */
package com.example.dayamayeni

import android.content.Context

suspend fun MainActivity.sessionCheck(context: Context): com.example.dayamayeni.SessionManager.SessionCheckResult {
    return com.example.dayamayeni.SessionManager.checkGuestSession(context, database)
}
