/*
 * Requests a DRAW_DECK action through callAction and, if it returns false, empties the hand slot
 * at optimisticIdx so the hand drops the tile shown there.
 */
package com.example.dayamayeni

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.google.firebase.functions.FirebaseFunctions

/**
 * Çekmeceden (deck) taş al.
 */
suspend fun multiplayerDrawFromDeck(
    optimisticIdx: Int,
    playerHand: SnapshotStateList<OkeyTile?>,
    functions: FirebaseFunctions,
    roomId: String,
    context: Context,
    soundManager: GameSoundManager,
    pendingAction: MutableState<Boolean>,
    myPlayerIndex: MutableState<Int>,
    illegalActionMessage: MutableState<String?>
) {
    val ok = callAction(functions, roomId, context, soundManager, pendingAction, myPlayerIndex, illegalActionMessage, "DRAW_DECK")
    if (!ok) {
        // An index of -1 skips the reset, leaving the hand untouched.
        if (optimisticIdx != -1) playerHand[optimisticIdx] = null
    }
}
