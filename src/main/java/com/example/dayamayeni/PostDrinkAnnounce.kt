/*
 * Writes the text plus the current epoch-millisecond timestamp to the room's game/drinkAnnounce
 * node, replacing the previous announcement.
 */
package com.example.dayamayeni

import com.google.firebase.database.FirebaseDatabase

fun postDrinkAnnounce(database: FirebaseDatabase, roomId: String, announceText: String) {
    database.getReference("tables").child(roomId).child("game").child("drinkAnnounce").setValue(mapOf("text" to announceText, "ts" to System.currentTimeMillis()))
}
