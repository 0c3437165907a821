/*
 * Tests the round and session controls of the offline game and its restart and exit flows. Most
 * calls are plain functions over Compose state holders: each test builds the states, calls the
 * functions and reads the states back. One test renders the two restart buttons and clicks them.
 * The restart counter decides whether a restart is free or needs the ad notice. The exit helpers
 * charge the leaving player at the table and report the loss to the account callback only for a
 * signed-in, non-guest user.
 */
package com.example.dayamayeni

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.dayamayeni.TileColor.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RestartAndExitTest {
    @get:Rule val rule = createComposeRule()
    /**
     * Counts the restarts made so far; it starts at 0 in each test, since JUnit builds a new
     * instance for every test method.
     */
    private val count = mutableIntStateOf(0)
    /**
     * Starts open so that a test can see a restart close it.
     */
    private val adModal = mutableStateOf(true)
    private var restarts = 0

    @Test
    fun roundsAdvanceUntilTheLastAndResetStartsANewSession() {
        // Fills the table the way a finished round leaves it, so the next-round call can be seen
        // to clear each field.
        val t = OfflineTable(); t.winner.value = "Ayşe"; t.melds.value = listOf(listOf(rackTile(1, RED))); t.finishTile.value = rackTile(2, RED)
        t.okeyWin.value = true; t.dayama.value = DayamaData("Ayşe", "Ben", 10, 20); t.winnerHand.value = listOf(null)
        val winModal = mutableStateOf(true); val endModal = mutableStateOf(true)
        advanceToNextRound(winModal, t.round, t.maxRounds, t.winner, t.melds, t.winnerHand, t.finishTile, t.okeyWin, t.dayama)
        // Round 1 advances to 2, and the win modal closes.
        assertEquals(2, t.round.intValue); assertFalse(winModal.value)
        assertTrue(t.winner.value == null && t.melds.value == null && t.finishTile.value == null && t.dayama.value == null)
        assertTrue(t.winnerHand.value.isEmpty()); assertFalse(t.okeyWin.value)
        // on the last round it only closes the modal
        t.round.intValue = 3; t.winner.value = "Ayşe"; winModal.value = true
        advanceToNextRound(winModal, t.round, t.maxRounds, t.winner, t.melds, t.winnerHand, t.finishTile, t.okeyWin, t.dayama)
        assertEquals(3, t.round.intValue); assertEquals("Ayşe", t.winner.value); assertFalse(winModal.value)

        t.scores[0] = 50; t.indScores[1] = -20; t.extra[2] = 101; t.history.add(RoundResult(listOf(), listOf()))
        // pending holds the round count chosen for the next session; trigger is raised on each
        // reset.
        val pending = mutableIntStateOf(5); val trigger = mutableIntStateOf(4)
        val prev = resetGame(t.scores, t.history, t.indScores, t.extra, pending, t.maxRounds, t.winner, t.melds, t.winnerHand,
            t.finishTile, t.okeyWin, t.dayama, winModal, endModal, t.round, trigger)
        // resetGame returns the trigger value it replaced (4), raises trigger to 5, copies the
        // pending 5 into maxRounds and starts again at round 1.
        assertEquals(4, prev); assertEquals(5, trigger.intValue); assertEquals(5, t.maxRounds.intValue); assertEquals(1, t.round.intValue)
        assertTrue((t.scores + t.indScores + t.extra).all { it == 0 })
        assertTrue(t.history.isEmpty()); assertNull(t.winner.value); assertFalse(endModal.value)
    }

    @Test
    fun restartButtonsShowTheirWordsAndRestart() {
        val adReady = mutableStateOf(false); var ads = 0
        rule.setContent {
            // The buttons read their strings through LocalContext, so the context of an
            // OfflineTable is provided.
            CompositionLocalProvider(LocalContext provides OfflineTable().ctx) {
                Column {
                    RestartButton({ restarts++ }, adModal, count)
                    RestartAdButton({ ads++ }, adReady.value, { restarts++ }, adModal, count)
                }
            }
        }
        rule.onNodeWithText("Yeniden Başlat").performClick()
        // With count at 0, the plain button restarts at once, raises count to 1 and closes the ad
        // notice.
        assertEquals(1, restarts); assertEquals(1, count.intValue); assertFalse(adModal.value)
        // The ad button stays disabled while no ad is ready.
        rule.onNodeWithText("Reklam izle ve yeniden başlat").assertIsNotEnabled()
        adReady.value = true; adModal.value = true
        rule.onNodeWithText("Reklam izle ve yeniden başlat").assertIsEnabled().performClick()
        // Once an ad is ready, one click shows the ad and restarts: ads becomes 1, restarts 2 and
        // count 2.
        assertEquals(1, ads); assertEquals(2, restarts); assertEquals(2, count.intValue); assertFalse(adModal.value)
    }

    @Test
    fun firstRestartIsFreeThenTheAdNoticeShowsUntilConfirmed() {
        adModal.value = false
        // The first press, with count at 0, restarts directly and raises count to 1, as the later
        // count of 2 shows.
        onRestartPressed({ restarts++ }, count, adModal)
        assertEquals(1, restarts); assertFalse(adModal.value)
        onRestartPressed({ restarts++ }, count, adModal)
        // The second press only opens the ad notice; the restart waits for confirmRestart.
        assertEquals(1, restarts); assertTrue(adModal.value)
        confirmRestart({ restarts++ }, adModal, count)
        assertEquals(2, restarts); assertEquals(2, count.intValue); assertFalse(adModal.value)
    }

    @Test
    fun pendingRestartRoundsStayWithinOneToSeven() {
        val p = mutableIntStateOf(2)
        repeat(3) { decrementPendingRestart(p) }
        // Starting from 2, three decrements stop at 1.
        assertEquals(1, p.intValue)
        repeat(8) { incrementPendingRestart(p) }
        // Starting from 1, eight increments stop at 7.
        assertEquals(7, p.intValue)
    }

    @Test
    fun leavingMidGameCostsSixtyAndClosesTheWarning() {
        val scores = mutableStateListOf(5, 0, 0, 0); val warn = mutableStateOf(false); val points = mutableListOf<Int>(); var quit = 0
        openExitWarning(warn); assertTrue(warn.value)
        exitWithPenalty(scores, UserProfile("Ali", uid = "u1"), { points += it }, { quit++ }, warn)
        // The leaving player's table score rises by 60 (5 to 65), the account callback receives
        // -60 once, quit runs once and the warning closes.
        assertEquals(65, scores[0]); assertEquals(listOf(-60), points); assertEquals(1, quit); assertFalse(warn.value)
        openExitWarning(warn); dismissExitWarning(warn); assertFalse(warn.value)
        val board = mutableStateOf(false); val settings = mutableStateOf(false); val end = mutableStateOf(true)
        openScoreboard(board); openInGameSettings(settings); assertTrue(board.value && settings.value)
        closeScoreboard(board); closeSettings(settings); closeSessionEndModal(end)
        assertFalse(board.value || settings.value || end.value)
    }

    @Test
    fun guestsAndNoUserLoseNoAccountPointsOnLeaving() {
        val scores = mutableStateListOf(0, 0, 0, 0); val points = mutableListOf<Int>(); var quit = 0
        for (u in listOf(UserProfile("Misafir", isGuest = true), null)) exitWithPenalty(scores, u, { points += it }, { quit++ }, mutableStateOf(true))
        // Each exit still adds 60 at the table (0 to 120 over two exits) and quits, but no account
        // points are sent.
        assertEquals(120, scores[0]); assertTrue(points.isEmpty()); assertEquals(2, quit)
    }
}
