/*
 * Writes newPoints to the "points" field of the user's document. On failure it puts the given user
 * back into currentUser.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.tasks.await

private suspend fun updatePointsInFirestore(activity: MainActivity, user: UserProfile, newPoints: Int, currentUser: MutableState<UserProfile?>) {
    try {
        // The Int is stored as a Firestore integer. Any exception, including a missing document,
        // leads to the restore below.
        activity.db.collection("users").document(user.uid).update("points", newPoints).await()
    } catch (e: Exception) {
        currentUser.value = user
    }
}
