/*
 * Plays one star of a staggered burst: after a delay set by its index, its progress runs toward 1
 * while its alpha fades out partway through.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun CoroutineScope.animateRainStar(
    i: Int,
    starAlpha: List<Animatable<Float, AnimationVector1D>>,
    starProg: List<Animatable<Float, AnimationVector1D>>
) {
    // Star i starts i*60 ms late, e.g. star 3 waits 180 ms.
    delay(i * 60L)
    launch {
        // Launched so this 500–699 ms tween runs alongside the fade below.
        starProg[i].animateTo(1f, tween(Random.nextInt(200) + 500, easing = FastOutSlowInEasing))
    }
    // The fade ends at 530 ms, before the progress tween finishes.
    delay(380L)
    starAlpha[i].animateTo(0f, tween(150))
}
