/*
 * Holds one immutable snapshot of a multiplayer okey game: seat-indexed player lists, hands, draw
 * and discard piles, the indicator tile, turn and draw status, per-seat scores, round results,
 * winner details and kick-vote state, so each change is made by copying the data class with new
 * values.
 */
package com.example.dayamayeni

/**
 * Seat fields such as currentTurn, winnerIndex, indicatorShownBy, pickedFromDiscardByIndex and
 * firstStarter index the per-player lists, and -1 in any index or tile-id field means none is set.
 * Score and timeout lists default to four zeros, while names, uids, avatars and hands start empty.
 */
data class MPGameState(
    val roundNumber: Int = 1,
    val maxRounds: Int = 3,
    val turnDuration: Int = 20,
    val isGostergeli: Boolean = true,
    val playerNames: List<String> = emptyList(),
    val playerUids: List<String> = emptyList(),
    val playerAvatars: List<String> = emptyList(),
    val hands: List<List<OkeyTile>> = emptyList(),
    val drawPile: List<OkeyTile> = emptyList(),
    val discardPiles: List<List<OkeyTile>> = emptyList(),
    val indicatorTile: OkeyTile? = null,
    val okeyNumber: Int = 0,
    val currentTurn: Int = 0, // Index of current player
    val hasDrawn: Boolean = false,
    val gameScores: List<Int> = List(4) { 0 },
    val indicatorShownBy: Int = -1,
    val indicatorScores: List<Int> = List(4) { 0 },
    val pickedFromDiscardByIndex: Int = -1,
    val pickedTileFromDiscardId: Int = -1,
    val winnerIndex: Int = -1,
    val winnerName: String = "",
    val isOkeyWin: Boolean = false,
    val isSevenPairs: Boolean = false,
    val dayamaData: DayamaData? = null,
    val roundResults: List<RoundResult> = emptyList(),
    val firstStarter: Int = 0,
    val winnerHandLayout: List<Int> = emptyList(),
    val finishTileId: Int = -1,
    val consecutiveTimeouts: List<Int> = List(4) { 0 },
    val hostUid: String = "",
    val kickVote: KickVoteState? = null,
    val leftPlayerOriginalUids: Map<String, String> = emptyMap()
)
