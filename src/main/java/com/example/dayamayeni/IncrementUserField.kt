/*
 * Adds one to a named field of the user's Firestore document using a server-side increment.
 */
package com.example.dayamayeni

import com.google.firebase.firestore.FieldValue

import kotlinx.coroutines.tasks.await

/** Kullanıcı belgesindeki verilen alanı atomik olarak bir artırır */
internal suspend fun incrementUserField(activity: MainActivity, user: UserProfile, field: String) {
    // Any failure is silently ignored, so the caller gets no signal.
    try {
        activity.db.collection("users").document(user.uid)
            .update(field, FieldValue.increment(1L))
            .await()
    } catch (_: Exception) {}
}
