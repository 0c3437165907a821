/*
 * Calls each online move helper with handlers set through FirebaseFunctions.setHandler, which
 * decide what a gameAction call returns or throws. FirebaseFunctions.calls records the name and
 * payload of every call. The first test checks each move's payload, its pending flag and its sound
 * on success. The second checks that a refused or failed call undoes the move's early local
 * change, shows the error and plays the wrong sound. Sound plays are counted through Robolectric's
 * SoundPool shadow.
 */
package com.example.dayamayeni

import android.media.SoundPool
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnlineMovesTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val sound = GameSoundManager(ctx)
    private val fn = FirebaseFunctions.getInstance("europe-west1")
    private val room = "moves-${System.nanoTime()}"
    private val pending = mutableStateOf(false)
    private val seat = mutableStateOf(2)
    private val msg = mutableStateOf<String?>(null)
    private val msg2 = mutableStateOf("")
    private val took = mutableStateOf(true)
    /**
     * A rack of 32 slots, all empty at the start.
     */
    private val hand = mutableStateListOf<OkeyTile?>().apply { repeat(32) { add(null) } }
    private val t3 = OkeyTile(3, 5, TileColor.RED)
    private val t7 = OkeyTile(7, 6, TileColor.RED)
    private val drawn = OkeyTile(40, 1, TileColor.BLUE)

    private fun plays(res: Int): Int {
        // soundPool is private, so it is read by reflection, and the shadow's playback record is
        // counted per resource.
        val f = GameSoundManager::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
        return shadowOf(f.get(sound) as SoundPool).getResourcePlaybacks(res).size
    }

    private fun sent(action: String, data: Map<String, Any?> = emptyMap()) =
        mapOf("roomId" to room, "action" to action, "playerIndex" to 2, "data" to data)

    /**
     * Clears the handlers and recorded calls left over from earlier tests.
     */
    @Before fun reset() = FirebaseFunctions.reset()

    @Test fun eachMoveSendsItsActionAndDataAndPlaysItsSound() = runTest {
        val pendingDuringCall = mutableListOf<Boolean>()
        // Records pending at call time. All seven are expected true, so each helper sets pending
        // before the call and clears it afterwards.
        FirebaseFunctions.setHandler("gameAction") { pendingDuringCall += pending.value; mapOf("ok" to true) }
        hand[0] = t3; hand[2] = t7; hand[5] = drawn
        multiplayerDrawFromDeck(5, hand, fn, room, ctx, sound, pending, seat, msg)
        multiplayerTakeFromDiscard(1, 6, hand, fn, room, ctx, sound, pending, seat, msg, took)
        hand[0] = null // the screen lifts the tile before the server answers
        multiplayerTileDiscard(t3, hand, 0, t3, sound, fn, room, ctx, pending, seat, msg)
        hand[0] = t3
        multiplayerWin(hand, t7, sound, fn, room, ctx, pending, seat, msg)
        startNextRound(fn, room, ctx, sound, pending, seat, msg2)
        runShowIndicatorAction(fn, room, ctx, sound, pending, seat, msg2)
        runTimeoutAction(sound, fn, room, ctx, pending, seat, msg2)

        // handLayout is the tile id in each slot, with -1 for an empty one: t3 (id 3) at 0, t7 (id
        // 7) at 2 and the drawn tile (id 40) at 5.
        val layout = List(32) { when (it) { 0 -> 3; 2 -> 7; 5 -> 40; else -> -1 } }
        assertEquals(listOf(
            sent("DRAW_DECK"), sent("TAKE_DISCARD", mapOf("fromPlayerIndex" to 1)),
            sent("DISCARD_TILE", mapOf("tileId" to 3)), sent("FINISH_HAND", mapOf("tileId" to 7, "handLayout" to layout)),
            sent("START_NEXT_ROUND"), sent("SHOW_INDICATOR"), sent("TIMEOUT_ACTION")
        ), FirebaseFunctions.calls.map { it.data })
        assertEquals(List(7) { "gameAction" }, FirebaseFunctions.calls.map { it.name })
        assertEquals(List(7) { true }, pendingDuringCall)
        assertFalse(pending.value || took.value)
        // On success the drawn tile placed at slot 5 before the call stays there.
        assertEquals(drawn, hand[5])
        assertEquals(2, plays(R.raw.sound_discard)) // discard and timeout
        assertEquals(1, plays(R.raw.sound_win))
        assertEquals(0, plays(R.raw.sound_wrong))
        assertEquals(null, msg.value)
    }

    @Test fun aRefusedMoveUndoesTheEarlyTileShowsTheMessageAndPlaysWrong() = runTest {
        FirebaseFunctions.setHandler("gameAction") {
            throw FirebaseFunctionsException("Sıra sizde değil", FirebaseFunctionsException.Code.FAILED_PRECONDITION)
        }
        // Returns the message and clears it, so each move's error is checked on its own.
        fun refused(): String? = msg.value.also { msg.value = null }
        hand[5] = drawn; hand[6] = t7; hand[9] = t3
        multiplayerDrawFromDeck(5, hand, fn, room, ctx, sound, pending, seat, msg)
        // The refused draw takes back the tile placed early at slot 5.
        assertEquals(null to "Sıra sizde değil", hand[5] to refused())
        multiplayerDrawFromDeck(-1, hand, fn, room, ctx, sound, pending, seat, msg)
        // Slot -1 names no rack slot, so nothing is removed and t3 at slot 9 is untouched.
        assertEquals(t3 to "Sıra sizde değil", hand[9] to refused())
        multiplayerTakeFromDiscard(1, 6, hand, fn, room, ctx, sound, pending, seat, msg, took)
        // The taken tile is removed from slot 6 and the took flag is reset to false.
        assertEquals(Triple(null, false, "Sıra sizde değil"), Triple(hand[6], took.value, refused()))
        hand[0] = null
        multiplayerTileDiscard(t3, hand, 0, t3, sound, fn, room, ctx, pending, seat, msg)
        // The discarded tile goes back to slot 0, where it was lifted from.
        assertEquals(t3 to "Sıra sizde değil", hand[0] to refused())
        multiplayerWin(hand, t3, sound, fn, room, ctx, pending, seat, msg)
        assertEquals("Sıra sizde değil", refused())
        runTimeoutAction(sound, fn, room, ctx, pending, seat, msg2)
        runShowIndicatorAction(fn, room, ctx, sound, pending, seat, msg2)
        // Timeout and show-indicator write into the same msg2, so only the last message is left to
        // check.
        assertEquals("Sıra sizde değil", msg2.value)
        // With no server the call fails as unreachable, and its message shows.
        FirebaseFunctions.reset()
        runTimeoutAction(sound, fn, room, ctx, pending, seat, msg2)
        assertEquals("UNAVAILABLE", msg2.value)
        // An error without a message shows the general error text.
        FirebaseFunctions.setHandler("gameAction") { throw IllegalStateException() }
        startNextRound(fn, room, ctx, sound, pending, seat, msg2)
        assertEquals(ctx.getString(R.string.warn_error), msg2.value)

        // Nine calls failed: two draws, take, discard, win, two timeouts, show-indicator and next
        // round. Each played the wrong sound once.
        assertEquals(9, plays(R.raw.sound_wrong))
        assertEquals(0, plays(R.raw.sound_discard) + plays(R.raw.sound_win))
        assertFalse(pending.value)
    }
}
