/*
 * Adds one to the named field of the user's document in "users". Any failure is ignored.
 */
package com.example.dayamayeni

import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await

private suspend fun incrementFieldInFirestore(activity: MainActivity, user: UserProfile, field: String) {
    try {
        // The increment is applied on the server, so concurrent calls do not overwrite each other.
        activity.db.collection("users").document(user.uid).update(field, FieldValue.increment(1)).await()
    } catch (e: Exception) {
        // hata yok sayılır
    }
}
