/*
 * Represents one player seated at a table, with a default for every field.
 */
package com.example.dayamayeni

// --- Data Classes ---
data class TablePlayer(
    val uid: String = "",
    val name: String = "",
    val avatarUrl: String? = null,
    val seatIndex: Int = 0,
    val isBot: Boolean = false,
    val isReady: Boolean = false,
    val lastSeen: Long = 0L
) {
    /**
     * Builds a map keyed by the exact property names; avatarUrl stays in it even when null.
     */
    fun toMap() = mapOf(
        "uid" to uid, "name" to name, "avatarUrl" to avatarUrl,
        "seatIndex" to seatIndex, "isBot" to isBot, "isReady" to isReady,
        "lastSeen" to lastSeen
    )
}
