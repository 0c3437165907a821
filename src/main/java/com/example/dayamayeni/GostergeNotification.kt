/*
 * Pairs a player's name with an integer point count.
 */
package com.example.dayamayeni

data class GostergeNotification(val playerName: String, val points: Int)
