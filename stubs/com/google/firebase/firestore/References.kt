// In-memory stand-in for Cloud Firestore's references and queries (DocumentReference,
// CollectionReference, Query): they read and write the FirebaseFirestore store, and each returns
// a Task that is already complete (failed with NOT_FOUND when update finds no document).
package com.google.firebase.firestore

import com.google.android.gms.tasks.CompletedTask
import com.google.android.gms.tasks.Task

class DocumentReference internal constructor(private val db: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = CollectionReference(db, "$path/${collectionPath.trim('/')}")

    fun get(): Task<DocumentSnapshot> = CompletedTask.of { snapshot() }

    /** Replaces the document with [data]. */
    fun set(data: Map<String, Any?>): Task<Void?> = write { LinkedHashMap<String, Any?>().also { put(it, data, false) } }

    /** With [SetOptions.merge], writes [data]'s fields into the document (nested maps merged). */
    fun set(data: Map<String, Any?>, @Suppress("UNUSED_PARAMETER") options: SetOptions): Task<Void?> =
        write { old -> (old ?: LinkedHashMap()).also { put(it, data, true) } }

    fun update(field: String, value: Any?): Task<Void?> = update(mapOf(field to value))

    /** Writes fields given by dotted paths; fails when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void?> = write { old ->
        (old ?: throw FirebaseFirestoreException("NOT_FOUND: No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND))
            .also { doc -> data.forEach { (field, value) -> putField(doc, field.split('.'), value, false) } }
    }

    fun delete(): Task<Void?> = write { null }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration = db.watch(::snapshot, listener)

    private fun snapshot() = DocumentSnapshot(this, db.read(path))

    private fun put(doc: MutableMap<String, Any?>, data: Map<String, Any?>, merge: Boolean) =
        data.forEach { (field, value) -> putField(doc, listOf(field), value, merge) }

    private fun write(change: (MutableMap<String, Any?>?) -> Map<String, Any?>?): Task<Void?> =
        CompletedTask.of { db.write(path, change); null }

    override fun equals(other: Any?) = other is DocumentReference && other.path == path
    override fun hashCode() = path.hashCode()
}

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    private val collectionPath: String,
    private val filters: List<(DocumentSnapshot) -> Boolean> = emptyList(),
    private val order: Comparator<DocumentSnapshot>? = null,
    private val max: Long = Long.MAX_VALUE,
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query = copy(filters = filters + { sameValue(it.get(field), copyOf(value)) })

    /** Orders by [field]; as on the service, documents without the field drop out. */
    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query {
        val ascending = Comparator<DocumentSnapshot> { a, b -> compareFieldValues(a.get(field), b.get(field)) }
        val byField = if (direction == Direction.ASCENDING) ascending else ascending.reversed()
        return copy(filters = filters + { it.contains(field) }, order = order?.thenComparing(byField) ?: byField)
    }

    /**
     * A limit of zero gives an empty result in this stub, unlike Firestore, which rejects any
     * limit that is not positive when limit is called.
     */
    fun limit(limit: Long): Query = copy(max = limit)

    fun get(): Task<QuerySnapshot> = CompletedTask.of { snapshot() }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration = db.watch(::snapshot, listener)

    private fun snapshot(): QuerySnapshot {
        val matching = db.readCollection(collectionPath)
            .map { (path, fields) -> DocumentSnapshot(DocumentReference(db, path), fields) }
            .filter { doc -> filters.all { it(doc) } }
        return QuerySnapshot((order?.let(matching::sortedWith) ?: matching).take(max.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()))
    }

    private fun copy(filters: List<(DocumentSnapshot) -> Boolean> = this.filters, order: Comparator<DocumentSnapshot>? = this.order, max: Long = this.max) =
        Query(db, collectionPath, filters, order, max)

    private fun sameValue(a: Any?, b: Any?) = a == b || (a is Number && b is Number && a.toDouble() == b.toDouble())

    /** The service's order across types: null, booleans, numbers, timestamps, strings, others. */
    @Suppress("UNCHECKED_CAST")
    private fun compareFieldValues(a: Any?, b: Any?): Int {
        // Arrays, maps and other non-Comparable values all rank 5 and tie here, whereas Firestore
        // orders them by type and content; NaN also sorts after every number here, while Firestore
        // puts it before them.
        fun rank(v: Any?) = when (v) { null -> 0; is Boolean -> 1; is Number -> 2; is com.google.firebase.Timestamp -> 3; is String -> 4; else -> 5 }
        return when {
            a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
            rank(a) == rank(b) && a is Comparable<*> -> (a as Comparable<Any>).compareTo(b as Any)
            else -> rank(a) - rank(b)
        }
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, val path: String) : Query(db, path) {
    val id: String get() = path.substringAfterLast('/')

    fun document(documentPath: String): DocumentReference = DocumentReference(db, "$path/${documentPath.trim('/')}")
}
