/*
 * Holds per-table game rules, defaulting to five rounds and turnDuration 20.
 */
package com.example.dayamayeni

data class TableSettings(
    val maxRounds: Int = 5,
    val turnDuration: Int = 20,
    val isGostergeli: Boolean = true
) {
    /**
     * Map keys mirror the property names.
     */
    fun toMap() = mapOf(
        "maxRounds" to maxRounds,
        "turnDuration" to turnDuration,
        "isGostergeli" to isGostergeli
    )
}
