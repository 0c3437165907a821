/*
 * Shrinks the given scale to zero over 200 ms, suspending until the tween finishes.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun coinShowerScaleDownAnimation(scale: Animatable<Float, AnimationVector1D>) {
    scale.animateTo(0.0f, tween(200))
}
