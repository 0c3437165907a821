package com.example.dayamayeni

/**
 * One entry of users/<uid>/friends; avatarUrl may be null.
 */
data class FriendUser(
    val uid: String,
    val name: String,
    val avatarUrl: String?,
)
