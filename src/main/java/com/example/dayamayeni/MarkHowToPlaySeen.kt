/*
 * Sets the user's howToPlaySeen flag to true in Firestore, waits for the write and ignores any
 * failure.
 */
package com.example.dayamayeni

import kotlinx.coroutines.tasks.await

/** Kullanıcı belgesinde howToPlaySeen bayrağını işaretler */
internal suspend fun markHowToPlaySeen(activity: MainActivity, user: UserProfile) {
    try { activity.db.collection("users").document(user.uid).update("howToPlaySeen", true).await() }
    catch (_: Exception) {}
}
