/*
 * Copies name and avatarUrl from updatedUser onto the document of user and sets isGuest to false.
 * Failures are only logged, so callers cannot detect them.
 */
package com.example.dayamayeni

import kotlinx.coroutines.tasks.await

suspend fun updateUserProfileInFirestore(activity: MainActivity, user: UserProfile, updatedUser: UserProfile) {
    try {
        // The target document comes from user.uid, not updatedUser.uid.
        activity.db.collection("users").document(user.uid)
            .update(
                mapOf(
                    "name" to updatedUser.name,
                    "avatarUrl" to updatedUser.avatarUrl,
                    "isGuest" to false
                )
            )
            .await()
    } catch (e: Exception) {
        // Logged under tag "FbLink" with the exception, and not rethrown.
        android.util.Log.e("FbLink", "Firestore güncellenemedi", e)
    }
}
