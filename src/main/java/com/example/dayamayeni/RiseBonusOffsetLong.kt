package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Lifts the bonus label to -30 over 350 ms, which is higher and slower than the short variant.
 */
suspend fun riseBonusOffsetLong(bonusOffY: Animatable<Float, AnimationVector1D>) {
    bonusOffY.animateTo(-30f, tween(350))
}
