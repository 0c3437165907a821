/*
 * Grows the given scale to 1.1 over 400 ms, suspending the caller until it ends.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun coinShowerScaleUpAnimation(scale: Animatable<Float, AnimationVector1D>) {
    scale.animateTo(1.1f, tween(400))
}
