/*
 * Feeds MPGameState snapshots through a Realtime Database reference into GameStateListener, which
 * copies them into the Compose state holders it is given. The tests check which holders it sets on
 * a win and clears on a new round number. They also check the indicator notice it posts and the
 * error text it reports when the listener is cancelled.
 */
package com.example.dayamayeni

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GameStateListenerTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val gameState = mutableStateOf<MPGameState?>(null)
    private val winner = mutableStateOf<String?>(null)
    private val okeyWin = mutableStateOf(false)
    private val roundReset = mutableStateOf(0)
    private val winModal = mutableStateOf(false)
    private val slapVictim = mutableIntStateOf(-1)
    private val slap = mutableIntStateOf(0)
    private val dayama = mutableStateOf<String?>(null)
    private val lastGostergeRound = mutableStateOf(0)
    private val notif = mutableStateOf<GostergeNotification?>(null)
    private val connectionError = mutableStateOf<String?>(null)
    private val listener = GameStateListener(gameState, winner, okeyWin, roundReset, winModal, slapVictim, slap,
        dayama, lastGostergeRound, notif, ctx, connectionError)
    /**
     * A unique table path per test instance keeps snapshots from other tests away from this
     * listener.
     */
    private val ref = FirebaseDatabase.getInstance().getReference("tables/gs-${System.nanoTime()}/game/state")
    private val base = MPGameState(roundNumber = 1, playerNames = listOf("Ali", "Ayşe", "Can", "Dilek"), currentTurn = 2)

    /**
     * The state is written through toFirestoreMap, so the listener must rebuild the same fields
     * from a plain map.
     */
    private fun write(s: MPGameState) = ref.setValue(s.toFirestoreMap())

    @Test fun recordsTheWinnerOnceAndResetsTheRoundWhenItClears() {
        ref.addValueEventListener(listener)
        assertNull(gameState.value)
        write(base.copy(hasDrawn = true, winnerIndex = 1, winnerName = "Ayşe", isOkeyWin = true))
        assertEquals(2, gameState.value!!.currentTurn)
        assertEquals(true, gameState.value!!.hasDrawn)
        assertEquals("Ayşe" to true, winner.value to okeyWin.value)
        winModal.value = true; slapVictim.intValue = 3; slap.intValue = 2; dayama.value = "Dayama!"
        // A second winner in the same round is ignored, and winner and okeyWin keep their first
        // values.
        write(base.copy(winnerIndex = 2, winnerName = "Can"))
        assertEquals("Ayşe" to true, winner.value to okeyWin.value)

        write(base.copy(roundNumber = 2))
        // A changed roundNumber bumps roundReset once and clears the fields set by hand above. The
        // write that follows keeps the same round and leaves the counter at 1.
        assertEquals(1, roundReset.value)
        assertEquals(listOf(false, null, -1, 0, null),
            listOf(winModal.value, winner.value, slapVictim.intValue, slap.intValue, dayama.value))
        write(base.copy(roundNumber = 2, currentTurn = 3))
        assertEquals(1, roundReset.value)
    }

    @Test fun postsTheIndicatorNoticeOnceARoundAndReportsALostConnection() {
        ref.addValueEventListener(listener)
        val shown = base.copy(indicatorShownBy = 2, indicatorTile = OkeyTile(9, 5, TileColor.RED))
        write(shown)
        // The notice names the player at indicatorShownBy, seat 2 "Can". It gives 40 points for
        // this red tile and 50 for the black one in round 2.
        assertEquals(GostergeNotification("Can", 40), notif.value)
        notif.value = null
        write(shown.copy(currentTurn = 3))
        // The round is the same, so the notice is not posted again.
        assertNull(notif.value)
        write(shown.copy(roundNumber = 2, indicatorTile = OkeyTile(9, 5, TileColor.BLACK)))
        assertEquals(GostergeNotification("Can", 50), notif.value)

        // A cancelled listener puts the localized connection-lost text into connectionError.
        listener.onCancelled(DatabaseError.fromException(Exception("closed")))
        assertEquals(ctx.getString(R.string.mp_connection_lost), connectionError.value)
    }
}
