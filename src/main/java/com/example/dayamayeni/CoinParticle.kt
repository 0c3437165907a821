/*
 * Per-particle settings; animateParticle reads delayMs to stagger each particle's start.
 */
package com.example.dayamayeni

data class CoinParticle(
    val angle: Float,
    val speed: Float,
    val size: Float,
    val delayMs: Int
)
