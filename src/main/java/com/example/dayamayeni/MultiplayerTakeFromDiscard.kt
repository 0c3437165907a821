/*
 * Requests a TAKE_DISCARD action naming whose discard is taken, empties the hand slot at
 * optimisticIdx on failure, then clears the pending-take flag.
 */
package com.example.dayamayeni

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.google.firebase.functions.FirebaseFunctions

suspend fun multiplayerTakeFromDiscard(
    leftIdx: Int,
    optimisticIdx: Int,
    playerHand: SnapshotStateList<OkeyTile?>,
    functions: FirebaseFunctions,
    roomId: String,
    context: Context,
    soundManager: GameSoundManager,
    pendingAction: MutableState<Boolean>,
    myPlayerIndex: MutableState<Int>,
    illegalActionMessage: MutableState<String?>,
    tookFromDiscardPending: MutableState<Boolean>
) {
    // leftIdx is sent to the server as fromPlayerIndex.
    val ok = callAction(functions, roomId, context, soundManager, pendingAction, myPlayerIndex, illegalActionMessage, "TAKE_DISCARD", mapOf("fromPlayerIndex" to leftIdx))
    // An index of -1 skips the rollback.
    if (!ok && optimisticIdx != -1) {
        playerHand[optimisticIdx] = null
    }
    // Runs whether or not the action succeeded.
    tookFromDiscardPending.value = false
}
