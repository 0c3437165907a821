/*
 * Signs out, clears the current user and switches the screen state back to ENTRY.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

suspend fun logOut(
    activity: MainActivity,
    currentUser: MutableState<UserProfile?>,
    currentScreen: MutableState<GameScreen>
) {
    activity.auth.signOut()
    currentUser.value = null
    currentScreen.value = GameScreen.ENTRY
}
