/*
 * Describes one occupant of a room, human or bot, with seat index and host flag; every field has a
 * default, so an instance can be built with no arguments.
 */
package com.example.dayamayeni

data class RoomPlayer(
    val uid: String = "",
    val name: String = "",
    val avatarUrl: String? = null,
    val isBot: Boolean = false,
    val isHost: Boolean = false,
    val lastSeen: Long = 0L,
    val seatIndex: Int = 0,
) {
    /**
     * Keys match the property names, and a null avatarUrl stays in the map as a null value.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "uid" to uid,
        "name" to name,
        "avatarUrl" to avatarUrl,
        "isBot" to isBot,
        "isHost" to isHost,
        "lastSeen" to lastSeen,
        "seatIndex" to seatIndex
    )
}
