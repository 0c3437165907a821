/*
 * Holds a hand's score and penalty, its meld groups and unused tiles.
 */
package com.example.dayamayeni

data class HandEvaluation(
    val score: Int,
    val penalty: Int,
    val melds: List<List<OkeyTile>>,
    val unused: List<OkeyTile>
)
