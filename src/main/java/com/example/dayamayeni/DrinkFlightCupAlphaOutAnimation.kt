/*
 * Fades cup i to zero over 380 ms; an i outside cupAlpha's indices throws before anything
 * animates.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun drinkFlightCupAlphaOutAnimation(
    cupAlpha: List<Animatable<Float, AnimationVector1D>>,
    i: Int,
) {
    cupAlpha[i].animateTo(0f, tween(380))
}
