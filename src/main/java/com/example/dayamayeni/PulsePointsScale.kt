package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/**
 * Restarts the pulse from 1.35 each call, then bounces back to 1 on an under-damped spring.
 */
suspend fun pulsePointsScale(pointsScale: Animatable<Float, AnimationVector1D>) {
    pointsScale.snapTo(1.35f)
    pointsScale.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 1500f))
}
