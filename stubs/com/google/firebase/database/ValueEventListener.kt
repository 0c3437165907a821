// In-memory stand-in for Firebase Realtime Database's ValueEventListener: hears the value at a path
// at once and after every change to it.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}
