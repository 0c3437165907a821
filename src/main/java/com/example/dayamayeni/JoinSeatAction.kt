/*
 * Joins an existing table at one seat through joinTableAtSeat and opens the room by table id when
 * that succeeds; otherwise it shows a short toast.
 */
package com.example.dayamayeni

import android.content.Context
import android.widget.Toast
import com.google.firebase.database.FirebaseDatabase

class JoinSeatAction(
    private val database: FirebaseDatabase,
    private val currentUser: UserProfile,
    private val table: GameTable,
    private val seatIndex: Int,
    private val onEnterRoom: (String) -> Unit,
    private val context: Context
) {
    /**
     * Must run in a coroutine; SeatClickHandler launches it.
     */
    suspend fun enter() {
        val success = joinTableAtSeat(database, currentUser, table.id, seatIndex)
        if (success) onEnterRoom(table.id)
        else Toast.makeText(context, "Koltuk doldu!", Toast.LENGTH_SHORT).show()
    }
}
