/*
 * Claims a room-creation lock for the current user inside a database transaction, then passes
 * either the commit result or the error to a suspended coroutine.
 */
package com.example.dayamayeni

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class MatchTransactionHandler(
    private val currentUser: UserProfile,
    private val cont: CancellableContinuation<Pair<Boolean, DataSnapshot?>>
) : Transaction.Handler {
    override fun doTransaction(data: MutableData): Transaction.Result {
        val v = data.value?.toString() ?: ""
        val parts = v.split("::")
        // Missing or unparseable timestamps become 0, so they always count as stale.
        val ts = parts.getOrNull(1)?.toLongOrNull() ?: 0L
        val isStale = System.currentTimeMillis() - ts > 120_000L

        // Only an empty or stale value is replaced; a lock under two minutes old aborts the
        // transaction, so committed comes back false.
        if (v.isNotEmpty() && !isStale) return Transaction.abort()

        // Bu uid için oda oluşturma kilidini zaman damgasıyla yaz
        data.value = "creating_${currentUser.uid}::${System.currentTimeMillis()}"
        return Transaction.success(data)
    }

    override fun onComplete(e: DatabaseError?, committed: Boolean, snap: DataSnapshot?) {
        if (e != null) cont.resumeWithException(e.toException())
        else cont.resume(Pair(committed, snap))
    }
}
