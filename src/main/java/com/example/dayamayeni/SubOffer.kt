/*
 * Pairs a subscription base plan's offer token and shown price with its ProductDetails.
 */
package com.example.dayamayeni

import com.android.billingclient.api.ProductDetails

data class SubOffer(
    val basePlanId: String,
    val offerToken: String,
    val formattedPrice: String,
    val productDetails: ProductDetails
)
