/*
 * Suspends while dimAlpha returns to 0 over 350 ms, undoing fadeInDim's 0.75 dim.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun fadeOutDim(dimAlpha: Animatable<Float, AnimationVector1D>) {
    dimAlpha.animateTo(0f, tween(350))
}
