/*
 * Applies the music toggle to the player at once, then persists it asynchronously under
 * music_enabled.
 */
package com.example.dayamayeni

import android.content.SharedPreferences

internal fun saveMusicPref(prefs: SharedPreferences, isMusicOn: androidx.compose.runtime.MutableState<Boolean>) {
	MusicPlayerManager.applyMusicEnabled(isMusicOn.value)
	prefs.edit().putBoolean("music_enabled", isMusicOn.value).apply()
}
