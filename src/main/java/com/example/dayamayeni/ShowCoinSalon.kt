/*
 * Navigates by setting the shared screen state to COIN_SALON only.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

suspend fun showCoinSalon(currentScreen: MutableState<GameScreen>) {
    currentScreen.value = GameScreen.COIN_SALON
}
