/*
 * Fades the background alpha to zero over 380 ms, suspending until the fade completes.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun drinkFlightBgAlphaOutAnimation(bgAlpha: Animatable<Float, AnimationVector1D>) {
    bgAlpha.animateTo(0f, tween(380))
}
