/*
 * Shows a coin-win overlay and credits coins when the current user is among the announced winners,
 * either by uid or through a seat key they originally held. Both paths write the same two Compose
 * states and pass the announced amount to onUpdateCoins.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class CoinResultListener(
    private val currentUser: UserProfile,
    private val scope: CoroutineScope,
    private val database: FirebaseDatabase,
    private val roomId: String,
    private val coinWinAmount: MutableLongState,
    private val showCoinWinOverlay: MutableState<Boolean>,
    private val onUpdateCoins: (Long) -> Unit
) : ValueEventListener {
    override fun onDataChange(snap: DataSnapshot) {
        // If either field is missing or has the wrong type, handling ends with no state change.
        val winnerUids = (snap.child("winnerUids").value as? List<*>)?.mapNotNull { it?.toString() } ?: return
        val winnerEarns = snap.child("winnerEarns").getValue(Long::class.java) ?: return
        val myUid = currentUser.uid

        if (winnerUids.contains(myUid)) {
            coinWinAmount.longValue = winnerEarns
            showCoinWinOverlay.value = true
            scope.launch { onUpdateCoins(winnerEarns) }
        } else {
            // When the user is not a direct winner, the winners may be listed by seat key, so the
            // table's game state is read once to map seat keys back to their original uids.
            val stateRef = database.getReference("tables").child(roomId).child("game").child("state")
            scope.launch {
                try {
                    val stateSnap = stateRef.get().await()
                    // Find the seat key whose original occupant was this user
                    val origUids = stateSnap.child("leftPlayerOriginalUids").value as? Map<*, *> ?: return@launch
                    // For example, an entry with key "2" whose value equals myUid gives myBotKey
                    // "2", which pays out only if winnerUids contains "2".
                    val myBotKey = origUids.entries.firstOrNull { it.value.toString() == myUid }?.key.toString()
                    if (origUids.entries.none { it.value.toString() == myUid }) return@launch
                    if (winnerUids.contains(myBotKey)) {
                        coinWinAmount.longValue = winnerEarns
                        showCoinWinOverlay.value = true
                        onUpdateCoins(winnerEarns)
                    }
                } catch (_: Exception) {}
            }
        }
    }
    override fun onCancelled(error: DatabaseError) {}
}
