/*
 * Tears down matchmaking when the composition leaves: it stops the queue listener, deletes this
 * user's queue entry, and then reads the tier's _activeRoom value asynchronously.
 */
package com.example.dayamayeni

import androidx.compose.runtime.DisposableEffectResult
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

/** DisposableEffect için disposable — listener + temizlik. */
internal class MatchmakingDisposable(
    private val tierRef: DatabaseReference,
    private val listener: MatchmakingListener,
    private val queueRef: DatabaseReference,
    private val database: FirebaseDatabase,
    private val coinTier: CoinTier,
    private val currentUser: UserProfile
) : DisposableEffectResult {
    override fun dispose() {
        tierRef.removeEventListener(listener)
        queueRef.removeValue()
        val activeRoomRef = database.getReference("matchqueue").child(coinTier.id).child("_activeRoom")
        activeRoomRef.get().addOnSuccessListener { snap ->
            val v = snap.getValue(String::class.java) ?: ""
            // Removes the lock only if this user wrote it; the trailing :: stops one uid from
            // matching a longer uid that starts with it.
            if (v.startsWith("creating_${currentUser.uid}::")) {
                activeRoomRef.removeValue()
            }
        }
    }
}
