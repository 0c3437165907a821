/*
 * Records one user's presence: name, optional avatar, last-seen time and a status that defaults to
 * "online".
 */
package com.example.dayamayeni

data class OnlinePresenceUser(
    val uid: String,
    val name: String,
    val avatarUrl: String?,
    val lastSeen: Long,
    val status: String = "online",
)
