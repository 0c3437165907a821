/*
 * Counts displayAmount up to amount in forty steps, 40 ms apart.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.delay

suspend fun animateAmount(amount: Long, displayAmount: MutableLongState) {
    val steps = 40
    repeat(steps) { i ->
        displayAmount.longValue = (i + 1) * amount / steps
        delay(40)
    }
    displayAmount.longValue = amount
}
