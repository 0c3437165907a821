// In-memory stand-in for Firebase Realtime Database's DataSnapshot: the node at a path as it was
// when read. Values come back as the service gives them (Long, Double, HashMap, ArrayList...).
package com.google.firebase.database

class DataSnapshot internal constructor(val ref: DatabaseReference, private val node: Any?) {
    val key: String? get() = ref.key

    /** A fresh copy on every read, so callers may change it freely. */
    val value: Any? get() = Tree.export(node)

    fun <T> getValue(valueType: Class<T>): T? = Tree.convert(value, valueType)

    fun exists() = node != null

    fun child(path: String) = DataSnapshot(ref.child(path), Tree.nodeAt(node, Tree.segments(path)))

    /** Children in the service's key order. */
    val children: Iterable<DataSnapshot>
        get() = (node as? Map<*, *>)?.map { (k, v) -> DataSnapshot(ref.child(k as String), v) } ?: emptyList()
}
