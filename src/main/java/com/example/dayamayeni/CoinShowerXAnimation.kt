/*
 * Moves a coin's horizontal animatable to the particle's endXDp over 750 ms with FastOutSlowIn
 * easing, matching the Y animation's duration and easing.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun coinShowerXAnimation(
    px: Animatable<Float, AnimationVector1D>,
    p: CoinParticleData
) {
    px.animateTo(
        targetValue = p.endXDp,
        animationSpec = tween(750, easing = FastOutSlowInEasing),
    )
}
