/*
 * Writes the current epoch milliseconds to lastSeen every 30 seconds until the coroutine is
 * cancelled.
 */
package com.example.dayamayeni

import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.delay

suspend fun presenceHeartbeat(presRef: DatabaseReference) {
    while (true) {
        delay(30_000L)
        presRef.child("lastSeen").setValue(System.currentTimeMillis())
    }
}
