/*
 * Turns each realtime database snapshot of the game state into an MPGameState and pushes it into
 * Compose state holders, together with round-end and indicator-notification values derived from
 * it. A winner is recorded once per finished round. When winnerIndex returns to -1, the round-end
 * UI is reset. Parse errors are logged and ignored, so the last good state stays visible. A
 * cancelled listener sets a localized connection-lost message instead.
 */
package com.example.dayamayeni

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

// ── RTDB State Listener ────────────────────────────────────────────────────────
class GameStateListener(
    private val gameState: MutableState<MPGameState?>,
    private val winningPlayerName: MutableState<String?>,
    private val isOkeyWin: MutableState<Boolean>,
    private val roundResetTrigger: MutableState<Int>,
    private val showWinModal: MutableState<Boolean>,
    private val slapVictimIndex: MutableIntState,
    private val slapTrigger: MutableIntState,
    private val dayamaOverlayText: MutableState<String?>,
    private val lastGostergeRound: MutableState<Int>,
    private val activeGostergeNotif: MutableState<GostergeNotification?>,
    private val context: Context,
    private val connectionError: MutableState<String?>
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        try {
            // A null or non-map snapshot is skipped, leaving the previous game state in place.
            val raw = snapshot.value as? Map<*, *> ?: return
            @Suppress("UNCHECKED_CAST")
            val state = (raw as Map<String, Any?>).toMPGameState()
            Log.d("MPEngine", "State g\u00fcncellendi: turn=${state.currentTurn} hasDrawn=${state.hasDrawn}")
            gameState.value = state
            if (state.winnerIndex != -1) {
                // Only the first snapshot showing a winner sets the name and okey flag, so later
                // updates during the same finished round cannot overwrite them.
                if (winningPlayerName.value == null) {
                    winningPlayerName.value = state.winnerName
                    isOkeyWin.value = state.isOkeyWin
                }
            } else {
                // A finished round was cleared: start the next one and reset round-end UI
                if (winningPlayerName.value != null) roundResetTrigger.value++
                showWinModal.value = false
                winningPlayerName.value = null
                slapVictimIndex.intValue = -1
                slapTrigger.intValue = 0
                dayamaOverlayText.value = null
            }

            // lastGostergeRound limits the notification to once per round number, even though
            // every later snapshot in that round still carries indicatorShownBy.
            if (state.indicatorShownBy != -1 && lastGostergeRound.value != state.roundNumber) {
                // An out-of-range seat index yields an empty name rather than throwing.
                val name = state.playerNames.getOrElse(state.indicatorShownBy) { "" }
                val puan = gostergePuani(state.indicatorTile)
                activeGostergeNotif.value = GostergeNotification(name, puan)
                lastGostergeRound.value = state.roundNumber
            }
        } catch (e: Exception) {
            Log.e("MPEngine", "onDataChange parse hatas\u0131 \u2014 uygulama korunuyor", e)
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("MPEngine", "RTDB listener hatas\u0131: ${error.message}")
        connectionError.value = context.getString(R.string.mp_connection_lost)
    }
}
