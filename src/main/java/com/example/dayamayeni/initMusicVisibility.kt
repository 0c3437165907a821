/*
 * Passes the signed-in user's uid, or null when nobody is signed in, to the music player's
 * visibility setup. The four-argument form adds a gate and then starts playback if enabled.
 */
package com.example.dayamayeni

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun initMusicVisibility(context: Context, currentUser: MutableState<UserProfile?>) {
    MusicPlayerManager.initVisibility(context, currentUser.value?.uid)
}

internal fun initMusicVisibility(context: android.content.Context, currentScreen: androidx.compose.runtime.MutableState<com.example.dayamayeni.GameScreen>, isLoadingAuth: androidx.compose.runtime.MutableState<Boolean>, currentUser: androidx.compose.runtime.MutableState<com.example.dayamayeni.UserProfile?>) {
	// The check runs once per call, so nothing happens on other screens or while auth is still
	// loading.
	if (currentScreen.value == com.example.dayamayeni.GameScreen.ENTRY && !isLoadingAuth.value) {
		val uid = currentUser.value?.uid
		com.example.dayamayeni.MusicPlayerManager.initVisibility(context, uid)
		com.example.dayamayeni.MusicPlayerManager.startIfEnabled()
	}
}
