/*
 * Handles a tap on a seat of one table. A user who is already seated simply enters the room, and a
 * table in play refuses with a toast. For an empty seat, it records the table id and seat in
 * pendingCreate when the table is empty, or launches JoinSeatAction when the table is waiting.
 */
package com.example.dayamayeni

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SeatClickHandler(
    private val table: GameTable,
    private val onEnterRoom: (String) -> Unit,
    private val context: Context,
    private val scope: CoroutineScope,
    private val currentUser: UserProfile,
    private val pendingCreate: MutableState<Pair<String, Int>?>,
    private val database: FirebaseDatabase
) : (Int) -> Unit {
    override fun invoke(seatIndex: Int) {
        val isPlayerHere = table.players.any { it.uid == currentUser.uid }
        if (isPlayerHere) {
            onEnterRoom(table.id)
            return
        }
        if (table.state == "playing") {
            Toast.makeText(context, context.getString(R.string.salon_game_ongoing_cant_sit), Toast.LENGTH_SHORT).show()
            return
        }
        // Occupied seats and other states do nothing; for example, a tap on a taken seat 2 is
        // ignored.
        if (table.getSeats().getOrNull(seatIndex) == null) {
            when {
                table.state == "empty" -> pendingCreate.value = table.id to seatIndex
                table.state == "waiting" -> scope.launch {
                    JoinSeatAction(database, currentUser, table, seatIndex, onEnterRoom, context).enter()
                }
            }
        }
    }
}
