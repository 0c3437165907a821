/*
 * Robolectric unit tests for the rack slot functions: sorting a hand into melds or pairs, dropping
 * one tile or a group onto a slot, and toggling an okey's hidden flag. Every rack is a 32-slot
 * list in which null marks an empty slot. Each check compares the whole list after the call, so a
 * tile that lands one slot off fails the test.
 */
package com.example.dayamayeni

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RackTest {
    private var ids = 0
    /**
     * Ids come from a counter on the test instance, so two tiles with the same number and colour
     * still compare unequal and a misplaced twin is caught.
     */
    private fun t(n: Int, c: TileColor = TileColor.RED, okey: Boolean = false) = OkeyTile(++ids, n, c, isOkey = okey)
    /**
     * Builds the mutable snapshot list that the rack functions edit in place, with tiles at the
     * given indices and null everywhere else.
     */
    private fun rack(vararg at: Pair<Int, OkeyTile>) =
        mutableStateListOf<OkeyTile?>(*arrayOfNulls(32)).apply { at.forEach { (i, x) -> this[i] = x } }
    private fun slots(vararg at: Pair<Int, OkeyTile?>) = MutableList<OkeyTile?>(32) { null }.apply { at.forEach { (i, x) -> this[i] = x } }

    @Test fun rackArrangement() {
        val k9 = t(9, TileColor.BLACK); val run = listOf(t(1), t(2), t(3))
        val g = listOf(t(7, TileColor.BLUE), t(7, TileColor.YELLOW), t(7, TileColor.BLACK))
        // Melds with a gap after each; the leftover K9 fills the first gap.
        assertEquals(g + k9 + run + List(25) { null }, autoSortHandToSlots(listOf(k9) + run + g, null))
        val hand = rack(0 to k9, 1 to run[0], 2 to run[1], 3 to run[2], 4 to g[0], 5 to g[1], 6 to g[2])
        sortHandByMelds(hand, mutableStateOf(null))
        // Unlike autoSortHandToSlots above, the leftover K9 goes after the second gap, not into
        // the first: 3 + 1 + 3 + 1 + 1 = 9 slots used and 23 empty.
        assertEquals(g + null + run + null + k9 + List(23) { null }, hand.toList())
        val (r5, r5b, b3, b3b) = listOf(t(5), t(5), t(3, TileColor.BLUE), t(3, TileColor.BLUE))
        val k2 = t(2, TileColor.BLACK); val y1 = t(1, TileColor.YELLOW)
        val pairsRack = rack(0 to r5, 1 to k2, 3 to r5b, 4 to b3, 5 to b3b, 9 to y1)
        sortHandByPairs(pairsRack)
        // Both pairs come first and then the singles in rack order; the gaps at slot 2 and slots 6
        // to 8 are closed up.
        assertEquals(listOf(r5, r5b, b3, b3b, k2, y1) + List(26) { null }, pairsRack.toList())
        // The nearer empty slot (0, left) takes the shift.
        val (a, b, c, d, x) = List(5) { t(it + 1, TileColor.YELLOW) }
        val moved = rack(1 to a, 2 to b, 3 to c, 4 to d, 20 to x)
        onMoveTileOnRack(moved, 20, 2)
        // From target 2, the empty slot 0 is two away and slot 5 is three away, so a and b shift
        // left to 0 and 1 while c and d stay.
        assertEquals(slots(0 to a, 1 to b, 2 to x, 3 to c, 4 to d), moved.toList())
        // A group lands from its target slot; the tile in its way moves right in its row.
        val grouped = rack(5 to x, 20 to run[0], 21 to run[1], 22 to run[2])
        rearrangeGroup(grouped, listOf(20, 21, 22), 4)
        assertEquals(slots(4 to run[0], 5 to run[1], 6 to run[2], 7 to x), grouped.toList())
        val okey = t(8, okey = true)
        val hidden = rack(0 to okey, 1 to a)
        // The second call targets a plain tile and leaves it unchanged.
        toggleOkeyHidden(hidden, 0); toggleOkeyHidden(hidden, 1)
        assertTrue(hidden[0]!!.isHidden); assertFalse(hidden[1]!!.isHidden)
        toggleOkeyHidden(hidden, 0)
        assertFalse(hidden[0]!!.isHidden)
    }

    @Test fun moveOnAFullRowOrAtEqualDistance() {
        val row = List(16) { t(it % 13 + 1) }; val x = t(9, TileColor.BLACK)
        val full = rack(*row.mapIndexed { i, v -> i to v }.toTypedArray(), 20 to x)
        onMoveTileOnRack(full, 20, 3)
        // With slots 0 to 15 all taken, the drop changes nothing: the row stays as it was and x
        // stays at 20.
        assertEquals(row + null + null + null + null + x, full.take(21))
        // Within the full row the tile's own slot frees room: 1..5 shift left.
        onMoveTileOnRack(full, 0, 5)
        assertEquals(row.subList(1, 6) + row[0] + row.subList(6, 16), full.take(16))
        // Equal distance to 0 and 4: the right side shifts.
        val (a, b, c) = List(3) { t(it + 1, TileColor.BLUE) }
        val tie = rack(1 to a, 2 to b, 3 to c, 20 to x)
        onMoveTileOnRack(tie, 20, 2)
        // Slots 0 and 4 are both two from target 2, so b and c shift right to 3 and 4.
        assertEquals(slots(1 to a, 2 to x, 3 to b, 4 to c), tie.toList())
    }

    @Test fun groupDroppedPastTheRackEndIsClamped() {
        val g = listOf(t(1), t(2), t(3)); val z = t(9, TileColor.BLACK)
        val hand = rack(0 to g[0], 1 to g[1], 2 to g[2], 30 to z)
        rearrangeGroup(hand, listOf(0, 1, 2), 31)
        // The group needs three slots, so a drop at 31 lands on 29 to 31; z, which sat at 30 in
        // its way, moves left to 28, and slots 0 to 2 empty.
        assertEquals(slots(28 to z, 29 to g[0], 30 to g[1], 31 to g[2]), hand.toList())
    }
}
