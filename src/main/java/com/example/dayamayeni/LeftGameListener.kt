/*
 * Turns a result record for an abandoned game into a message in leftGameNotif, then deletes the
 * record so it is shown once.
 */
package com.example.dayamayeni

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class LeftGameListener(private val context: Context, private val leftGameNotif: MutableState<String>) : ValueEventListener {
    override fun onDataChange(snap: DataSnapshot) {
        val status = snap.child("status").value?.toString() ?: return
        // A missing or non-numeric pointsChange counts as 0.
        val pointsChange = (snap.child("pointsChange").value as? Number)?.toInt() ?: 0
        val msg = when {
            status == "finished" && pointsChange > 0 -> context.getString(R.string.salon_abandoned_win, pointsChange)
            // Losses are negated so the string gets a positive number, e.g. -15 becomes 15.
            status == "finished" && pointsChange < 0 -> context.getString(R.string.salon_abandoned_lose, -pointsChange)
            status == "finished" -> context.getString(R.string.salon_abandoned_draw)
            status == "ongoing" -> context.getString(R.string.salon_abandoned_ongoing)
            else -> null
        }
        // Unknown statuses set nothing and leave the record in place; a missing status returns
        // earlier.
        if (msg != null) {
            leftGameNotif.value = msg
            snap.ref.removeValue()
        }
    }
    override fun onCancelled(e: DatabaseError) {}
}
