/*
 * Leaves the room's table via leaveTable, then runs onQuit once it returns.
 */
package com.example.dayamayeni

import com.google.firebase.database.FirebaseDatabase

suspend fun leaveTableAndQuit(
    database: FirebaseDatabase,
    currentUser: UserProfile,
    roomId: String,
    onQuit: () -> Unit
) {
    leaveTable(database, currentUser, roomId)
    onQuit()
}
