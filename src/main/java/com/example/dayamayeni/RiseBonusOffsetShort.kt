package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Lifts the bonus label to -10 over 300 ms, the smaller rise.
 */
suspend fun riseBonusOffsetShort(bonusOffY: Animatable<Float, AnimationVector1D>) {
    bonusOffY.animateTo(-10f, tween(300))
}
