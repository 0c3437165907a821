/*
 * Pairs a user's id, name and optional avatar URL with a Long value.
 */
package com.example.dayamayeni

data class LeaderboardEntry(
    val uid: String,
    val name: String,
    val avatarUrl: String?,
    val value: Long
)
