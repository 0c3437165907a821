/*
 * Drives the matchmaking classes directly against one database node per test tier.
 * MatchmakingListener turns the queue node into the slot and slot-state lists, and
 * MatchTransactionHandler takes the tier's _activeRoom lock. The disposables remove listeners and
 * clean up entries. The tier id includes System.nanoTime, so each test instance starts from an
 * empty queue. runTest's virtual clock drives the settle delay, and advanceTimeBy decides when a
 * slot moves from SETTLING to SETTLED.
 */
package com.example.dayamayeni

import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MatchmakingTest {
    private val db = FirebaseDatabase.getInstance()
    private val me = UserProfile(name = "Ben", uid = "me")
    private val tier = CoinTier("tier-${System.nanoTime()}", "Bronz", "🥉", 100, 500, Color.Yellow)
    private val tierRef = db.getReference("matchqueue").child(tier.id)
    private val lock = tierRef.child("_activeRoom")
    /**
     * Slot 0 already holds the local player, and the other three are free; all four states start
     * as SPINNING.
     */
    private val slots = mutableStateOf<List<MatchSlot?>>(
        listOf(MatchSlot("me", "Ben", null, null, true, false, 0, 0L), null, null, null))
    private val states = mutableStateOf(List(4) { SlotState.SPINNING })

    private fun entry(uid: String, name: String? = null) = mapOf("uid" to uid, "name" to name)
    private suspend fun value(ref: DatabaseReference) = ref.get().await().value

    @Test fun queuedPlayersFillTheFreeSlots() = runTest {
        // A queue written as a list comes back list-shaped (keys 0..n), later entries keyed by uid.
        tierRef.setValue(listOf(entry("me", "Ben"), entry("a", "Ayşe")))
        tierRef.addValueEventListener(MatchmakingListener(me, this, slots, states))
        // Entry 0 is the local player, who already holds slot 0, so only a takes a free slot, the
        // first one.
        assertEquals(listOf("me", "a", null, null), slots.value.map { it?.uid })
        assertEquals(SlotState.SETTLING, states.value[1])
        // 601 ms of virtual time is enough for slot 1 to settle.
        advanceTimeBy(601)
        assertEquals(SlotState.SETTLED, states.value[1])
        tierRef.updateChildren(mapOf("b" to entry("b"), "c" to entry("c", "Can"), "d" to entry("d", "Deniz")))
        // Three entries arrive but only two slots are free. b, which has no name, shows as
        // "Oyuncu", c fills slot 3 and d is left out. Slot 0 stays SPINNING because it is the
        // local player.
        assertEquals(listOf("Ben", "Ayşe", "Oyuncu", "Can"), slots.value.map { it?.name })
        assertEquals(listOf(SlotState.SPINNING, SlotState.SETTLED, SlotState.SETTLING, SlotState.SETTLING), states.value)
        advanceTimeBy(601)
        assertEquals(SlotState.SETTLED, states.value[3])
    }

    @Test fun theRoomLockIsTakenUnlessAnotherHoldsAFreshOne() = runTest {
        // The handler resumes the continuation with the commit flag and the snapshot, and first
        // keeps only the flag.
        suspend fun take(): Boolean = suspendCancellableCoroutine<Pair<Boolean, DataSnapshot?>> { cont ->
            lock.runTransaction(MatchTransactionHandler(me, cont))
        }.first
        val now = System.currentTimeMillis()
        assertTrue(take())
        // A lock taken by this player reads creating_ followed by the uid and "::" and a
        // millisecond timestamp.
        assertTrue((value(lock) as String).startsWith("creating_me::"))
        // A lock held by another player and taken 10 s ago counts as fresh, so take fails and the
        // value is untouched.
        lock.setValue("creating_other::${now - 10_000}")
        assertFalse(take())
        assertEquals("creating_other::${now - 10_000}", value(lock))
        // A 121 s old lock and one with no timestamp both count as stale and are overwritten.
        for (stale in listOf("creating_other::${now - 121_000}", "creating_other")) {
            lock.setValue(stale)
            assertTrue(take())
            assertTrue((value(lock) as String).startsWith("creating_me::"))
        }
    }

    @Test fun leavingTheQueueDetachesAndFreesOnlyItsOwnLock() = runTest {
        val listener = MatchmakingListener(me, this, slots, states)
        tierRef.addValueEventListener(listener)
        val queueRef = tierRef.child("me")
        queueRef.setValue(entry("me", "Ben"))
        lock.setValue("creating_me::${System.currentTimeMillis()}")
        MatchmakingDisposable(tierRef, listener, queueRef, db, tier, me).dispose()
        // Dispose removes the player's own queue entry and the lock, which carried its uid.
        assertEquals(null to null, value(queueRef) to value(lock))
        tierRef.child("x").setValue(entry("x"))
        // The listener was detached, so a new entry x no longer reaches the slots.
        assertEquals(listOf("me", null, null, null), slots.value.map { it?.uid })
        // This uid shares the prefix creating_me but belongs to someone else. The lock is expected
        // to survive, so ownership must match on the whole uid.
        lock.setValue("creating_mehmet::1")
        MatchmakingDisposable(tierRef, listener, queueRef, db, tier, me).dispose()
        assertEquals("creating_mehmet::1", value(lock))
    }

    @Test fun aCoinWinnerIsCreditedAndTheRoomListenersAllDetach() = runTest {
        val room = "coin-${System.nanoTime()}"
        val resultRef = db.getReference("tables/$room/coinResult")
        // Maps the bot in seat 2 to "left", so a win by that bot is credited to the player who
        // left.
        db.getReference("tables/$room/game/state/leftPlayerOriginalUids").setValue(mapOf("bot_left_2" to "left"))
        val credited = mutableMapOf<String, MutableList<Long>>()
        val shown = mutableMapOf<String, () -> Pair<Long, Boolean>>()
        // Each uid gets its own listener, credit list, amount state and overlay flag.
        for (uid in listOf("winner", "left", "loser")) {
            val amount = mutableLongStateOf(0L)
            val overlay = mutableStateOf(false)
            val got = credited.getOrPut(uid) { mutableListOf() }
            shown[uid] = { amount.longValue to overlay.value }
            resultRef.addValueEventListener(
                CoinResultListener(UserProfile(name = uid, uid = uid), this, db, room, amount, overlay) { got += it })
        }
        // This credits tier.winnerEarns, which the later assertion expects to be 400.
        resultRef.setValue(mapOf("winnerUids" to listOf("winner"), "winnerEarns" to tier.winnerEarns))
        resultRef.setValue(mapOf("winnerUids" to listOf("bot_left_2"), "winnerEarns" to 800L))
        // Lets the coroutines the listeners launched on the test scope run before the credits are
        // checked.
        runCurrent()
        // Each result credits only its own winner, and the loser's list stays empty.
        assertEquals(mapOf("winner" to listOf(400L), "left" to listOf(800L), "loser" to emptyList()), credited)
        // The amount shown and the overlay match each credit, and the loser's overlay stays off.
        assertEquals(listOf(400L to true, 800L to true, 0L to false), shown.values.map { it() })

        val heard = IntArray(6)
        // The empty path is the room's root node itself.
        val refs = listOf("game/drinkAnnounce", "coinResult", "", "game/state", "chat", "drinks")
            .map { db.getReference("tables/$room/$it") }
        val ls = List(6) { i ->
            object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) { heard[i]++ }
                override fun onCancelled(error: DatabaseError) {}
            }
        }
        refs.zip(ls).forEach { (r, l) -> r.addValueEventListener(l) }
        RtdbListenersDisposable(room, refs[0], ls[0], refs[1], ls[1], refs[2], ls[2], refs[3], ls[3],
            refs[4], ls[4], refs[5], ls[5]).dispose()
        refs.forEach { it.child("x").setValue(1) }
        // Each count is 1, from the callback on attach. None of the writes after dispose reached a
        // listener.
        assertEquals(List(6) { 1 }, heard.toList())
    }
}
