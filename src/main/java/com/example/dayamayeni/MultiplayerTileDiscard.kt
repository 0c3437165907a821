package com.example.dayamayeni

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.google.firebase.functions.FirebaseFunctions

/**
 * Eldeki bir taşı yere at. Hata (örn. sıra yok, geçersiz aksiyon) olursa taşı geri elde göster.
 */
suspend fun multiplayerTileDiscard(
    tile: OkeyTile,
    playerHand: SnapshotStateList<OkeyTile?>,
    idx: Int,
    originalTile: OkeyTile,
    soundManager: GameSoundManager,
    functions: FirebaseFunctions,
    roomId: String,
    context: Context,
    pendingAction: MutableState<Boolean>,
    myPlayerIndex: MutableState<Int>,
    illegalActionMessage: MutableState<String?>
) {
    // Only the tile id is sent.
    val ok = callAction(functions, roomId, context, soundManager, pendingAction, myPlayerIndex, illegalActionMessage, "DISCARD_TILE", mapOf("tileId" to tile.id))
    if (!ok) {
        // On failure, originalTile goes back at idx so the hand shows it again; the discard sound
        // plays only after success.
        playerHand[idx] = originalTile
    } else {
        // Çağrı başarılı: atma sesini çal
        soundManager.play("discard")
    }
}
