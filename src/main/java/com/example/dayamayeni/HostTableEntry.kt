/*
 * Enters a table as its host: builds the settings from the given rounds, turn duration and
 * isGostergeli flag, then calls initTableAsHost. It opens the room only on success; otherwise it
 * shows the salon_table_not_empty toast.
 */
package com.example.dayamayeni

import android.content.Context
import android.widget.Toast
import com.google.firebase.database.FirebaseDatabase

class HostTableEntry(
    private val database: FirebaseDatabase,
    private val currentUser: UserProfile,
    private val tableId: String,
    private val seatIndex: Int,
    private val maxRounds: Int,
    private val turnDuration: Int,
    private val isGostergeli: Boolean,
    private val onEnterRoom: (String) -> Unit,
    private val context: Context
) {
    suspend fun enter() {
        val settings = TableSettings(maxRounds, turnDuration, isGostergeli)
        val success = initTableAsHost(database, currentUser, tableId, seatIndex, settings)
        if (success) onEnterRoom(tableId)
        else Toast.makeText(context, context.getString(R.string.salon_table_not_empty), Toast.LENGTH_SHORT).show()
    }
}
