package com.example.dayamayeni

import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.tasks.await

// =========================
// TEA drink helper
// Writes TEA for 3 min then auto-removes it
// =========================
suspend fun scheduleTeaDrink(
    drinksRef: DatabaseReference,
    abs: Int,
    drinkJobs: MutableMap<Int, Job>,
    rotated: Int
) {
    drinksRef.child(abs.toString()).setValue("TEA").await()
    // If the job is cancelled during the delay, the value stays and drinkJobs keeps its entry.
    delay(180_000L)
    drinksRef.child(abs.toString()).removeValue().await()
    drinkJobs.remove(rotated)
}
