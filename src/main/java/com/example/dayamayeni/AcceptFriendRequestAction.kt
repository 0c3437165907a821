/*
 * Accepts a friend request when invoked as a plain callback. It launches a coroutine on the given
 * scope that writes each user into the other's Firestore friends subcollection, deletes the
 * request document, then pushes a friend_accepted notification under the sender's uid in the
 * Realtime Database. The three Firestore calls are awaited in order, so an exception stops the
 * later steps and is only logged.
 */
package com.example.dayamayeni

import android.util.Log
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class AcceptFriendRequestAction(
    private val scope: CoroutineScope,
    private val db: FirebaseFirestore,
    private val me: UserProfile,
    private val req: FriendRequest,
    private val database: FirebaseDatabase
) : () -> Unit {
    override fun invoke() { launchAccept() }

    fun launchAccept() {
        scope.launch {
            try {
                db.collection("users").document(me.uid)
                    .collection("friends").document(req.fromUid)
                    .set(mapOf("name" to req.fromName, "avatarUrl" to (req.fromAvatarUrl ?: ""))).await()
                db.collection("users").document(req.fromUid)
                    .collection("friends").document(me.uid)
                    .set(mapOf("name" to me.name, "avatarUrl" to (me.avatarUrl ?: ""))).await()
                // The request is deleted only after both friend entries are written, so a failed
                // write leaves the request in place.
                db.collection("friendRequests").document(req.requestId).delete().await()
                database.getReference("notifications").child(req.fromUid).push().setValue(mapOf(
                    "type" to "friend_accepted",
                    "fromUid" to me.uid, "fromName" to me.name,
                    "fromAvatar" to (me.avatarUrl ?: ""),
                    "timestamp" to System.currentTimeMillis()
                ))
            } catch (e: Exception) { Log.e("FriendsPanel", "Kabul hatası: ${e.message}") }
        }
    }
}
