/*
 * Leaves the room through leaveTable with its extra flag set to true, then calls onQuit once
 * leaving has returned.
 */
package com.example.dayamayeni

import com.google.firebase.database.FirebaseDatabase

class LeaveTableAction(
    private val database: FirebaseDatabase,
    private val currentUser: UserProfile,
    private val roomId: String,
    private val onQuit: () -> Unit
) {
    suspend operator fun invoke() {
        leaveTable(database, currentUser, roomId, true)
        onQuit()
    }
}
