/*
 * Overwrites the room's single drink announcement with the text and a client timestamp, so each
 * call replaces the previous one.
 */
package com.example.dayamayeni

import com.google.firebase.database.FirebaseDatabase

// =========================
// Drink announcement writer
// =========================
fun announceDrink(database: FirebaseDatabase, roomId: String, announceText: String) {
    database.getReference("tables").child(roomId).child("game").child("drinkAnnounce")
        .setValue(mapOf("text" to announceText, "ts" to System.currentTimeMillis()))
}
