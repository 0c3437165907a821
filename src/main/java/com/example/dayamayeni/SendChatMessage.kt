package com.example.dayamayeni

import androidx.compose.runtime.MutableState

import com.google.firebase.database.FirebaseDatabase

import kotlinx.coroutines.tasks.await

suspend fun sendChatMessage(database: FirebaseDatabase, roomId: String, msg: String, myPlayerIndex: MutableState<Int>) {
    try {
        val chatRef = database.getReference("tables").child(roomId).child("chat")
        chatRef.child(myPlayerIndex.value.toString()).setValue(msg).await()
        kotlinx.coroutines.delay(5000L)
        // The index is read again after five seconds; if it changed meanwhile, another key is
        // removed.
        chatRef.child(myPlayerIndex.value.toString()).removeValue().await()
    } catch (_: Exception) {}
}
