// In-memory stand-in for Cloud Firestore's snapshots (DocumentSnapshot, QuerySnapshot): a copy
// of what the store held when read, with the getters the project calls.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

class DocumentSnapshot internal constructor(val reference: DocumentReference, private val fields: Map<String, Any?>?) {
    val id: String get() = reference.id

    /** A copy of every field, null when the document does not exist. */
    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any>? get() = fields?.let { copyFields(it) as Map<String, Any> }

    fun exists(): Boolean = fields != null

    /** The value at a field path ("a.b" reads b inside map a), null when absent. */
    operator fun get(field: String): Any? = field.split('.').fold(fields as Any?) { value, key -> (value as? Map<*, *>)?.get(key) }

    fun contains(field: String): Boolean {
        val parent = if ('.' in field) get(field.substringBeforeLast('.')) else fields
        return parent is Map<*, *> && parent.containsKey(field.substringAfterLast('.'))
    }

    fun getString(field: String): String? = get(field) as? String
    fun getLong(field: String): Long? = (get(field) as? Number)?.toLong()
    fun getDouble(field: String): Double? = (get(field) as? Number)?.toDouble()
    fun getBoolean(field: String): Boolean? = get(field) as? Boolean
    fun getTimestamp(field: String): Timestamp? = get(field) as? Timestamp

    override fun equals(other: Any?) = other is DocumentSnapshot && other.reference == reference && other.fields == fields
    override fun hashCode() = reference.hashCode() * 31 + fields.hashCode()
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) : Iterable<DocumentSnapshot> {
    val isEmpty: Boolean get() = documents.isEmpty()

    fun size(): Int = documents.size

    override fun iterator(): Iterator<DocumentSnapshot> = documents.iterator()

    override fun equals(other: Any?) = other is QuerySnapshot && other.documents == documents
    override fun hashCode() = documents.hashCode()
}
