/*
 * Waits three minutes, then removes the entry at idx from activeDrinks and its job from drinkJobs;
 * if the job is cancelled during the delay, neither is touched.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

suspend fun teaDrinkExpiry(
    idx: Int,
    drinkJobs: MutableMap<Int, Job>,
    activeDrinks: MutableState<Map<Int, DrinkType>>
) {
    // Waits 3 minutes before dropping the drink.
    delay(3 * 60000L) // 3 dakika
    activeDrinks.value = activeDrinks.value - idx
    drinkJobs.remove(idx)
}
