/*
 * Pairs a coin amount with a price string and an optional badge.
 */
package com.example.dayamayeni

data class GiftPackage(
    val id: String,
    val coins: Long,
    val price: String,
    val badge: String? = null
)
