package com.example.dayamayeni

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private var ids = 0
    private fun tile(n: Int, c: TileColor, okey: Boolean = false, fj: Boolean = false) =
        OkeyTile(++ids, n, c, isFalseJoker = fj, isOkey = okey)
    private fun r(n: Int) = tile(n, TileColor.RED)
    private fun b(n: Int) = tile(n, TileColor.BLUE)
    private fun k(n: Int) = tile(n, TileColor.BLACK)
    private fun y(n: Int) = tile(n, TileColor.YELLOW)
    private fun ok() = tile(8, TileColor.RED, okey = true)
    private fun pairs(vararg t: OkeyTile) = t.flatMap { listOf(it, it.copy(id = ++ids)) }
    private fun valid(vararg t: OkeyTile) = isValidMeld(t.toList(), null)

    @Test fun meldsAndHandEvaluation() {
        assertTrue(valid(r(5), b(5), k(5)) && valid(y(3), ok(), y(5)) && valid(y(5), y(4), y(3)))
        assertFalse(valid(r(5), r(5), b(5)) || valid(y(3), b(4), y(5)))
        // The gap splits R1 R2 | R3: unmelded R1..R3 cost 6, the okey 100, the false joker the okey number 8.
        val fj = tile(0, TileColor.RED, fj = true)
        val spatial = evaluateSpatialHand(listOf(r(1), r(2), null, r(3), b(7), k(7), y(7), null, ok(), fj), r(7))
        assertEquals(114, spatial.penalty)
        assertEquals(listOf(listOf(7, 7, 7)), spatial.melds.map { m -> m.map { it.number } })
        // Groups first leave R6 R7 (13), runs first B5 K5 (10): the lower pass, less 8 for two colours of a 5.
        val e = getHandEvaluation(listOf(r(5), b(5), k(5), r(6), r(7)), null)
        assertEquals(10 to -68, e.penalty to e.score)
        // Both greedy passes leave tiles over, yet the 15 tiles split exactly into melds: a finishing hand.
        val hand = listOf(r(3), r(4), r(5), b(5), k(5), y(5), y(6), y(7), y(8), k(9), k(10), k(11), b(11), b(12), b(13))
        assertTrue(canPartitionIntoValidMelds(hand, null))
        assertEquals(-1000, getHandEvaluation(hand, null).score)
        assertFalse(canPartitionIntoValidMelds(hand.drop(1), null))
        // Three red 5s give one pair, two false jokers one, the okey pairs a leftover.
        assertEquals(3, countPairs(listOf(r(5), r(5), r(5), fj, fj.copy(id = 99), ok(), y(1)), null))
        val seven = pairs(r(1), r(3), b(5), k(7), y(9), r(11), b(13))
        assertTrue(isSevenPairs(seven, null))
        assertFalse(isSevenPairs(seven.dropLast(1), null))
        val p = evaluatePairsHand(listOf(r(5), r(5), b(2), b(2), k(9), ok()), null)
        assertEquals(listOf(3, 0, -60), listOf(p.melds.size, p.penalty, p.score))
    }

    @Test fun scores() {
        assertEquals(listOf(20, 20, 30, 40, 50), listOf(null, y(1), b(1), r(1), k(1)).map { gostergePuani(it) })
        assertEquals(400, calculateDonneCeza(HandEvaluation(0, 0, emptyList(), emptyList()), r(3)))
        val rack = listOf(r(1), r(2), r(3), null, k(9), b(9))
        assertEquals(54, calculateUnperedSum(rack, b(4)))
        assertEquals(18, calculateUnperedSum(rack, null))
        // Five pairs: the single K1 counts twice, times yellow's 2.
        assertEquals(4, calculateUnperedSum(pairs(r(5), r(6), r(7), r(8), r(9)) + k(1), y(2)))
    }

    @Test fun botDecisions() {
        val okey = ok(); val k9 = k(9); val b13 = b(13); val y4 = y(4)
        val hand = listOf(r(1), r(2), r(3), okey, k9, y4, b13)
        assertEquals(b13, selectBestDiscard(hand, null))
        assertEquals(k9, selectBestDiscard(hand, null, pickedTileId = b13.id))
        assertEquals(k9, selectBestDiscard(listOf(okey, k9), null))
        assertEquals(okey, selectBestDiscard(listOf(okey), null))
        val small = listOf(r(1), r(2), k9, y4)
        assertTrue(doesTileHelp(small, r(3), null) && doesTileHelp(small, ok(), null))
        assertFalse(doesTileHelp(small, b(11), null))
        val run = listOf(r(1), r(2), r(3), r(4)); val group = listOf(b(7), y(7), k(7)); val y9 = y(9); val b2 = b(2)
        assertEquals(run + null + group + null + y9 + b2 + List(21) { null },
            botHandToDisplaySlots(listOf(y9) + run + group + b2, null))
    }

    @Test fun runsWrapAfterThirteenWithAOneOnlyAtAnEnd() {
        assertTrue(valid(r(12), r(13), r(1)) && valid(r(1), r(13), r(12), r(11)) && valid(r(12), ok(), r(1)))
        assertTrue(valid(r(1), r(2), r(3)) && valid(r(3), r(2), r(1)))
        assertFalse(valid(r(13), r(1), r(2)) || valid(r(13), ok(), r(2)) || valid(ok(), r(1), r(2)))
        assertEquals(-1000, getHandEvaluation(listOf(r(1), r(12), r(13)), null).score)
        // A full 1..13 run must not take its own 1 a second time to wrap.
        val melded = getHandEvaluation((1..13).map { r(it) } + k(5), null).melds.flatten()
        assertEquals(melded.size, melded.distinct().size)
    }

    @Test fun okeysAreWildButAGroupStopsAtFour() {
        assertTrue(valid(ok(), ok(), ok()) && valid(r(5), r(6), ok(), r(8), ok()))
        assertFalse(valid(ok(), ok()) || valid(r(5), b(5), k(5), y(5), ok()))
        assertTrue(canPartitionIntoValidMelds(listOf(r(5), b(5), k(5), ok(), ok(), ok()), null))
    }

    @Test fun pairsLayoutFromFivePairs() {
        val seven = getHandEvaluation(pairs(r(1), r(3), b(5), k(7), y(9), r(11), b(13)), null)
        assertEquals(listOf(-1000, 0, 7), listOf(seven.score, seven.penalty, seven.melds.size))
        // Six pairs: the pairs layout always, though the runs score lower.
        val six = getHandEvaluation(pairs(r(1), r(2), r(3), b(4), b(5), b(6)) + k(9) + y(12), null)
        assertEquals(listOf(-99, 21, 6), listOf(six.score, six.penalty, six.melds.size))
        // Five pairs: kept only when lower, so three runs stay here...
        val runs = getHandEvaluation(pairs(r(1), r(2), r(3), b(4), b(5)) + b(6) + k(8) + k(9) + y(12), null)
        assertEquals(listOf(-211, 38, 3), listOf(runs.score, runs.penalty, runs.melds.size))
        // ...and the pairs win where no meld forms.
        val loose = getHandEvaluation(pairs(r(1), r(3), b(5), k(7), y(9)) + k(2) + y(4) + b(11) + r(13), null)
        assertEquals(listOf(-70, 30, 5), listOf(loose.score, loose.penalty, loose.melds.size))
    }
}
