/*
 * Describes how one subscription base plan is shown; badge may be null.
 */
package com.example.dayamayeni

internal data class SubPlanInfo(
    val basePlanId: String,
    val label: String,
    val welcomeCoins: String,
    val badge: String?,
    val highlight: Boolean
)
