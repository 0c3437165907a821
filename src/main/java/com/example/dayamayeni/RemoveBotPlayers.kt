/*
 * Removes every player flagged isBot from a room in one multi-path update, skipping the write when
 * none are found.
 */
package com.example.dayamayeni

import com.google.firebase.database.FirebaseDatabase

import kotlinx.coroutines.tasks.await

suspend fun removeBotPlayers(database: FirebaseDatabase, roomId: String) {
    try {
        val playersRef = database.getReference("tables").child(roomId).child("players")
        val snap = playersRef.get().await()
        val updates = mutableMapOf<String, Any?>()
        for (child in snap.children) {
            // A missing isBot flag counts as false; bot keys map to null, which updateChildren
            // treats as deletion.
            val isBot = child.child("isBot").getValue(Boolean::class.java) ?: false
            if (isBot) updates[child.key!!] = null
        }
        if (updates.isNotEmpty()) playersRef.updateChildren(updates).await()
    } catch (_: Exception) {
    }
}
