/*
 * Suspends while bannerAlpha animates from its current value to fully transparent over 350 ms.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun fadeOutBanner(bannerAlpha: Animatable<Float, AnimationVector1D>) {
    bannerAlpha.animateTo(0f, tween(350))
}
