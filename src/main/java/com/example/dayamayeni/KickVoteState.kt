package com.example.dayamayeni

/** Masadaki aktif kick oylamasının durumu. */
data class KickVoteState(
    val targetIndex: Int = -1,
    val initiatedByUid: String = "",
    val votes: Map<String, Boolean> = emptyMap(), // oyu kullanan uid -> kick onayı
    val expiresAt: Long = 0L
)
