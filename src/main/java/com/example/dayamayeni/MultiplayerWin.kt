/*
 * Asks the server to finish the hand with finishingTile, sending the current slot order of the
 * hand, and plays the win sound only when callAction reports success.
 */
package com.example.dayamayeni

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.google.firebase.functions.FirebaseFunctions

/**
 * Eldeki taşlarla eli bitirmeyi dene; başarılıysa kazanma sesini çal.
 */
suspend fun multiplayerWin(
    playerHand: SnapshotStateList<OkeyTile?>,
    finishingTile: OkeyTile,
    soundManager: GameSoundManager,
    functions: FirebaseFunctions,
    roomId: String,
    context: Context,
    pendingAction: MutableState<Boolean>,
    myPlayerIndex: MutableState<Int>,
    illegalActionMessage: MutableState<String?>
) {
    // Keeps each slot's position, writing -1 for empty slots; e.g. [id 5, empty, id 9] becomes [5,
    // -1, 9].
    val handLayout = playerHand.map { tile -> tile?.id ?: -1 }
    val ok = callAction(
        functions,
        roomId,
        context,
        soundManager,
        pendingAction,
        myPlayerIndex,
        illegalActionMessage,
        "FINISH_HAND",
        mapOf("tileId" to finishingTile.id, "handLayout" to handLayout)
    )
    if (ok) soundManager.play("win")
}
