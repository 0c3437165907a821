/*
 * Rebuilds the online user list from a presence node on every change and publishes it to
 * onlineUsers, newest lastSeen first.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class OnlineUsersListener(private val onlineUsers: MutableState<List<OnlinePresenceUser>>) : ValueEventListener {
    override fun onDataChange(snap: DataSnapshot) {
        val now = System.currentTimeMillis()
        val list = snap.children
            .mapNotNull { child ->
                val uid = child.key ?: return@mapNotNull null
                @Suppress("UNCHECKED_CAST")
                val m = child.value as? Map<String, Any?> ?: return@mapNotNull null
                // A missing lastSeen becomes 0, so that entry is always filtered out as stale.
                val lastSeen = (m["lastSeen"] as? Number)?.toLong() ?: 0L
                // Users not seen within the last minute are treated as offline
                if (now - lastSeen > 60000) return@mapNotNull null
                // The name falls back to "?" and the status to "online", and a blank or literal
                // "null" avatarUrl becomes null.
                OnlinePresenceUser(
                    uid = uid,
                    name = m["name"]?.toString() ?: "?",
                    avatarUrl = m["avatarUrl"]?.toString()?.takeIf { it.isNotBlank() && it != "null" },
                    lastSeen = lastSeen,
                    status = m["status"]?.toString() ?: "online"
                )
            }
            .sortedByDescending { it.lastSeen }
        // Assigning a fresh list replaces the previous one wholesale, so users who went stale drop
        // out.
        onlineUsers.value = list
    }

    override fun onCancelled(e: DatabaseError) {}
}
