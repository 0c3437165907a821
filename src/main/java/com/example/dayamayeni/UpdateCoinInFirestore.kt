/*
 * Writes newCoin to the "coin" field of the user's document. On failure it puts the given user
 * back into currentUser.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.tasks.await

private suspend fun updateCoinInFirestore(activity: MainActivity, user: UserProfile, newCoin: Long, currentUser: MutableState<UserProfile?>) {
    try {
        // If this throws, currentUser shows the profile passed in, not its pre-update value.
        activity.db.collection("users").document(user.uid).update("coin", newCoin).await()
    } catch (e: Exception) {
        currentUser.value = user
    }
}
