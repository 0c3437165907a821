package com.example.dayamayeni

import androidx.compose.ui.graphics.Color

/**
 * A coin salon tier. A table seats four players who each pay entryFee, so the winner earns the
 * whole pot of four entry fees; the server writes the amount it pays as winnerEarns in the result.
 */
data class CoinTier(
    val id: String,
    val label: String,
    val emoji: String,
    val entryFee: Long,
    val minBalance: Long,
    val accentColor: Color,
) {
    val winnerEarns: Long get() = entryFee * 4
}
