/*
 * Bundles a theme's background, table and card colors with a dark-mode flag.
 */
package com.example.dayamayeni

import androidx.compose.ui.graphics.Color

data class AppColors(
    val bgTop: Color,
    val bgBottom: Color,
    val tableBg: Color,
    val cardBg: Color,
    val isDark: Boolean
)
