/*
 * Stamps the current user's entry in a players collection with the local clock in lastSeen, inside
 * a Firebase transaction. The stored value, whether a map or a list, is copied into a string-keyed
 * map. The first entry with a matching uid is replaced by an updated copy, and the whole map is
 * written back. With no match the transaction aborts and the data stays unchanged.
 */
package com.example.dayamayeni

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

class LastSeenTransaction(private val currentUser: UserProfile) : Transaction.Handler {
    override fun doTransaction(currentData: MutableData): Transaction.Result {
        val rawData = currentData.value
        val playersMap = LinkedHashMap<String, Any?>()

        if (rawData is Map<*, *>) {
            for ((k, v) in rawData) {
                playersMap[k.toString()] = v
            }
        } else if (rawData is List<*>) {
            // List indices become keys, e.g. [null, p] gives {"1": p}, and null holes are dropped.
            for ((i, v) in rawData.withIndex()) {
                if (v != null) {
                    playersMap[i.toString()] = v
                }
            }
        }

        var found = false
        for (entry in playersMap.entries) {
            @Suppress("UNCHECKED_CAST")
            val playerMap = entry.value as? Map<String, Any?> ?: continue
            if (playerMap["uid"] == currentUser.uid) {
                val mutablePlayerMap = playerMap.toMutableMap()
                mutablePlayerMap["lastSeen"] = System.currentTimeMillis()
                entry.setValue(mutablePlayerMap)
                found = true
                break
            }
        }

        if (found) {
            currentData.value = playersMap
            return Transaction.success(currentData)
        }
        return Transaction.abort()
    }

    override fun onComplete(
        error: DatabaseError?,
        committed: Boolean,
        snapshot: DataSnapshot?
    ) {
    }
}
