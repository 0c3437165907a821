package com.example.dayamayeni

/**
 * A pending request in friendRequests/<requestId>, sent by fromUid; fromAvatarUrl may be null.
 */
data class FriendRequest(
    val requestId: String,
    val fromUid: String,
    val fromName: String,
    val fromAvatarUrl: String?,
)
