/*
 * Holds one online game room's data, with a default on every field, and derives a fixed four-seat
 * view from each player's seatIndex.
 */
package com.example.dayamayeni

// ─── Online Oyun Veri Modeli ──────────────────────────────────────────────────
data class GameRoom(
    val id: String = "",
    val status: String = "waiting",
    val players: List<RoomPlayer> = emptyList(),
    val maxRounds: Int = 5,
    val turnDuration: Int = 20,
    val isGostergeli: Boolean = true,
    val hostUid: String = "",
    val createdAt: Long = 0,
    val tableNumber: Int = 0,
    val startRequested: Boolean = false,
    val readyPlayers: List<String> = emptyList()
) {
    val seats: List<RoomPlayer?>
        get() {
            val result = MutableList<RoomPlayer?>(4) { null }
            players.forEach { player ->
                if (player.seatIndex in 0..3) {
                    result[player.seatIndex] = player
                }
            }
            return result
        }
}
