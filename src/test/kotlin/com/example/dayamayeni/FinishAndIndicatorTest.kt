/*
 * Drives an OfflineTable through finishing a hand and showing the indicator. table lays out a
 * complete rack with the finishing tile in slot 3. Each test then reads the table's state holders,
 * score lists, coin awards and played sounds after one call to finish or showInd.
 */
package com.example.dayamayeni

import com.example.dayamayeni.TileColor.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FinishAndIndicatorTest {
    private val r2 = rackTile(2, RED); private val r3 = rackTile(3, RED); private val r4 = rackTile(4, RED)
    private val r5 = rackTile(5, RED); private val r6 = rackTile(6, RED); private val r7 = rackTile(7, RED)
    private val eights = listOf(rackTile(8, RED), rackTile(8, BLUE), rackTile(8, BLACK), rackTile(8, YELLOW))
    private val blacks = (10..13).map { rackTile(it, BLACK) }

    /** Runs of red 2-4 and 5-7 split by slot 3, a group of 8s, black 10-13 in the lower row. */
    private fun table(finisher: OkeyTile) = OfflineTable().apply {
        // Slot 3 holds the tile tapped to finish. Slots 7, 12 to 15, and 20 onward stay empty and
        // separate the melds.
        put(0 to r2, 1 to r3, 2 to r4, 3 to finisher, 4 to r5, 5 to r6, 6 to r7)
        eights.forEachIndexed { i, t -> hand[8 + i] = t }
        blacks.forEachIndexed { i, t -> hand[16 + i] = t }
        hasDrawn.value = true
    }

    @Test
    fun finishingByTappingATileScoresTheRoundAsTheRackLaysItOut() {
        val fin = rackTile(9, BLUE); val t = table(fin)
        // botLive and botDonne are indexed from the first bot, so index 0 lands in scores[1],
        // index 1 in scores[2] and index 2 in scores[3].
        t.botLive[0] = 10; t.botLive[2] = 25
        t.botDonne[1] = 300; t.round.intValue = 3
        t.finish(3)
        // the slot is emptied in place, so the runs either side of it stay apart
        assertEquals(listOf(listOf(r2, r3, r4), listOf(r5, r6, r7), eights, blacks), t.melds.value)
        assertEquals("Ben", t.winner.value); assertEquals(fin, t.finishTile.value); assertFalse(t.okeyWin.value)
        assertEquals(t.hand.mapIndexed { i, x -> if (i == 3) null else x }, t.winnerHand.value)
        // blue indicator: 20 x 3 off the player; bots pay their live penalty, bot 2 (none) its dönme
        assertEquals(listOf(-60, 10, 300, 25), t.scores.toList())
        assertEquals(listOf("Bot 2" to 300), t.donmeNotifs.toList()); assertEquals(1, t.donmeVersion.intValue)
        assertEquals(listOf(RoundResult(listOf(0, 0, 0, 0), listOf(-60, 10, 300, 25), listOf(0, 0, 0, 0))), t.history.toList())
        assertEquals(listOf(40L), t.coins)   // 20 + 20 for the last round
        assertTrue(t.okeyDiscarded.none { it }); assertNull(t.dayama.value); assertTrue(t.played(R.raw.sound_win))
    }

    @Test
    fun finishIsRefusedWithThePickedDiscardOrAnUnfinishedHand() {
        val fin = rackTile(9, BLUE); val t = table(fin)
        // The picked discard is the same tile as the finisher, and finishing with it is flagged as
        // illegal.
        t.picked.value = fin
        t.finish(3)
        assertTrue(t.illegalWin.value); assertNull(t.winner.value)
        // A stray yellow 1 in slot 20 is left outside any meld, so the hand no longer counts as
        // finished and no score changes.
        t.picked.value = null; t.hand[20] = rackTile(1, YELLOW)
        t.finish(3)
        assertTrue(t.notFinished.value); assertNull(t.winner.value); assertEquals(listOf(0, 0, 0, 0), t.scores.toList())
        assertTrue(t.played(R.raw.sound_warning))
    }

    @Test
    fun okeyFinishWithDayamaChargesTheLastDiscarderAndPartnerModeCancelsSeatTwosGain() {
        val okey = rackTile(2, BLUE, okey = true); val t = table(okey)
        // lastDiscarder picks the seat charged the dayama; here seat 3's score takes the 140.
        t.picked.value = r7; t.lastDiscarder.intValue = 3
        t.botLive[0] = 5; t.botLive[1] = 8; t.botLive[2] = 0; t.botDonne[2] = 300
        t.finish(3, partner = true)
        assertTrue(t.okeyWin.value)
        // okey finish: x2; 200 x 3 off the player; dayama 10 x 7 x 2 on seat 3; seat 2's +16 cancelled
        assertEquals(listOf(-600, 10, 0, 140 + 600), t.scores.toList())
        assertEquals(listOf(0, 0, 0, 140), t.extra.toList())
        assertEquals(listOf(-600, 10, 0, 600), t.history.single().gameScores)
        assertEquals(DayamaData("Ben", "Zeynep", 140, 140, 2), t.dayama.value); assertEquals(1, t.dayamaMade)
        assertEquals(listOf(20L + 25 + 10), t.coins); assertTrue(t.played(R.raw.sound_dayama))
    }

    @Test
    fun showingTheIndicatorTakesItsPointsAndGivesTenCoins() {
        // A blue 1 in slot 5 lets a fresh table show the indicator; the case below that swaps in a
        // red 1 is refused. Showing it takes 30 points in both scores and indScores.
        val t = OfflineTable(); t.put(5 to rackTile(1, BLUE))
        t.showInd()
        assertEquals(-30, t.scores[0]); assertEquals(-30, t.indScores[0])
        assertEquals(GostergeNotification("Ben", 30), t.gosterge.value); assertTrue(t.shown.value)
        assertEquals(listOf(10L), t.coins)
        t.showInd()   // once a round
        // The second call changes neither the score nor the coins.
        assertEquals(-30, t.scores[0]); assertEquals(1, t.coins.size)
    }

    @Test
    fun indicatorIsRefusedOffTurnAfterDrawingOrDiscardingOnceShownOrWithoutTheTile() {
        // Each case breaks one precondition on an otherwise valid table: another seat's turn, a
        // draw already made, a discard already made, the indicator already shown by a bot, or the
        // blue 1 replaced by a red 1.
        val cases = listOf<(OfflineTable) -> Unit>({ it.turn.intValue = 1 }, { it.drewThisTurn.value = true },
            { it.discards[0].add(rackTile(4, RED)) }, { it.botShown[2] = true }, { it.hand[5] = rackTile(1, RED) })
        for (c in cases) {
            // Each case gets a new table, so one refusal cannot hide another.
            val t = OfflineTable(); t.put(5 to rackTile(1, BLUE)); c(t)
            t.showInd()
            assertEquals(0, t.scores[0]); assertTrue(t.coins.isEmpty()); assertNull(t.gosterge.value)
        }
    }
}
