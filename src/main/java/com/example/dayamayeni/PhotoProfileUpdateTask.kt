/*
 * Writes a changed name and avatar to the user's Firestore document, and adds the coin balance and
 * a reward flag when isRealPhoto is set. run suspends until the write finishes; on any exception
 * it puts user back into currentUserState.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.tasks.await

class PhotoProfileUpdateTask(
    private val newName: String,
    private val newAvatarUrl: String,
    private val isRealPhoto: Boolean,
    private val updatedUser: Ref.ObjectRef<UserProfile>,
    private val activity: MainActivity,
    private val user: UserProfile,
    private val currentUserState: MutableState<UserProfile?>,
) {
    suspend fun run() {
        try {
            val updateMap = mutableMapOf<String, Any>(
                "name" to newName,
                "avatarUrl" to newAvatarUrl
            )
            // Only a real photo carries the reward fields; otherwise the stored coin and
            // photoRewardGiven are left untouched.
            if (isRealPhoto) {
                updateMap["coin"] = updatedUser.element.coin
                updateMap["photoRewardGiven"] = true
            }
            activity.db.collection("users").document(user.uid).update(updateMap).await()
        } catch (e: Exception) {
            // Restore the previous profile when the update fails
            currentUserState.value = user
        }
    }
}
