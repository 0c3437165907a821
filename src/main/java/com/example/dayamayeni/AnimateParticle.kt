/*
 * Plays one coin particle's two-stage animation after that particle's own start delay: a quick
 * ease to 0.45, then a slower ease to 1.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

suspend fun animateParticle(particles: List<CoinParticle>, i: Int, anim: Animatable<Float, AnimationVector1D>) {
    // Throws if i is outside the indices of particles.
    delay(particles[i].delayMs.toLong())
    anim.animateTo(
        0.45f,
        tween(500, easing = FastOutSlowInEasing)
    )
    anim.animateTo(
        1f,
        tween(700, easing = FastOutSlowInEasing)
    )
}
