/*
 * Sends a session heartbeat every three minutes until the coroutine is cancelled, through the
 * guest or the signed-in path.
 */
package com.example.dayamayeni

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun sessionHeartbeatLoop(context: Context, activity: MainActivity, currentUser: MutableState<UserProfile?>) {
    val uid = currentUser.value?.uid ?: return
    // The guest flag and uid are read once, so later profile changes need a restart of the loop.
    val isGuest = currentUser.value?.isGuest == true
    // The first beat comes after three minutes, not at start.
    delay(3 * 60 * 1000L)
    while (true) {
        // A failed beat is logged and the loop continues.
        try {
            if (isGuest) SessionManager.heartbeatGuest(context, activity.database)
            else SessionManager.heartbeat(context, activity.db, uid)
        } catch (e: Exception) { Log.w("SessionMgr", "Heartbeat hatası: ${e.message}") }
        delay(3 * 60 * 1000L)
    }
}
