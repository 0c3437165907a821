/*
 * Orders player indices by their score in playerScores, lowest first.
 */
package com.example.dayamayeni

import java.util.Comparator

internal class PlayerScoreComparator<T>(
    private val playerScores: List<Int>
) : Comparator<Int> {
    override fun compare(a: Int, b: Int) = compareValues(playerScores[a], playerScores[b])
}
