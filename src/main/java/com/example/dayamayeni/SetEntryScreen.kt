package com.example.dayamayeni

import androidx.compose.runtime.MutableState

/**
 * "Giriş ekranına dön" eylemlerinde ana ekranı ENTRY'ye çeker.
 */
internal fun setEntryScreen(screen: MutableState<GameScreen>) {
    // Any composable that reads this state recomposes and shows the entry screen.
    screen.value = GameScreen.ENTRY
}
