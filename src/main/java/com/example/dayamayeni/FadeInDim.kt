/*
 * Suspends while dimAlpha animates from its current value to 0.75 over 400 ms.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun fadeInDim(dimAlpha: Animatable<Float, AnimationVector1D>) {
    dimAlpha.animateTo(0.75f, tween(400))
}
