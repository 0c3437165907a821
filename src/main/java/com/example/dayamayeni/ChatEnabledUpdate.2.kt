package com.example.dayamayeni

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/**
 * Waits for the write; failures, including a missing user document, return silently.
 */
suspend fun updateChatEnabled(firestore: FirebaseFirestore, uid: String, enabled: Boolean) {
    try {
        firestore.collection("users").document(uid)
            .update("chatEnabled", enabled)
            .await()
    } catch (e: Exception) {
        // Update failures are ignored.
    }
}
