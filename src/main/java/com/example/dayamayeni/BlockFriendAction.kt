/*
 * Blocks the sender of a friend request when invoked as a callback. A coroutine adds their uid to
 * my blockedUsers array, deletes the request, then removes the friend entry on both sides. Each
 * step is awaited in order, so an exception skips the rest and is only logged.
 */
package com.example.dayamayeni

import android.util.Log
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class BlockFriendAction(
    private val scope: CoroutineScope,
    private val db: FirebaseFirestore,
    private val me: UserProfile,
    private val req: FriendRequest
) : () -> Unit {
    override fun invoke() { launchBlock() }

    fun launchBlock() {
        scope.launch {
            try {
                db.collection("users").document(me.uid)
                    .update("blockedUsers", FieldValue.arrayUnion(req.fromUid)).await()
                db.collection("friendRequests").document(req.requestId).delete().await()
                db.collection("users").document(me.uid).collection("friends").document(req.fromUid).delete().await()
                db.collection("users").document(req.fromUid).collection("friends").document(me.uid).delete().await()
            } catch (e: Exception) { Log.e("FriendsPanel", "Engelleme hatası: ${e.message}") }
        }
    }
}
