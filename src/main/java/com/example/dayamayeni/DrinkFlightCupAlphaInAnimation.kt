/*
 * Fades cup i to full opacity over 120 ms; i must be a valid index into cupAlpha.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun drinkFlightCupAlphaInAnimation(
    cupAlpha: List<Animatable<Float, AnimationVector1D>>,
    i: Int,
) {
    cupAlpha[i].animateTo(1f, tween(120))
}
