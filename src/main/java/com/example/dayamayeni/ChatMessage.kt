package com.example.dayamayeni

// ─── Masa içi chat mesaj modeli ───────────────────────────────────────────────
data class ChatMessage(
    val senderUid  : String = "",
    val senderName : String = "",
    val text       : String = "",
    val timestamp  : Long   = 0L
)
