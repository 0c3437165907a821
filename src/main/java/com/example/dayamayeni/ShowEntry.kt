/*
 * Navigates back by setting the shared screen state to ENTRY.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

suspend fun showEntry(currentScreen: MutableState<GameScreen>) {
    currentScreen.value = GameScreen.ENTRY
}
