package com.example.dayamayeni

// ── Abonelik ürün ID'si ──
const val SUBS_PRODUCT_ID      = "premium"          // ürün ID'si
/**
 * Base plan IDs under SUBS_PRODUCT_ID, in order of 3 months, 6 months, then 1 year.
 */
val SUBS_BASE_PLANS            = listOf("premium-3m", "premium-6m", "premium-1y")  // 3 ay / 6 ay / 1 yıl

// ── Coin mağazası ürün ID'leri ──────────────────────────────────────────────
val SHOP_PRODUCT_IDS  = listOf("coins_10000", "coins_30000", "coins_50000", "coins_100000", "gift_10000", "gift_30000")
