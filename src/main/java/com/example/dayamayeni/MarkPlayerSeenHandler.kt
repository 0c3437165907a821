/*
 * Refreshes the current user's presence in a players node by transaction: the node is copied into
 * a string-keyed map, the first entry whose uid matches gets the current time as lastSeen and
 * isBot set to false, and the whole map is written back.
 */
package com.example.dayamayeni

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

// -----------------------------
// MarkPlayerSeen Transaction Handler
// Used to update last seen timestamp of current player
// -----------------------------
class MarkPlayerSeenHandler(private val currentUser: UserProfile) : Transaction.Handler {
    override fun doTransaction(currentData: MutableData): Transaction.Result {
        val raw = currentData.value

        val playersMap = mutableMapOf<String, Any?>()
        // A list node is keyed by index with null slots dropped, so [null, p1] becomes {"1": p1}
        // and the write stores a map, not a list.
        if (raw is Map<*, *>) {
            raw.forEach { playersMap[it.key.toString()] = it.value }
        } else if (raw is List<*>) {
            raw.forEachIndexed { idx, item ->
                if (item != null) playersMap[idx.toString()] = item
            }
        }

        var foundMe = false
        for ((key, value) in playersMap) {
            // Entries that are not maps are skipped.
            val m = value as? Map<*, *> ?: continue
            val updated = m.toMutableMap()
            if (updated["uid"] == currentUser.uid) {
                updated["lastSeen"] = System.currentTimeMillis()
                updated["isBot"] = false
                playersMap[key] = updated
                foundMe = true
                break
            }
        }
        if (foundMe) {
            currentData.value = playersMap
            return Transaction.success(currentData)
        }
        // If the user has no entry, the transaction aborts and nothing is written.
        return Transaction.abort()
    }
    override fun onComplete(error: DatabaseError?, committed: Boolean, snapshot: DataSnapshot?) {}
}
