/*
 * Holds a game table's host, players, settings and fee, and maps its players onto four fixed
 * seats.
 */
package com.example.dayamayeni

data class GameTable(
    val id: String = "",
    val state: String = "empty",
    val hostUid: String = "",
    val hostName: String = "",
    val players: List<TablePlayer> = emptyList(),
    val settings: TableSettings = TableSettings(),
    val createdAt: Long = 0L,
    val startRequestedAt: Long = 0L,
    val salonType: String = "ranked",
    val entryFee: Long = 0L
) {
    fun getSeats(): List<TablePlayer?> {
        val seats = MutableList<TablePlayer?>(4) { null }
        // Players whose seatIndex is outside 0..3 are skipped; if two share a seat, the later one
        // in the list wins.
        players.forEach { p ->
            if (p.seatIndex in 0..3) seats[p.seatIndex] = p
        }
        return seats
    }
}
