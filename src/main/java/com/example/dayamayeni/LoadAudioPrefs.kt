/*
 * Reads the stored music, vibration and sound toggles into Compose state, each defaulting to on,
 * and starts the music manager with the saved music flag before preloading its tracks.
 */
package com.example.dayamayeni

import android.content.SharedPreferences

internal suspend fun loadAudioPrefs(prefs: SharedPreferences, context: android.content.Context, isMusicOn: androidx.compose.runtime.MutableState<Boolean>, isVibrationOn: androidx.compose.runtime.MutableState<Boolean>, isSoundOn: androidx.compose.runtime.MutableState<Boolean>) {
	val savedMusicEnabled = prefs.getBoolean("music_enabled", true)
	isMusicOn.value = savedMusicEnabled
	com.example.dayamayeni.MusicPlayerManager.init(context, savedMusicEnabled)
	com.example.dayamayeni.MusicPlayerManager.preloadTracks()

	isVibrationOn.value = prefs.getBoolean("vibration_enabled", true)
	isSoundOn.value = prefs.getBoolean("sound_enabled", true)
}
