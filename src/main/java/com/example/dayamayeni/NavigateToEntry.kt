/*
 * Sets the shared screen state to ENTRY, so any Compose readers of it redraw.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

suspend fun MainActivity.navigateToEntry(currentScreen: MutableState<GameScreen>) {
    currentScreen.value = GameScreen.ENTRY
}
