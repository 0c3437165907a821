package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Animates the displayed coin count from the old balance up to user.coin, then pops coinScale once
 * the count finishes.
 */
suspend fun CoroutineScope.animateCoinCount(
    user: UserProfile,
    pendingCoinsDelta: Long,
    displayedCoin: MutableLongState,
    coinScale: Animatable<Float, AnimationVector1D>
) {
    val endVal = user.coin
    val startVal = endVal - pendingCoinsDelta

    // Kaç adımda sayacağız: delta veya maks 20 adım
    val stepCount = minOf(pendingCoinsDelta.toInt().coerceAtLeast(1), 20)
    displayedCoin.longValue = startVal

    // Sayı sayma animasyonu (adım başı ~70ms → 20 adımda ~1.4sn)
    repeat(stepCount) { i ->
        delay(70)
        // Multiplying before dividing keeps integer steps even. With delta 50 over 20 steps, step
        // 1 shows start+2 and the last step shows exactly endVal.
        displayedCoin.longValue = startVal + pendingCoinsDelta * (i + 1) / stepCount
    }

    // Kesin son değer
    displayedCoin.longValue = endVal

    // Sayma bitince pop efekti
    launch {
        // Anında büyüt
        coinScale.snapTo(1.35f)
        // Yaylanarak normale dön
        coinScale.animateTo(
            1f,
            spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium)
        )
    }
}
