/*
 * Listens to a Firebase presence snapshot and publishes which known friends are online. On each
 * change it rebuilds the set from scratch, so friends who go offline or disappear drop out.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import java.util.LinkedHashSet

class FriendPresenceListener(
    private val friendUids: MutableState<Set<String>>,
    private val onlineFriendUids: MutableState<Set<String>>,
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // Collects the friends whose "online" flag is set
        val online = LinkedHashSet<String>()
        for (child in snapshot.children) {
            val uid = child.key
            // Skips keys that are not in the current friend set at callback time.
            if (uid == null || !friendUids.value.contains(uid)) {
                continue
            }
            // An absent or null flag counts as offline.
            val isOnline = child.child("online").getValue(Boolean::class.java) ?: false
            if (isOnline) {
                online.add(uid)
            }
        }
        onlineFriendUids.value = online
    }
    override fun onCancelled(error: DatabaseError) {}
}
