/*
 * Holds a round's indicator, game and extra score lists; extra scores default to four zeros.
 */
package com.example.dayamayeni

data class RoundResult(
    val indicatorScores: List<Int>,
    val gameScores: List<Int>,
    val extraScores: List<Int> = List(4) { 0 }
)
