/*
 * Moves a coin's vertical animatable to the particle's endYDp over 750 ms with FastOutSlowIn
 * easing, matching the X animation's duration and easing.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun coinShowerYAnimation(
    py: Animatable<Float, AnimationVector1D>,
    p: CoinParticleData
) {
    py.animateTo(
        targetValue = p.endYDp,
        animationSpec = tween(750, easing = FastOutSlowInEasing),
    )
}
