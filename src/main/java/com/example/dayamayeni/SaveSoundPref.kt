/*
 * Persists the sound toggle under sound_enabled, the key loadAudioPrefs reads back with default
 * on.
 */
package com.example.dayamayeni

import android.content.SharedPreferences

internal fun saveSoundPref(prefs: SharedPreferences, isSoundOn: androidx.compose.runtime.MutableState<Boolean>) {
	prefs.edit().putBoolean("sound_enabled", isSoundOn.value).apply()
}
