/*
 * Pops cup i with a 100 ms tween up to 1.55, then, after that finishes, an underdamped spring
 * (ratio 0.5) that bounces back to 1.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

suspend fun drinkFlightCupScaleAnimation(
    cupScale: List<Animatable<Float, AnimationVector1D>>,
    i: Int,
) {
    cupScale[i].animateTo(1.55f, tween(100))
    cupScale[i].animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 400f))
}
