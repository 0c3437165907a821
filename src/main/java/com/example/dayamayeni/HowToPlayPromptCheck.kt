/*
 * Shows the how-to-play prompt to a logged-in user who hasn't seen it, checking at most once while
 * the checked flag stays true.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

fun howToPlayPromptCheck(
    isOnEntryLoggedIn: Boolean,
    howToPlayChecked: MutableState<Boolean>,
    currentUser: MutableState<UserProfile?>,
    showHowToPlayPrompt: MutableState<Boolean>
) {
    if (isOnEntryLoggedIn && !howToPlayChecked.value) {
        // Set before the user check, so a null user still uses up the one-time check.
        howToPlayChecked.value = true
        val user = currentUser.value
        if (user != null && !user.howToPlaySeen) {
            showHowToPlayPrompt.value = true
        }
    }
}
