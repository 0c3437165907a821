// In-memory stand-in for Firebase Realtime Database's Transaction and MutableData. The handler runs
// once, under the database lock, on the current value, so it never sees a stale one.
package com.google.firebase.database

object Transaction {
    interface Handler {
        fun doTransaction(currentData: MutableData): Result
        fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?)
    }

    /** [data] is the value to write, or null for an abort. */
    class Result internal constructor(val isSuccess: Boolean, internal val data: MutableData?)

    @JvmStatic
    fun success(resultData: MutableData) = Result(true, resultData)

    @JvmStatic
    fun abort() = Result(false, null)
}

/** The value a transaction works on; a value set here is normalised as a write would be. */
class MutableData internal constructor(private val holder: Holder, private val path: List<String>, val key: String?) {
    internal class Holder(var node: Any?)

    internal val node: Any? get() = Tree.nodeAt(holder.node, path)

    var value: Any?
        get() = Tree.export(node)
        set(v) {
            holder.node = Tree.setAt(holder.node, path, Tree.normalize(v))
        }
}
