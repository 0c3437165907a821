/*
 * Holds the reference and listener for each of six room nodes: drink announcements, coin results,
 * table, game, chat and drinks. As the result of a Compose DisposableEffect, it removes each
 * listener from the reference it is paired with when disposed. roomId is used only in the log
 * line.
 */
package com.example.dayamayeni

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

// Detaches all room listeners when the effect leaves the composition
class RtdbListenersDisposable(
    private val roomId: String,
    private val drinkAnnounceRef: DatabaseReference,
    private val drinkAnnounceListener: ValueEventListener,
    private val coinResultRef: DatabaseReference,
    private val coinResultListener: ValueEventListener,
    private val tableRef: DatabaseReference,
    private val tableListener: ValueEventListener,
    private val gameRef: DatabaseReference,
    private val gameListener: ValueEventListener,
    private val chatRef: DatabaseReference,
    private val chatListener: ValueEventListener,
    private val drinksRef: DatabaseReference,
    private val drinksListener: ValueEventListener,
) : DisposableEffectResult {
/**
 * Each removal acts only on its own pair, so the order of these calls does not matter; the log
 * line records which room was detached.
 */
override fun dispose() {
    Log.d("MPEngine", "RTDB listener kaldırıldı: $roomId")
    drinkAnnounceRef.removeEventListener(drinkAnnounceListener)
    coinResultRef.removeEventListener(coinResultListener)
    tableRef.removeEventListener(tableListener)
    gameRef.removeEventListener(gameListener)
    chatRef.removeEventListener(chatListener)
    drinksRef.removeEventListener(drinksListener)
}
}
