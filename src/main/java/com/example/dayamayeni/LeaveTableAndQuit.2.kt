package com.example.dayamayeni

import com.google.firebase.database.FirebaseDatabase

suspend fun leaveTableAndQuit(
    database: FirebaseDatabase,
    profile: UserProfile,
    roomId: String,
    onQuit: () -> Unit
) {
    // Steps run in order: if leaveTable throws, onQuit never runs.
    leaveTable(database, profile, roomId)
    onQuit()
}
