/*
 * Writes the chatEnabled flag onto the Firestore document users/{uid}, suspending until the update
 * completes; any failure is caught and ignored.
 */
package com.example.dayamayeni

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

suspend fun updateChatEnabled(
    db: FirebaseFirestore,
    uid: String,
    enabled: Boolean
) {
    try {
        db.collection("users").document(uid)
            .update("chatEnabled", enabled).await()
    } catch (e: Exception) {}
}
