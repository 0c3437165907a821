package com.example.dayamayeni

/**
 * Where one coin of the coin shower comes to rest, in dp.
 */
data class CoinParticleData(
    val endXDp: Float,
    val endYDp: Float
)
