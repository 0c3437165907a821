package com.example.dayamayeni

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

// -----------------------------
// Host Transaction Handler
// Used to transfer host if previous host leaves or times out
// -----------------------------
class HostTransactionHandler : Transaction.Handler {
    override fun doTransaction(currentData: MutableData): Transaction.Result {
        // A null or non-map value returns success unchanged, so Firebase can rerun the transaction
        // once the server value arrives.
        val room = currentData.value as? MutableMap<String, Any?> ?: return Transaction.success(currentData)
        val gameStarted = room["state"]?.toString() == "playing"

        val playersRaw = room["players"]

        // SAFELY GENERIC: Handles both Maps and Firebase Arrays (Lists)
        val playersMap = mutableMapOf<String, Any?>()
        if (playersRaw is Map<*, *>) {
            playersRaw.forEach {
                playersMap[it.key.toString()] = it.value
            }
        } else if (playersRaw is List<*>) {
            // Firebase returns sequential integer keys as a List, with nulls for missing keys, so
            // the index restores the original key.
            playersRaw.forEachIndexed { index, item ->
                if (item != null) {
                    playersMap[index.toString()] = item
                }
            }
        }

        val now = System.currentTimeMillis()
        val timeoutMs = 40000L
        val currentHostUid = room["hostUid"]?.toString() ?: ""

        // 1. Is current host still alive?
        val isHostStillValid = playersMap.values.any { data ->
            val m = data as? Map<*, *>
            val uid = m?.get("uid")
            if (uid == currentHostUid) {
                // Use as? to safely handle null values before casting
                val lastSeen = (m?.get("lastSeen") as? Number)?.toLong() ?: 0L
                val diff = now - lastSeen
                diff < timeoutMs
            } else false
        }

        // A host seen within the last 40 s keeps the room unchanged.
        if (isHostStillValid) {
            return Transaction.abort()
        }

        // 2. Host dead -> Elect new host, never the dead host itself
        val humanPlayers = playersMap.values.filterIsInstance<Map<String, Any>>()
            .filter { it["isBot"] != true && it["uid"] != currentHostUid }

        // Pick successor by lowest seat index among human players
        val successor = humanPlayers.minByOrNull { (it["seatIndex"] as? Number)?.toInt() ?: 99 }

        if (successor != null) {
            // A successor without a uid or name leaves an empty string.
            room["hostUid"] = successor["uid"]?.toString() ?: ""
            room["hostName"] = successor["name"]?.toString() ?: ""
            currentData.value = room
            return Transaction.success(currentData)
        } else if (!gameStarted) {
            room["state"] = "empty"
            room.remove("game")
            currentData.value = room
            return Transaction.success(currentData)
        }

        return Transaction.abort()
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, snapshot: DataSnapshot?) {}
}
