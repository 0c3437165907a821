/*
 * Drops coin i after a 55 ms-per-index stagger, runs its fall concurrently, and fades it out
 * starting 360 ms later.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun CoroutineScope.coinRainDrop(
    i: Int,
    alphas: List<Animatable<Float, AnimationVector1D>>,
    progresses: List<Animatable<Float, AnimationVector1D>>,
) {
    // For example, i = 3 starts at 165 ms.
    delay(i * 55L)
    launch { animateCoinRainProgress(progresses, i) }
    delay(360)
    // This 160 ms fade ends 520 ms after the coin starts, while the fall may still be running.
    alphas[i].animateTo(0f, tween(160))
}
