package com.example.dayamayeni

import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.tasks.await

suspend fun drinkCoffeeTimer(drinksRef: DatabaseReference, abs: Int, drinkJobs: MutableMap<Int, Job?>, rotated: Int) {
    drinksRef.child(abs.toString()).setValue("COFFEE").await()
    // Keep the drink shown for 3 minutes (180 seconds), then remove only
    // that seat's drink value for everyone.
    kotlinx.coroutines.delay(180000L)
    drinksRef.child(abs.toString()).removeValue().await()
    // The job map is keyed by the rotated index, while the database entry uses the absolute seat.
    drinkJobs.remove(rotated)
}
