/*
 * Tests the salon's table code against the in-memory Realtime Database: creating the fixed tables,
 * publishing them, tapping a seat, hosting an empty table and joining a seat. The Tables helper
 * writes table records in the shape the salon stores and reads them back synchronously. Each test
 * seeds a table under its own id, runs one action, then compares seats, state, toasts and the list
 * of tables entered.
 */
package com.example.dayamayeni

import androidx.compose.runtime.mutableStateOf
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Salon tables in the in-memory Realtime Database, written and read as the salon does. */
internal object Tables {
    /**
     * A getter, so each use asks FirebaseDatabase for its default instance.
     */
    val db: FirebaseDatabase get() = FirebaseDatabase.getInstance()
    fun ref(id: String) = db.getReference("tables").child(id)
    /**
     * The name is built from the uid, so a host name can be checked as "N" followed by the uid.
     */
    fun user(uid: String) = UserProfile(name = "N$uid", uid = uid)
    /**
     * lastSeen defaults to the current time unless a test passes another value.
     */
    fun player(uid: String, seat: Int, bot: Boolean = false, seen: Long = System.currentTimeMillis()) =
        TablePlayer(uid = uid, name = "N$uid", seatIndex = seat, isBot = bot, lastSeen = seen)

    /** A table with its players keyed by seat, as TableActions stores them. */
    fun put(id: String, state: String, host: String, vararg players: TablePlayer) {
        ref(id).setValue(mapOf("state" to state, "hostUid" to host, "settings" to TableSettings().toMap(),
            "players" to players.associate { it.seatIndex.toString() to it.toMap() }))
    }

    /**
     * getResult reads the task directly, which relies on the read having already completed; on an
     * unfinished task it throws.
     */
    fun read(id: String): GameTable = ref(id).get().getResult().toGameTable()
    /**
     * Gives one uid per seat in seat order, with null for an empty seat.
     */
    fun seats(id: String) = read(id).getSeats().map { it?.uid }

    /** Runs [block] while every write under the table throws, as a refused write does. */
    fun <T> withFailingWrites(id: String, block: () -> T): T {
        val boom = object : ValueEventListener {
            var armed = false
            // The first onDataChange is the snapshot delivered on registration, so it only arms
            // the listener; every later change throws.
            override fun onDataChange(snapshot: DataSnapshot) { if (armed) throw IllegalStateException("boom"); armed = true }
            override fun onCancelled(error: DatabaseError) {}
        }
        ref(id).addValueEventListener(boom)
        // The finally block removes the listener even when block throws, so later writes to the
        // table are not affected.
        try { return block() } finally { ref(id).removeEventListener(boom) }
    }
}

@RunWith(RobolectricTestRunner::class)
class SalonTablesTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val db = Tables.db
    private val me = Tables.user("me")
    /**
     * Table ids passed to the enter callback, in call order.
     */
    private val entered = mutableListOf<String>()

    @Test
    fun ensureTablesCreatesTheFixedTablesAndTablesUpdaterPublishesThem() {
        db.getReference("tables").removeValue()
        // The test starts from no tables, with table_003 already waiting and seat 2 taken.
        Tables.put("table_003", "waiting", "u1", Tables.player("u1", 2))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // ensureTables suspends, so runBlocking waits for it to finish.
        runBlocking { activity.ensureTables() }
        val published = mutableStateOf<List<GameTable>>(emptyList())
        TablesUpdater(published).update(db.getReference("tables").get().getResult().children.map { it.toGameTable() })
        val tables = published.value
        // Ten tables, table_001 to table_010, in order.
        assertEquals((1..10).map { "table_%03d".format(it) }, tables.map { it.id })
        assertEquals(GameTable(id = "table_007"), tables[6])
        assertEquals("waiting", tables[2].state)
        // table_003 keeps its state and its player, so an existing table is not overwritten.
        assertEquals(listOf(null, null, "u1", null), tables[2].getSeats().map { it?.uid })
    }

    private fun tap(id: String, seat: Int, pending: androidx.compose.runtime.MutableState<Pair<String, Int>?>) =
        SeatClickHandler(Tables.read(id), { entered += it }, ctx, CoroutineScope(Dispatchers.Unconfined), me, pending, db)(seat)

    @Test
    fun tappingASeatEntersRefusesStoresTheCreateOrJoins() {
        val pending = mutableStateOf<Pair<String, Int>?>(null)
        Tables.put("s_seated", "playing", "x", Tables.player("me", 1))
        // The player already sits at seat 1, so tapping another seat just enters the table.
        tap("s_seated", 3, pending)
        Tables.put("s_playing", "playing", "x", Tables.player("x", 0))
        tap("s_playing", 2, pending)
        assertEquals(ctx.getString(R.string.salon_game_ongoing_cant_sit), ShadowToast.getTextOfLatestToast())
        Tables.ref("s_empty").setValue(mapOf("state" to "empty"))
        tap("s_empty", 2, pending)
        // An empty table is not joined: the tap stores the table and seat in pending.
        assertEquals("s_empty" to 2, pending.value)
        Tables.put("s_wait", "waiting", "x", Tables.player("x", 0))
        tap("s_wait", 2, pending)
        // A waiting table takes the player at the tapped seat.
        assertEquals(listOf("x", null, "me", null), Tables.seats("s_wait"))
        assertEquals(listOf("s_seated", "s_wait"), entered)
    }

    @Test
    fun hostTableEntryHostsAnEmptyTableWithTheChosenSettings() = runBlocking {
        // An emptied table may still list bots: they give way to the host.
        Tables.put("s_host", "empty", "", Tables.player("bot_1", 2, bot = true))
        HostTableEntry(db, me, "s_host", 1, 9, 30, false, { entered += it }, ctx).enter()
        val t = Tables.read("s_host")
        assertEquals(listOf("waiting", "me", "Nme"), listOf(t.state, t.hostUid, t.hostName))
        assertEquals(TableSettings(9, 30, false), t.settings)
        // The bot at seat 2 is gone, and the host sits at seat 1 with settings 9, 30 and false.
        assertEquals(listOf(null, "me", null, null), Tables.seats("s_host"))
        assertEquals(listOf("s_host"), entered)
    }

    @Test
    fun aTakenSeatOrANonEmptyTableIsRefusedInBothPlayersShapes() = runBlocking {
        // Seats 0 and 2 read back as a list with a hole; seat 3 alone as a map.
        Tables.put("s_list", "waiting", "a", Tables.player("a", 0), Tables.player("b", 2))
        JoinSeatAction(db, me, Tables.read("s_list"), 2, { entered += it }, ctx).enter()
        // Seat 2 is taken, so the join is refused with a toast and nothing is entered.
        assertEquals("Koltuk doldu!", ShadowToast.getTextOfLatestToast())
        assertTrue(joinTableAtSeat(db, me, "s_list", 1))
        // Seat 1 is free, so joinTableAtSeat returns true.
        assertEquals(listOf("a", "me", "b", null), Tables.seats("s_list"))
        Tables.put("s_map", "waiting", "c", Tables.player("c", 3))
        // Seat 3 is taken, so the join returns false; seat 0 is free on the next line.
        assertFalse(joinTableAtSeat(db, Tables.user("z"), "s_map", 3))
        assertTrue(joinTableAtSeat(db, Tables.user("z"), "s_map", 0))
        assertEquals(listOf("z", null, null, "c"), Tables.seats("s_map"))
        val before = Tables.read("s_map")
        HostTableEntry(db, me, "s_map", 1, 5, 20, true, { entered += it }, ctx).enter()
        assertEquals(ctx.getString(R.string.salon_table_not_empty), ShadowToast.getTextOfLatestToast())
        // Hosting a table that is not empty shows the refusal toast and leaves the record exactly
        // as it was.
        assertEquals(before, Tables.read("s_map"))
        assertTrue(entered.isEmpty())
    }
}
