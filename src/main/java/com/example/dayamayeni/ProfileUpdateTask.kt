/*
 * Saves the name, avatar, coin and nickname change count for user in one Firestore update, so all
 * four fields are written together or none are. If the awaited write fails, currentUserState goes
 * back to user.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.tasks.await

class ProfileUpdateTask(
    private val activity: MainActivity,
    private val user: UserProfile,
    private val newName: String,
    private val newAvatarUrl: String,
    private val newCoin: Long,
    private val newCount: Int,
    private val currentUserState: MutableState<UserProfile?>,
    ) {
    suspend fun run() {
        try {
            // update changes only the listed keys and keeps the other fields of the document.
            activity.db.collection("users").document(user.uid).update(mapOf(
                "name" to newName,
                "avatarUrl" to newAvatarUrl,
                "coin" to newCoin,
                "nicknameChangeCount" to newCount
            )).await()
        } catch (e: Exception) {
            // Restore the previous profile when the update fails
            currentUserState.value = user
        }
    }
}
