/*
 * Passes the winner's earnings amount straight to the supplied coin-update callback.
 */
package com.example.dayamayeni

fun applyWinnerEarnings(onUpdateCoins: (Long) -> Unit, winnerEarns: Long) {
    onUpdateCoins(winnerEarns)
}
