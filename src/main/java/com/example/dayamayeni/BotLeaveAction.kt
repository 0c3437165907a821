/*
 * Gives the leaving player's seat to a bot, then always leaves the table and calls onQuit. The
 * game state is read once and patched with updateChildren, so only playerUids and possibly
 * currentTurn are written. If the state is missing or cannot be parsed, the thrown exception skips
 * the write. Any read or write failure is swallowed so that leaving still happens.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.tasks.await

class BotLeaveAction(
    private val database: FirebaseDatabase,
    private val roomId: String,
    private val currentUser: UserProfile,
    private val onQuit: () -> Unit,
    private val myPlayerIndex: MutableState<Int>
) {
    suspend operator fun invoke() {
        try {
            val rSnap = database.getReference("tables").child(roomId)
                .child("game").child("state").get().await()
            @Suppress("UNCHECKED_CAST")
            val freshGs = (rSnap.value as? Map<String, Any?>)?.toMPGameState() ?: throw Exception()
            // Hand the leaving player's seat to a bot and pass the turn on if it was theirs
            val newUids = freshGs.playerUids.toMutableList()
            newUids[myPlayerIndex.value] = "bot_left_${myPlayerIndex.value}"
            val updates = mutableMapOf<String, Any>("playerUids" to newUids)
            // The turn moves only when it is this player's turn and they have not drawn yet; seats
            // wrap modulo 4, so seat 3 passes to seat 0.
            if (freshGs.currentTurn == myPlayerIndex.value && !freshGs.hasDrawn)
                updates["currentTurn"] = (myPlayerIndex.value + 1) % 4
            database.getReference("tables").child(roomId)
                .child("game").child("state").updateChildren(updates).await()
        } catch (_: Exception) {}
        leaveTable(database, currentUser, roomId)
        onQuit()
    }
}
