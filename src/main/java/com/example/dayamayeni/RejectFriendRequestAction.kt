/*
 * Rejects a friend request when invoked as a callback by deleting its Firestore document in a
 * coroutine on the given scope. No friend entries or notifications are written, and a failure is
 * only logged.
 */
package com.example.dayamayeni

import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class RejectFriendRequestAction(
    private val scope: CoroutineScope,
    private val db: FirebaseFirestore,
    private val req: FriendRequest
) : () -> Unit {
    override fun invoke() { launchReject() }

    fun launchReject() {
        scope.launch {
            try { db.collection("friendRequests").document(req.requestId).delete().await() }
            catch (e: Exception) { Log.e("FriendsPanel", "Red hatası: ${e.message}") }
        }
    }
}
