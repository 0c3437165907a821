// In-memory stand-in for Cloud Firestore (com.google.firebase.firestore, Google Maven only): one
// process-wide store of documents keyed by path ("users/u1/friends/u2"). Reads hand out copies;
// every write tells the snapshot listeners whose view it changed, synchronously, on the writer's
// thread. Access is synchronized, as coroutines write from IO threads.
package com.google.firebase.firestore

import java.util.TreeMap

class FirebaseFirestore private constructor() {
    private val docs = TreeMap<String, Map<String, Any?>>()
    private val watches = mutableListOf<Watch<*>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath.trim('/'))

    /** A copy of the document's fields, null when it does not exist. */
    internal fun read(path: String): Map<String, Any?>? = synchronized(this) { docs[path]?.let(::copyFields) }

    /** Path and fields copy of every document directly in the collection, ordered by id. */
    internal fun readCollection(path: String): List<Pair<String, Map<String, Any?>>> = synchronized(this) {
        docs.subMap("$path/", "$path/\uffff").filterKeys { '/' !in it.substring(path.length + 1) }
            .map { (p, fields) -> p to copyFields(fields) }
    }

    /**
     * Replaces the document at [path] by what [change] makes of a copy of it (null: absent;
     * returning null deletes it), then tells the listeners. An exception from [change] writes nothing.
     */
    internal fun write(path: String, change: (MutableMap<String, Any?>?) -> Map<String, Any?>?) {
        val deliveries = synchronized(this) {
            val next = change(docs[path]?.let(::copyFields))
            if (next == null) docs.remove(path) else docs[path] = next
            watches.mapNotNull { it.poll() }
        }
        deliveries.forEach { it() }
    }

    /** Calls [listener] now with [snapshot]'s value and again whenever a write changes it. */
    internal fun <T> watch(snapshot: () -> T, listener: EventListener<T>): ListenerRegistration {
        val watch = Watch(snapshot, listener)
        synchronized(this) { watches += watch; watch.poll() }?.invoke()
        return ListenerRegistration {
            watch.active = false
            synchronized(this) { watches -= watch }
        }
    }

    private class Watch<T>(private val snapshot: () -> T, private val listener: EventListener<T>) {
        @Volatile var active = true
        private var last: Any? = Unit

        /** The delivery of a changed value, or null when it is the same as the last one heard. */
        fun poll(): (() -> Unit)? {
            val now = snapshot()
            if (now == last) return null
            last = now
            return { if (active) listener.onEvent(now, null) }
        }
    }

    companion object {
        private val shared = FirebaseFirestore()
        @JvmStatic fun getInstance(): FirebaseFirestore = shared
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String, val code: Code) : Exception(message) {
    enum class Code { NOT_FOUND }
}
