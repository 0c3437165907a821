/*
 * Turns a Realtime Database snapshot of per-user lastSeen times into the set of online friend
 * uids, keeping only children whose key matches a uid in friendsList.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class FriendsPresenceListener(
    private val friendsList: MutableState<List<FriendUser>>,
    private val onlineFriendUids: MutableState<Set<String>>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val uids = mutableSetOf<String>()
        val now = System.currentTimeMillis()
        snapshot.children.forEach { userSnap ->
            val uid = userSnap.key ?: return@forEach
            // Linear scan of the friends list for each child in the snapshot.
            val isFriend = friendsList.value.any { it.uid == uid }
            if (isFriend) {
                // A missing lastSeen reads as 0 and so counts as offline; with now 100000 and
                // lastSeen 50000, the gap 50000 is under 60000 and the user is online.
                val lastSeen = userSnap.child("lastSeen")
                    .getValue(Long::class.java) ?: 0L
                // Seen within the last minute counts as online
                if (now - lastSeen < 60000) uids.add(uid)
            }
        }
        // The set is replaced as a whole, so friends who went offline drop out.
        onlineFriendUids.value = uids
    }

    override fun onCancelled(error: DatabaseError) {}
}
