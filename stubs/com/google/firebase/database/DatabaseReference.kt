// In-memory stand-in for Firebase Realtime Database's DatabaseReference: a path in the tree that
// FirebaseDatabase holds. Writes return tasks that are already complete.
package com.google.firebase.database

import com.google.android.gms.tasks.CompletedTask
import com.google.android.gms.tasks.Task
import kotlin.random.Random

class DatabaseReference internal constructor(private val db: FirebaseDatabase, internal val path: List<String>) {
    val key: String? get() = path.lastOrNull()

    fun child(pathString: String) = DatabaseReference(db, path + Tree.segments(pathString))

    /** A child with a new unique key that sorts after every key pushed before it. */
    fun push() = DatabaseReference(db, path + PushIds.next())

    fun setValue(value: Any?): Task<Void?> = written(listOf(path to Tree.normalize(value)))

    /** Each key is a path below this one ("a/b" allowed); a null value removes that node. */
    fun updateChildren(update: Map<String, Any?>): Task<Void?> =
        written(update.map { (k, v) -> path + Tree.segments(k) to Tree.normalize(v) })

    fun removeValue(): Task<Void?> = setValue(null)

    fun get(): Task<DataSnapshot> = CompletedTask.of { DataSnapshot(this, db.read(path)) }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        db.listen(path, listener, once = false)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = db.listen(path, listener, once = true)

    fun removeEventListener(listener: ValueEventListener) {
        db.unlisten(path, listener)
    }

    fun runTransaction(handler: Transaction.Handler) = db.transact(this, handler)

    /** Local events fire for the committed value either way: nothing here is ever tentative. */
    fun runTransaction(handler: Transaction.Handler, fireLocalEvents: Boolean) = db.transact(this, handler)

    fun onDisconnect() = OnDisconnect(db, path)

    override fun toString() = "memory://default/" + path.joinToString("/")

    private fun written(values: List<Pair<List<String>, Any?>>): Task<Void?> {
        db.write(values)
        return CompletedTask.success(null)
    }
}

/** The service's push ids: 8 characters of time, then 12 random ones bumped within one millisecond. */
private object PushIds {
    private const val CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
    private var lastTime = 0L
    private val lastRandom = IntArray(12)

    @Synchronized
    fun next(): String {
        val now = System.currentTimeMillis()
        if (now != lastTime) {
            for (i in lastRandom.indices) lastRandom[i] = Random.nextInt(64)
        } else {
            var i = lastRandom.lastIndex
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0
            if (i >= 0) lastRandom[i]++
        }
        lastTime = now
        val time = (7 downTo 0).map { CHARS[((now shr (6 * it)) and 63).toInt()] }
        return (time + lastRandom.map { CHARS[it] }).joinToString("")
    }
}
