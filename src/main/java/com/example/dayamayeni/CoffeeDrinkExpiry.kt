/*
 * Waits three minutes, then removes the drink at idx from the active drinks and drops its job
 * entry, state first.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

suspend fun coffeeDrinkExpiry(
    idx: Int,
    drinkJobs: MutableMap<Int, Job>,
    activeDrinks: MutableState<Map<Int, DrinkType>>
) {
    delay(3 * 60000L) // 3 dakika
    activeDrinks.value = activeDrinks.value - idx
    drinkJobs.remove(idx)
}
