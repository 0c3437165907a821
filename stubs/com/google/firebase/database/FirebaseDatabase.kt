// In-memory stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, served
// only from Google's Maven). One JSON tree per process, held here, with the value listeners and the
// onDisconnect writes the service keeps. Listeners run synchronously on the writer's thread.
package com.google.firebase.database

class FirebaseDatabase private constructor() {
    private val lock = Any()
    private var root: Any? = null
    private val listeners = mutableListOf<Registration>()
    private val disconnectWrites = mutableListOf<Pair<List<String>, () -> Unit>>()
    private var online = true

    /** A value listener and the node it last heard, so it hears each change once. */
    private class Registration(val path: List<String>, val listener: ValueEventListener, var last: Any?)

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, Tree.segments(path))

    /** Test hook: the connection drops, so the service runs every queued onDisconnect write; reads fail until goOnline. */
    fun goOffline() {
        synchronized(lock) {
            if (!online) return
            online = false
            val writes = disconnectWrites.toList()
            disconnectWrites.clear()
            writes.forEach { it.second() }
        }
    }

    /** Test hook: connected again; onDisconnect writes queued from now on wait for the next drop. */
    fun goOnline() = synchronized(lock) { online = true }

    internal fun read(path: List<String>): Any? = synchronized(lock) {
        if (!online) throw DatabaseException("Client is offline")
        Tree.nodeAt(root, path)
    }

    /** Applies normalised values at their paths as one write, then tells every listener whose node changed. */
    internal fun write(values: List<Pair<List<String>, Any?>>) = synchronized(lock) {
        for ((path, value) in values) root = Tree.setAt(root, path, value)
        for (reg in listeners.toList()) {
            val now = Tree.nodeAt(root, reg.path)
            if (reg in listeners && now != reg.last) {
                reg.last = now
                reg.listener.onDataChange(DataSnapshot(DatabaseReference(this, reg.path), now))
            }
        }
    }

    internal fun listen(path: List<String>, listener: ValueEventListener, once: Boolean) = synchronized(lock) {
        val now = Tree.nodeAt(root, path)
        if (!once) listeners += Registration(path, listener, now)
        listener.onDataChange(DataSnapshot(DatabaseReference(this, path), now))
    }

    internal fun unlisten(path: List<String>, listener: ValueEventListener) = synchronized(lock) {
        listeners.removeAll { it.path == path && it.listener === listener }
    }

    internal fun transact(ref: DatabaseReference, handler: Transaction.Handler) {
        synchronized(lock) {
            val data = MutableData(MutableData.Holder(Tree.nodeAt(root, ref.path)), emptyList(), ref.key)
            val result = try {
                handler.doTransaction(data)
            } catch (e: Exception) {
                handler.onComplete(DatabaseError.fromException(e), false, null)
                return
            }
            result.data?.let { write(listOf(ref.path to it.node)) }
            handler.onComplete(null, result.isSuccess, DataSnapshot(ref, Tree.nodeAt(root, ref.path)))
        }
    }

    internal fun onDisconnectWrite(path: List<String>, write: () -> Unit) = synchronized(lock) {
        disconnectWrites += path to write
    }

    /** Drops the queued onDisconnect writes at [path] and below it. */
    internal fun cancelOnDisconnect(path: List<String>) = synchronized(lock) {
        disconnectWrites.removeAll { (p, _) -> p.size >= path.size && p.subList(0, path.size) == path }
    }

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

/** The JSON tree: objects are sorted, never-mutated maps (writes copy the path they change). */
internal object Tree {
    private val intKey = Regex("0|-?[1-9][0-9]*")

    private fun intOf(key: String): Int? = if (intKey.matches(key)) key.toIntOrNull() else null

    /** The service's child order: integer keys first by value, then the rest lexicographically. */
    val keyOrder = Comparator<String> { a, b ->
        val ia = intOf(a)
        val ib = intOf(b)
        when {
            ia != null && ib != null -> ia.compareTo(ib)
            ia != null -> -1
            ib != null -> 1
            else -> a.compareTo(b)
        }
    }

    fun segments(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

    fun nodeAt(node: Any?, path: List<String>): Any? =
        path.fold(node) { n, key -> (n as? Map<*, *>)?.get(key) }

    /** A copy of [node] with [value] at [path]; null (or an emptied object) removes the node. */
    fun setAt(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = java.util.TreeMap<String, Any?>(keyOrder)
        (node as? Map<*, *>)?.forEach { (k, v) -> map[k as String] = v }
        val child = setAt(map[path[0]], path.subList(1, path.size), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return map.ifEmpty { null }
    }

    /** A written value as the service stores it: whole numbers Long, lists and maps as objects. */
    fun normalize(value: Any?): Any? = when (value) {
        null, is String, is Boolean, is Long -> value
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Float, is Double -> (value as Number).toDouble().let { d ->
            if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) d.toLong() else d
        }
        is Enum<*> -> value.name
        is Map<*, *> -> value.entries.fold(null as Any?) { acc, (k, v) -> setAt(acc, listOf(k.toString()), normalize(v)) }
        is Array<*> -> normalize(value.toList())
        is List<*> -> normalize(value.withIndex().associate { (i, v) -> i.toString() to v })
        else -> throw DatabaseException("The stand-in database cannot store a ${value.javaClass.name}")
    }

    /** A node as the service hands it back: objects as HashMap, dense integer-keyed ones as ArrayList. */
    fun export(node: Any?): Any? {
        val map = node as? Map<*, *> ?: return node
        val indices = map.keys.map { intOf(it as String) ?: -1 }
        if (indices.all { it >= 0 } && indices.max() < 2 * map.size) {
            val list = ArrayList<Any?>(List(indices.max() + 1) { null })
            map.forEach { (k, v) -> list[(k as String).toInt()] = export(v) }
            return list
        }
        return HashMap<String, Any?>().apply { map.forEach { (k, v) -> put(k as String, export(v)) } }
    }

    /** getValue(Class): numbers convert between Long, Int and Double; other classes must match. */
    @Suppress("UNCHECKED_CAST")
    fun <T> convert(value: Any?, cls: Class<T>): T? {
        if (value == null) return null
        // Kotlin's Long::class.java is the primitive `long`, so both spellings of each are taken.
        val out: Any? = when (cls.name) {
            "long", "java.lang.Long" -> (value as? Number)?.toLong()
            "int", "java.lang.Integer" -> (value as? Number)?.toInt()
            "double", "java.lang.Double" -> (value as? Number)?.toDouble()
            "float", "java.lang.Float" -> (value as? Number)?.toFloat()
            "boolean" -> value as? Boolean
            else -> value.takeIf { cls.isInstance(it) }
        }
        return (out ?: throw DatabaseException("Failed to convert value of type ${value.javaClass.name} to ${cls.name}")) as T
    }
}
