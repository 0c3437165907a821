/*
 * Mirrors a table node into Compose state: the host uid, or an empty string when it is absent, and
 * the parsed GameTable, or null once the node no longer exists. Cancellation leaves both values
 * unchanged.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class TableHostListener(
    private val currentTableHostUid: MutableState<String>,
    private val tableData: MutableState<GameTable?>
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        currentTableHostUid.value = snapshot.child("hostUid").value?.toString() ?: ""
        tableData.value = if (snapshot.exists()) snapshot.toGameTable() else null
    }

    override fun onCancelled(error: DatabaseError) {}
}
