/*
 * Saves the current vibration toggle under the vibration_enabled key; apply() writes it to disk
 * asynchronously.
 */
package com.example.dayamayeni

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

fun saveVibrationSetting(prefs: SharedPreferences, isVibrationOn: MutableState<Boolean>) {
    prefs.edit().putBoolean("vibration_enabled", isVibrationOn.value).apply()
}
