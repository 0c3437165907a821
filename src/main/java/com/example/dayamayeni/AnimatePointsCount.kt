/*
 * Steps the displayed points from the old total up or down to user.points, pausing 60 ms per step.
 * It then launches a scale pulse in the caller's scope and returns without waiting for the pulse
 * to finish.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState

import kotlin.math.abs
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun CoroutineScope.animatePointsCount(
    user: UserProfile,
    pendingPointsDelta: Int,
    displayedPoints: MutableIntState,
    pointsScale: Animatable<Float, AnimationVector1D>,
) {
    val target = user.points
    val start = target - pendingPointsDelta
    // Counts towards the new total in at most 20 steps
    val steps = min(abs(pendingPointsDelta), 20)
    displayedPoints.intValue = start
    repeat(steps) { idx ->
        delay(60)
        displayedPoints.intValue = start + pendingPointsDelta * (idx + 1) / steps
    }
    // Sets the exact total, which also covers the zero-step case.
    displayedPoints.intValue = target
    launch { pulsePointsScale(pointsScale) }
}
