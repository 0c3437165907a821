package com.example.dayamayeni

import androidx.compose.runtime.MutableState

private suspend fun setEntryScreen(currentScreen: MutableState<GameScreen>) {
        currentScreen.value = GameScreen.ENTRY
    }
