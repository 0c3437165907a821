/*
 * Applies the reward locally first by copying the profile with 50 more coins and the seen flag
 * set, adds 50 to the pending delta, then writes both fields to the user's document for non-guest
 * users.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.tasks.await

// Grants a one-time 50 coin reward for viewing the how-to-play screen.
suspend fun howToPlayReward(
    activity: MainActivity,
    showHowToPlayModal: MutableState<Boolean>,
    currentUser: MutableState<UserProfile?>,
    pendingCoinsDelta: MutableState<Long>
) {
    if (showHowToPlayModal.value) {
        val user = currentUser.value
        // The seen flag guards the reward, so once the local copy has it set, later calls grant
        // nothing.
        if (user != null && !user.howToPlaySeen) {
            val newCoin = user.coin + 50
            currentUser.value = user.copy(coin = newCoin, howToPlaySeen = true)
            pendingCoinsDelta.value += 50
            if (!user.isGuest) {
                // Write failures are swallowed, and the local coins and flag stay updated anyway.
                try {
                    activity.db.collection("users").document(user.uid).update(
                        mapOf(
                            "coin" to newCoin,
                            "howToPlaySeen" to true
                        )
                    ).await()
                } catch (_: Exception) {}
            }
        }
    }
}
