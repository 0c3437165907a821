/*
 * Pulses the banner once: scale grows to 1.15 over 350 ms, then settles back to 1.0 over 150 ms,
 * 500 ms total.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun pulseBanner(bannerScale: Animatable<Float, AnimationVector1D>) {
    bannerScale.animateTo(
        1.15f,
        tween(350, easing = FastOutSlowInEasing)
    )
    bannerScale.animateTo(
        1.0f,
        tween(150)
    )
}
