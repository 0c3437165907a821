/*
 * Maps each of four tile colours to an opaque ARGB colour and a multiplier from 2 to 5.
 */
package com.example.dayamayeni

import androidx.compose.ui.graphics.Color

enum class TileColor(val color: Color, val multiplier: Int) {
    YELLOW(Color(0xFFFBC02D), 2),
    BLUE(Color(0xFF1976D2), 3),
    RED(Color(0xFFD32F2F), 4),
    BLACK(Color(0xFF212121), 5)
}
