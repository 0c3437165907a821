/*
 * Fades the text in over 260 ms, swells it to 1.08 over 280 ms, then springs it back to 1; each
 * step waits for the previous one to end.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

suspend fun drinkFlightTextAnimation(
    textAlpha: Animatable<Float, AnimationVector1D>,
    textScale: Animatable<Float, AnimationVector1D>,
) {
    textAlpha.animateTo(1f, tween(260))
    textScale.animateTo(1.08f, tween(280))
    textScale.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 1500f))
}
