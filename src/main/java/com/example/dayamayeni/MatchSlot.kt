package com.example.dayamayeni

/** Eşleşme ekranındaki bir slotu dolduran oyuncunun bilgileri. */
internal data class MatchSlot(
    val uid: String,
    val name: String,
    val avatarUrl: String?,
    val avatarRes: String?,
    val isMe: Boolean,
    val isBot: Boolean,
    val points: Int,
    val coins: Long
)
