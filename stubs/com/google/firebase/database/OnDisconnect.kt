// In-memory stand-in for Firebase Realtime Database's OnDisconnect: writes queued on the database,
// run when the connection drops (FirebaseDatabase.goOffline(), the test hook) unless cancelled.
package com.google.firebase.database

import com.google.android.gms.tasks.CompletedTask
import com.google.android.gms.tasks.Task

class OnDisconnect internal constructor(private val db: FirebaseDatabase, private val path: List<String>) {
    fun setValue(value: Any?): Task<Void?> = queue(listOf(path to Tree.normalize(value)))

    fun updateChildren(update: Map<String, Any?>): Task<Void?> =
        queue(update.map { (k, v) -> path + Tree.segments(k) to Tree.normalize(v) })

    fun removeValue(): Task<Void?> = setValue(null)

    /** Drops the writes queued at this path and below it. */
    fun cancel(): Task<Void?> {
        db.cancelOnDisconnect(path)
        return CompletedTask.success(null)
    }

    private fun queue(values: List<Pair<List<String>, Any?>>): Task<Void?> {
        db.onDisconnectWrite(path) { db.write(values) }
        return CompletedTask.success(null)
    }
}
