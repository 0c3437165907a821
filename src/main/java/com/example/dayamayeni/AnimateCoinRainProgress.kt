/*
 * Animates one coin's fall progress to 1 with a randomized duration, so coins do not land in
 * lockstep.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

import kotlin.random.Random

suspend fun animateCoinRainProgress(
    progresses: List<Animatable<Float, AnimationVector1D>>,
    i: Int,
) {
    // Random.nextInt(180) yields 0 to 179, so each coin takes 480 to 659 ms.
    progresses[i].animateTo(
        1f,
        tween(
            (480 + Random.nextInt(180)),
            easing = FastOutSlowInEasing
        )
    )
}
