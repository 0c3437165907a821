package com.example.dayamayeni

/**
 * A dayama: the attacker finished with a tile picked from the victim's discard. displayPoints is
 * the extra the victim pays, totalPoints adds the victim's multiplied hand penalty, and multiplier
 * is the finish multiplier (1, 2 or 4) that scaled them.
 */
data class DayamaData(
    val attackerName: String,
    val victimName: String,
    val displayPoints: Int,
    val totalPoints: Int,
    val multiplier: Int = 1
)
