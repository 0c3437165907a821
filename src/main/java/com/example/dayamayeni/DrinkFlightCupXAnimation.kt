/*
 * Flies cup i horizontally to DRINK_TARGET_X[playerIdx] over 700 ms with FastOutSlowIn easing; i
 * and playerIdx must both be in range of their lists.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun drinkFlightCupXAnimation(
    cupX: List<Animatable<Float, AnimationVector1D>>,
    i: Int,
    playerIdx: Int,
) {
    cupX[i].animateTo(
        targetValue = DRINK_TARGET_X[playerIdx],
        animationSpec = tween(700, easing = FastOutSlowInEasing),
    )
}
