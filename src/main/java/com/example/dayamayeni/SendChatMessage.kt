package com.example.dayamayeni

import androidx.compose.runtime.MutableState

import com.google.firebase.database.FirebaseDatabase

import kotlinx.coroutines.tasks.await

suspend fun sendChatMessage(database: FirebaseDatabase, roomId: String, msg: String, myPlayerIndex: MutableState<Int>) {
    try {
        val chatRef = database.getReference("tables").child(roomId).child("chat")
        // The key the message was posted under is the one removed after five seconds.
        val key = myPlayerIndex.value.toString()
        chatRef.child(key).setValue(msg).await()
        kotlinx.coroutines.delay(5000L)
        chatRef.child(key).removeValue().await()
    } catch (_: Exception) {}
}
