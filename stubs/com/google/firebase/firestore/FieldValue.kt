// In-memory stand-in for Cloud Firestore's write values (FieldValue, SetOptions): the sentinels
// are applied for real when a write stores them, and values are stored as the service stores
// them (Int -> Long, Float -> Double, Date -> Timestamp, maps and lists copied).
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.util.Date

abstract class FieldValue internal constructor() {
    /** The field's new value, given its [old] one (null when absent). */
    internal abstract fun applyTo(old: Any?): Any?

    private class Increment(val by: Number) : FieldValue() {
        override fun applyTo(old: Any?): Any {
            val base = old as? Number ?: 0L
            return if (base is Long && by is Long) base + by else base.toDouble() + by.toDouble()
        }
    }

    private class ArrayUnion(val items: List<Any?>) : FieldValue() {
        override fun applyTo(old: Any?) =
            ArrayList((old as? List<*>).orEmpty()).apply { items.forEach { if (it !in this) add(it) } }
    }

    private class ArrayRemove(val items: List<Any?>) : FieldValue() {
        override fun applyTo(old: Any?) = (old as? List<*>).orEmpty().filterTo(ArrayList()) { it !in items }
    }

    private object ServerTimestamp : FieldValue() {
        override fun applyTo(old: Any?) = Timestamp.now()
    }

    internal object Delete : FieldValue() {
        override fun applyTo(old: Any?) = null
    }

    companion object {
        @JvmStatic fun increment(l: Long): FieldValue = Increment(l)
        @JvmStatic fun increment(d: Double): FieldValue = Increment(d)
        @JvmStatic fun arrayUnion(vararg elements: Any?): FieldValue = ArrayUnion(elements.map(::copyOf))
        @JvmStatic fun arrayRemove(vararg elements: Any?): FieldValue = ArrayRemove(elements.map(::copyOf))
        @JvmStatic fun serverTimestamp(): FieldValue = ServerTimestamp
        @JvmStatic fun delete(): FieldValue = Delete
    }
}

class SetOptions private constructor() {
    companion object {
        private val MERGE = SetOptions()
        @JvmStatic fun merge(): SetOptions = MERGE
    }
}

/** A deep copy of [value] in the types the service stores. */
internal fun copyOf(value: Any?): Any? = when (value) {
    is Int, is Short, is Byte -> (value as Number).toLong()
    is Float -> value.toDouble()
    is Date -> Timestamp(value)
    is Map<*, *> -> copyFields(value)
    is Collection<*> -> value.mapTo(ArrayList(), ::copyOf)
    is Array<*> -> value.mapTo(ArrayList(), ::copyOf)
    else -> value
}

internal fun copyFields(map: Map<*, *>): MutableMap<String, Any?> =
    map.entries.associateTo(LinkedHashMap()) { (k, v) -> k.toString() to copyOf(v) }

/**
 * Writes [value] at the field [path] of [target], applying FieldValues to the old value there.
 * With [merge], a map value is merged into the map already there instead of replacing it.
 */
@Suppress("UNCHECKED_CAST")
internal fun putField(target: MutableMap<String, Any?>, path: List<String>, value: Any?, merge: Boolean) {
    val key = path.first()
    when {
        path.size > 1 -> target[key] = ((target[key] as? MutableMap<String, Any?>) ?: LinkedHashMap())
            .also { putField(it, path.drop(1), value, merge) }
        value === FieldValue.Delete -> target.remove(key)
        value is FieldValue -> target[key] = value.applyTo(target[key])
        value is Map<*, *> -> target[key] =
            ((target[key] as? MutableMap<String, Any?>)?.takeIf { merge } ?: LinkedHashMap())
                .also { nested -> value.forEach { (k, v) -> putField(nested, listOf(k.toString()), v, merge) } }
        else -> target[key] = copyOf(value)
    }
}
