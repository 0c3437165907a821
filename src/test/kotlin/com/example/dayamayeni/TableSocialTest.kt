/*
 * Checks the table's social features against the fake Firebase services: kick votes sent through
 * the gameAction function, and chat lines, drinks and drink announcements read back through their
 * database listeners. Timed removals are measured on runTest's virtual clock, so each test can
 * step to just before and just after an expiry. Every instance uses its own room name and plays
 * from seat 2, and the recorded function calls are reset before each test.
 */
package com.example.dayamayeni

import androidx.compose.runtime.mutableStateOf
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TableSocialTest {
    private val db = FirebaseDatabase.getInstance()
    /**
     * A room name unique to this instance keeps its database paths apart from those of other
     * tests.
     */
    private val room = "social-${System.nanoTime()}"
    /**
     * The player's own seat, sent as playerIndex and used as the origin for relative seat
     * positions.
     */
    private val seat = mutableStateOf(2)

    @Before fun reset() = FirebaseFunctions.reset()

    @Test fun kickVoteReachesTheServerAndComesBackInTheState() = runTest {
        val fn = FirebaseFunctions.getInstance("europe-west1")
        // The action is built with the target seat 3 and then invoked.
        InitKickVoteAction(3, fn, room, seat)()
        castKickVote(true, fn, room, seat)
        // Both calls carry the room, the action name, the caller's seat as playerIndex and the
        // action's own data.
        assertEquals(listOf(
            mapOf("roomId" to room, "action" to "INIT_KICK_VOTE", "playerIndex" to 2, "data" to mapOf("targetIndex" to 3)),
            mapOf("roomId" to room, "action" to "CAST_KICK_VOTE", "playerIndex" to 2, "data" to mapOf("vote" to true))
        ), FirebaseFunctions.calls.map { it.data })
        // A refused vote is only logged.
        FirebaseFunctions.setHandler("gameAction") {
            throw FirebaseFunctionsException("Oylama yok", FirebaseFunctionsException.Code.FAILED_PRECONDITION)
        }
        // castKickVote does not throw when the server refuses, while callKickAction reports the
        // refusal as false.
        castKickVote(false, fn, room, seat)
        assertFalse(callKickAction(fn, room, seat, "CAST_KICK_VOTE", mapOf("vote" to false)))

        val vote = KickVoteState(3, "u1", mapOf("u1" to true, "u2" to false), 1_700_000_000_000L)
        val stateRef = db.getReference("tables/$room/game/state")
        // The vote is written in its map form and must read back equal, so toFirestoreMap and
        // toMPGameState round-trip kickVote.
        stateRef.setValue(MPGameState(kickVote = vote).toFirestoreMap())
        @Suppress("UNCHECKED_CAST")
        assertEquals(vote, (stateRef.get().await().value as Map<String, Any?>).toMPGameState().kickVote)
    }

    @Test fun chatShowsAtTheSeatForFiveSeconds() = runTest {
        val shown = mutableStateOf<Map<Int, String>>(emptyMap())
        val chatRef = db.getReference("tables").child(room).child("chat")
        chatRef.addValueEventListener(ChatMessagesListener(shown))
        // A chat entry whose key is not a seat number is ignored by the listener.
        chatRef.child("note").setValue("not a seat")
        launch { sendChatMessage(db, room, "Selam", seat) }
        runCurrent()
        assertEquals(mapOf(2 to "Selam"), shown.value)
        // The line is still shown at 4 999 ms and gone at 5 001 ms.
        advanceTimeBy(4_999)
        assertEquals(mapOf(2 to "Selam"), shown.value)
        advanceTimeBy(2)
        assertEquals(emptyMap<Int, String>(), shown.value)
    }

    @Test fun drinksStayThreeMinutesOnSeatsRelativeToThePlayer() = runTest {
        val drinksRef = db.getReference("tables/$room/drinks")
        val active = mutableStateOf<Map<Int, DrinkType>>(emptyMap())
        drinksRef.addValueEventListener(DrinksListener(seat, active))
        val teaJobs = mutableMapOf<Int, Job>()
        val coffeeJobs = mutableMapOf<Int, Job?>()
        // With the player at seat 2, the tea for seat 3 shows at position 1 and the coffee for
        // seat 0 at position 2, counting seats on from the player.
        teaJobs[1] = launch { scheduleTeaDrink(drinksRef, 3, teaJobs, 1) }
        coffeeJobs[2] = launch { drinkCoffeeTimer(drinksRef, 0, coffeeJobs, 2) }
        runCurrent()
        assertEquals(mapOf(1 to DrinkType.TEA, 2 to DrinkType.COFFEE), active.value)
        // Both drinks stay until 180 000 ms; each timer then removes its drink and its own job
        // entry.
        advanceTimeBy(179_999)
        assertEquals(2, active.value.size)
        advanceTimeBy(2)
        assertEquals(emptyMap<Int, DrinkType>(), active.value)
        assertTrue(teaJobs.isEmpty() && coffeeJobs.isEmpty())
    }

    @Test fun aNewerDrinkAnnouncementShowsForThreeSeconds() = runTest {
        val banner = mutableStateOf<String?>(null)
        val lastTs = Ref.LongRef()
        val ref = db.getReference("tables/$room/game/drinkAnnounce")
        ref.addValueEventListener(DrinkAnnounceListener(lastTs, this, banner))
        postDrinkAnnounce(db, room, "Ali çay ısmarladı")
        assertEquals("Ali çay ısmarladı", banner.value)
        advanceTimeBy(2_000)
        // Lets the real clock move on, so the second announcement's stamp is newer than the first
        // one's.
        Thread.sleep(2)
        announceDrink(db, room, "Can kahve ısmarladı")
        advanceTimeBy(1_001) // the first one's timer leaves the newer text alone
        assertEquals("Can kahve ısmarladı", banner.value)
        // The second banner clears 3 000 ms after it appeared.
        advanceTimeBy(2_000)
        assertNull(banner.value)
        // A stamp that is not newer is not shown again.
        ref.setValue(mapOf("text" to "eski", "ts" to lastTs.element))
        assertNull(banner.value)
    }
}
