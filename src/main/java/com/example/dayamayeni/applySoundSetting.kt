/*
 * Copies the sound toggle's current value onto the sound manager's enabled flag.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

suspend fun applySoundSetting(soundManager: GameSoundManager, isSoundOn: MutableState<Boolean>) {
    soundManager.isSoundEnabled = isSoundOn.value
}
