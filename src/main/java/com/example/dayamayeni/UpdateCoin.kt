/*
 * Sets the coin field of the users document keyed by the user's uid, suspending until the write
 * completes.
 */
package com.example.dayamayeni

import kotlinx.coroutines.tasks.await

suspend fun updateCoin(activity: MainActivity, user: UserProfile, newCoin: Long) {
    try {
        activity.db.collection("users")
            .document(user.uid)
            .update("coin", newCoin)
            .await()
    } catch (e: Exception) {
        // Hata sessizce yok sayılır
    }
}
