/*
 * Describes one track: its title, audio URL, optional cover URL and an order value that defaults
 * to 0.
 */
package com.example.dayamayeni

data class MusicTrack(
    val docId: String,
    val title: String,
    val audioUrl: String,
    val coverUrl: String? = null,
    val order: Int = 0,
)
