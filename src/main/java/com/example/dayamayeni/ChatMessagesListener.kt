/*
 * Keeps a chat node mirrored into Compose state: every data change rebuilds the whole map from the
 * snapshot's children, so removed entries disappear too.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class ChatMessagesListener(private val chatMessages: MutableState<Map<Int, String>>) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val map = snapshot.children.mapNotNull { child ->
            val idx = child.key?.toIntOrNull() ?: return@mapNotNull null
            val value = child.value?.toString() ?: return@mapNotNull null
            idx to value
        }.toMap()
        chatMessages.value = map
    }
    override fun onCancelled(error: DatabaseError) {}
}
