/*
 * Fades the background alpha up to 0.5 over 220 ms, so the backdrop ends half opaque rather than
 * fully opaque.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

// ── DrinkFlight coroutine functions ──────────────────────────────────────────
suspend fun drinkFlightBgAlphaInAnimation(bgAlpha: Animatable<Float, AnimationVector1D>) {
    bgAlpha.animateTo(0.5f, tween(220))
}
