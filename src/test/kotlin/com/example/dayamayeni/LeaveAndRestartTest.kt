/*
 * Tests the table-leaving and restart flows through the Tables helper. Each test seeds a table
 * with Tables.put, runs the action under test, then reads the seats, host and state back. The
 * leave tests count the quit callback: it runs once per successful leave and not when the write
 * fails. The bot-leave test writes the game/state node by hand so the hand-off to a bot can be
 * checked. The restart tests read msg and modal after calling the restart helper, so each
 * assertion sees what the last restart wrote.
 */
package com.example.dayamayeni

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.example.dayamayeni.Tables.player
import com.example.dayamayeni.Tables.user
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LeaveAndRestartTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val db = Tables.db

    @Test
    fun leavingTakesThePlayerOffAndOnlyLeaveTableActionHandsTheTableOn() = runBlocking {
        val id = "l_leave"
        // Seats 0, 1 and 2 are taken and h is host; Tables.seats gives a four-entry list by seat
        // index with null for an empty seat.
        Tables.put(id, "waiting", "h", player("h", 0), player("u", 1), player("w", 2))
        var quits = 0
        // leaveTableAndQuit frees h's seat, but the host uid is expected to stay "h"; only
        // LeaveTableAction passes the host on.
        leaveTableAndQuit(db, user("h"), id) { quits++ }
        assertEquals(listOf(null, "u", "w", null), Tables.seats(id))
        assertEquals("h", Tables.read(id).hostUid)
        // Once h and u have gone, w is the only one seated, so LeaveTableAction hands the host to
        // w.
        LeaveTableAction(db, user("u"), id) { quits++ }()
        assertEquals(listOf(null, null, "w", null), Tables.seats(id))
        assertEquals("w", Tables.read(id).hostUid)
        LeaveTableAction(db, user("w"), id) { quits++ }()
        // The whole GameTable is compared, so any field other than state and host left on the
        // emptied table would fail the equality.
        assertEquals(GameTable(id = id, state = "empty", hostUid = "w", hostName = "Nw"), Tables.read(id))
        // Three successful leaves give three quit calls.
        assertEquals(3, quits)
    }

    @Test
    fun aFailedLeaveIsSwallowedOnlyByLeaveTableQuietly() {
        val id = "l_fail"
        Tables.put(id, "waiting", "h", player("h", 0), player("u", 1))
        // get() returns the activity without driving its lifecycle; the quiet leave is given it in
        // place of the db handle.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        var quit = false
        // Every write to this table fails inside the block. The quiet leave must return normally,
        // while leaveTableAndQuit rethrows as IllegalStateException before its quit callback is
        // reached.
        Tables.withFailingWrites(id) {
            runBlocking { leaveTableQuietly(activity, user("u"), id) }
            assertThrows(IllegalStateException::class.java) {
                runBlocking { leaveTableAndQuit(db, user("h"), id) { quit = true } }
            }
        }
        assertFalse(quit)
    }

    @Test
    fun botLeaveActionGivesTheSeatToABotAndPassesAnUndrawnTurn() = runBlocking {
        // The pairs are hasDrawn and the expected currentTurn. A player at seat 3 of four who has
        // not drawn passes the turn on to 0; one who has already drawn keeps turn 3.
        for ((drawn, turnAfter) in listOf(false to 0, true to 3)) {
            val id = "l_bot_$drawn"
            Tables.put(id, "playing", "h", player("h", 0), player("me", 3))
            Tables.ref(id).child("game/state").setValue(
                mapOf("playerUids" to listOf("h", "b1", "b2", "me"), "currentTurn" to 3, "hasDrawn" to drawn))
            var quit = false
            // The trailing () calls the action object after it is built.
            BotLeaveAction(db, id, user("me"), { quit = true }, mutableStateOf(3))()
            @Suppress("UNCHECKED_CAST")
            val gs = (Tables.ref(id).child("game/state").get().getResult().value as Map<String, Any?>).toMPGameState()
            // Only the leaver's entry changes, to bot_left_ followed by its seat index 3, so the
            // order of the other uids is kept.
            assertEquals(listOf("h", "b1", "b2", "bot_left_3"), gs.playerUids)
            assertEquals(turnAfter, gs.currentTurn)
            // The leaver's table seat is cleared whatever hasDrawn was, and h keeps seat 0.
            assertEquals(listOf("h", null, null, null), Tables.seats(id))
            assertTrue(quit)
        }
        // No game state: the hand-off is skipped, the player still leaves.
        Tables.put("l_bot_none", "playing", "h", player("h", 0), player("me", 3))
        BotLeaveAction(db, "l_bot_none", user("me"), {}, mutableStateOf(3))()
        assertEquals(listOf("h", null, null, null), Tables.seats("l_bot_none"))
    }

    @Test
    fun leftGameListenerShowsTheOutcomeAndRemovesTheNotice() {
        val notif = mutableStateOf("")
        val ref = db.getReference("leftGames/t5")
        // The returned listener is kept so it can be detached at the end. Otherwise it would stay
        // on leftGames/t5.
        val listener = ref.addValueEventListener(LeftGameListener(ctx, notif))
        // A positive pointsChange selects the win text with the amount, and a negative one the
        // lose text with its absolute value, so -5 shows 5. A missing pointsChange gives the draw
        // text, and status "ongoing" gives the ongoing text.
        val cases = listOf(
            mapOf("status" to "finished", "pointsChange" to 12) to ctx.getString(R.string.salon_abandoned_win, 12),
            mapOf("status" to "finished", "pointsChange" to -5) to ctx.getString(R.string.salon_abandoned_lose, 5),
            mapOf("status" to "finished") to ctx.getString(R.string.salon_abandoned_draw),
            mapOf("status" to "ongoing") to ctx.getString(R.string.salon_abandoned_ongoing))
        for ((node, text) in cases) {
            ref.setValue(node)
            assertEquals(text, notif.value)
            // After each handled status the listener deletes the node, so the next setValue writes
            // a fresh node.
            assertFalse(ref.get().getResult().exists())
        }
        // With an unknown status the notice still reads the ongoing text from the last case, and
        // the node is left in place.
        ref.setValue(mapOf("status" to "unknown"))
        assertEquals(ctx.getString(R.string.salon_abandoned_ongoing), notif.value)
        assertTrue(ref.get().getResult().exists())
        ref.removeEventListener(listener)
        ref.removeValue()
    }

    private val msg = mutableStateOf("")
    private val modal = mutableStateOf(true)
    /**
     * Every restart runs as host h. The int state 7 ends up as the first value of the table's
     * TableSettings.
     */
    private fun restart(id: String, gs: MPGameState) =
        runBlocking { doRestartGame(db, id, ctx, gs, user("h"), msg, mutableIntStateOf(7), modal) }

    @Test
    fun restartFillsTheEmptySeatsWithBotsAndThePendingRounds() {
        val id = "r_ok"
        // The player at seat 1 left during the game: a bot_left_ holds the seat in the game state.
        Tables.put(id, "waiting", "h", player("h", 0), player("x", 1), player("u", 2), player("bot_9", 3, bot = true))
        // The game state's bot_left_1 marks seat 1 as left, even though x still sits there in the
        // table.
        restart(id, MPGameState(turnDuration = 30, isGostergeli = false, playerUids = listOf("h", "bot_left_1", "u", "bot_9")))
        val t = Tables.read(id)
        assertEquals("", msg.value)
        assertFalse(modal.value)
        assertEquals("playing", t.state)
        assertTrue(t.startRequestedAt > 0)
        // The 7 comes from the int state, and 30 and false come from turnDuration and isGostergeli
        // of the passed game state.
        assertEquals(TableSettings(7, 30, false), t.settings)
        val seats = t.getSeats()
        assertEquals(listOf("h", "u"), listOf(seats[0]!!.uid, seats[2]!!.uid))
        // Seat 1, which x left, becomes a bot, and bot_9 stays a bot; h and u stay human.
        assertEquals(listOf(false, true, false, true), seats.map { it!!.isBot })
    }

    @Test
    fun restartNeedsTwoHumansAndReportsAFailedStart() {
        Tables.put("r_one", "finished", "h", player("h", 0), player("b", 1, bot = true), player("u", 2))
        // u at seat 2 is marked bot_left_2 and b is a bot, which leaves h as the only human. The
        // restart is refused, the state stays "finished" and the modal stays open.
        restart("r_one", MPGameState(playerUids = listOf("h", "b", "bot_left_2", "b3")))
        assertEquals(ctx.getString(R.string.mp_need_two_players), msg.value)
        assertEquals("finished", Tables.read("r_one").state)
        assertTrue(modal.value)
        Tables.put("r_fail", "finished", "h", player("h", 0), player("u", 2))
        Tables.withFailingWrites("r_fail") { restart("r_fail", MPGameState(playerUids = listOf("h", "b", "u", "b3"))) }
        // The failing write's message "boom" is formatted into the start-error text.
        assertEquals(ctx.getString(R.string.lobby_start_error, "boom"), msg.value)
    }
}
