/*
 * Runs the rack gesture handlers inside a small Rack composable and records wins, discards and
 * haptic types in lists. Each tile gets two pointer handlers: okeyRackDragHandler handles
 * single-tile drags to the indicator, discard area or another slot, and okeyRackGroupDragHandler
 * moves a meld picked by long press. The drag tests press a tile, move it by an offset in four
 * steps, then check which callback fired or how the hand list changed. The other tests check that
 * the deal drop overshoots its rest before settling, and that TapGestureHandler keeps taps from
 * the element below.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rack as the game screen lays it out: 60x80 px tiles, two rows of 16 from (0, 300). */
@RunWith(RobolectricTestRunner::class)
class RackGestureTest {
    @get:Rule val rule = createComposeRule()
    private val w = 60f
    private val h = 80f
    private val wins = mutableListOf<Int>()
    private val discards = mutableListOf<Int>()
    private val haptics = mutableListOf<HapticFeedbackType>()

    @Composable
    private fun Rack(hand: SnapshotStateList<OkeyTile?>) {
        // Collects every haptic type so the long press can be checked.
        val haptic = remember {
            object : HapticFeedback { override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) { haptics += hapticFeedbackType } }
        }
        val dragging = remember { mutableStateOf(false) }
        val turn = remember { mutableIntStateOf(0) }
        val grouped = remember { mutableStateOf(emptyList<Int>()) }
        val groupOffset = remember { mutableStateOf(Offset.Zero) }
        // Wraps a value as State, the form the handlers take their callbacks and offsets in.
        fun <T> s(v: T): State<T> = mutableStateOf(v)
        val onWin = s<(Int) -> Unit> { wins += it }
        val onDiscard = s<(Int) -> Unit> { discards += it }
        val onMove = s<(Int, Int) -> Unit> { from, to -> onMoveTileOnRack(hand, from, to) }
        val onMoveGroup = s<(List<Int>, Int) -> Unit> { from, to -> rearrangeGroup(hand, from, to) }
        val size = with(LocalDensity.current) { DpSize(w.toDp(), h.toDp()) }
        Box(Modifier.fillMaxSize()) {
            hand.forEachIndexed { i, tile ->
                if (tile != null) key(tile.id, i) {
                    val dragOffset = remember { mutableStateOf(Offset.Zero) }
                    // Slot i sits at column i % 16 and row i / 16. For example, slot 21 starts at
                    // (300, 380).
                    Box(Modifier.offset { IntOffset((i % 16 * w).toInt(), (300 + i / 16 * h).toInt()) }.size(size).testTag("t$i")
                        .pointerInput(tile.id, i) {
                            // The rack origin (0, 300) and the two target points (500, 100) and
                            // (800, 100) are what the first two drags aim at.
                            okeyRackDragHandler(haptic, dragging, turn, hand, w, h, tile, dragOffset, s(Offset(0f, 300f)),
                                s(Offset(500f, 100f)), s(Offset(800f, 100f)), onWin, onDiscard, onMove, grouped)
                        }
                        // Innermost, so once a long press has picked a meld the group drag takes the moves.
                        .pointerInput(tile.id, i) { okeyRackGroupDragHandler(i, hand, null, grouped, groupOffset, w, h, onMoveGroup) })
                }
            }
        }
    }

    private fun drag(slot: Int, by: Offset, longPress: Boolean = false) = rule.onNodeWithTag("t$slot").performTouchInput {
        down(center)
        // Holding for 1000 ms before moving turns the drag into a long press.
        if (longPress) advanceEventTime(1000)
        repeat(4) { moveBy(by / 4f) }
        up()
    }

    @Test fun dragsFinishDiscardMoveAndMoveMelds() {
        fun t(id: Int, n: Int, c: TileColor = TileColor.RED) = OkeyTile(id, n, c)
        val y5 = t(1, 5, TileColor.YELLOW)
        val hand = mutableStateListOf<OkeyTile?>(*arrayOfNulls(32)).apply {
            this[2] = y5; this[12] = t(2, 7, TileColor.BLUE)
            listOf(10, 11, 12, 13, 1).forEachIndexed { k, n -> this[13 + k] = t(3 + k, n) }
        }
        val meld = hand.subList(13, 16).toList()
        rule.setContent { Rack(hand) }
        // Slot 2's centre is (150, 340), so this drag ends at (560, 140).
        drag(2, Offset(410f, -200f))          // centre near the indicator's point (560, 140)
        drag(2, Offset(680f, -200f))          // raised onto the discard area (830, 140)
        // The centre ends at (330, 420): column 5 of row 1, which is slot 21.
        drag(2, Offset(180f, 80f))            // three columns right, one row down
        rule.waitForIdle()
        // The win and discard drags leave the tile in slot 2, so the third drag still moves it
        // from there.
        assertEquals(listOf(2), wins); assertEquals(listOf(2), discards)
        assertEquals(y5, hand[21]); assertEquals(null, hand[2])
        assertTrue(HapticFeedbackType.LongPress in haptics)
        // Slots 13..17 run R10..R1, but the long press takes only R10-R12 within the top row.
        drag(14, Offset(-610f, 0f), longPress = true)
        rule.waitForIdle()
        // Slot 14's centre moves from x 870 to 260, which is column 4. The middle tile of the meld
        // lands there, so the meld fills slots 3 to 5.
        assertEquals(meld, hand.subList(3, 6).toList())
        assertEquals(listOf(null, null, null), hand.subList(13, 16).toList())
        // The blue 7 at slot 12 and the tiles at 16 and 17 outside the meld stay where they were.
        assertEquals(listOf(7, 13, 1), listOf(12, 16, 17).map { hand[it]!!.number })
    }

    @Test fun dealDropSpringsPastRestAndSettles() {
        val y = Animatable(-100f)
        var peak = -100f
        // Frames are stepped by hand, so the value can be sampled after each one.
        rule.mainClock.autoAdvance = false
        rule.setContent { LaunchedEffect(Unit) { okeyRackDealDropYAnimation(y) } }
        repeat(60) { rule.mainClock.advanceTimeByFrame(); peak = maxOf(peak, y.value) }
        // A peak above 0 shows the spring overshot its rest, and after 60 frames it sits exactly
        // at 0.
        assertTrue(peak > 0f)
        assertEquals(0f, y.value)
    }

    @Test fun tapHandlerKeepsTapsFromWhatIsBelow() {
        var clicks = 0
        rule.setContent {
            Box(Modifier.size(100.dp).clickable { clicks++ }) {
                // The tagged child covers the whole clickable box and carries TapGestureHandler.
                Box(Modifier.fillMaxSize().testTag("scrim").pointerInput(Unit, TapGestureHandler))
            }
        }
        rule.onNodeWithTag("scrim", useUnmergedTree = true).performTouchInput { click() }
        rule.waitForIdle()
        // The tap on the child never reaches the parent's clickable.
        assertEquals(0, clicks)
    }
}
