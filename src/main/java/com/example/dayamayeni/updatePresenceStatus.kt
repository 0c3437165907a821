/*
 * Maps the current screen to a status of salon, playing, or online and writes it under presence
 * for the signed-in user.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

suspend fun updatePresenceStatus(activity: MainActivity, currentUser: MutableState<UserProfile?>, currentScreen: MutableState<GameScreen>) {
    val uid = currentUser.value?.uid ?: return
    val status = when (currentScreen.value) {
        GameScreen.SALON, GameScreen.SALON_TYPE, GameScreen.COIN_SALON, GameScreen.COIN_MATCHMAKING -> "salon"
        GameScreen.GAME, GameScreen.MULTIPLAYER_GAME -> "playing"
        else -> "online"
    }
    // The write is not awaited, so only exceptions thrown by the call itself are caught.
    try {
        activity.database.getReference("presence").child(uid).child("status").setValue(status)
    } catch (_: Exception) {}
}
