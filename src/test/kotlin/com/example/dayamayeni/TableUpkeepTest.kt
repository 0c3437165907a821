package com.example.dayamayeni

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.example.dayamayeni.Tables.player

@RunWith(RobolectricTestRunner::class)
class TableUpkeepTest {
    private val db = Tables.db
    private val old = System.currentTimeMillis() - 60_000

    private fun upkeep(id: String): GameTable {
        Tables.ref(id).runTransaction(HostTransactionHandler())
        return Tables.read(id)
    }

    @Test
    fun theHostListenerFollowsTheTableAsItIsKeptAlive() {
        val id = "k_alive"
        Tables.put(id, "waiting", "h", player("b", 0, bot = true), player("u", 1, seen = old),
            player("v", 2, seen = old), player("h", 3, seen = old))
        val host = mutableStateOf("?")
        val data = mutableStateOf<GameTable?>(null)
        val listener = Tables.ref(id).addValueEventListener(TableHostListener(host, data))
        assertEquals(listOf("b", "u", "v", "h"), data.value!!.getSeats().map { it?.uid })
        // The host was not seen for a minute: the lowest-seated human takes over, not the bot.
        Tables.ref(id).runTransaction(HostTransactionHandler())
        assertEquals("u", host.value)
        assertEquals("Nu", data.value!!.hostName)
        Tables.ref(id).child("players").runTransaction(MarkPlayerSeenHandler(Tables.user("u")))
        Tables.ref(id).child("players").runTransaction(LastSeenTransaction(Tables.user("v")))
        runBlocking { removeBotPlayers(db, id) }
        val seen = data.value!!.players.associate { it.uid to it.lastSeen }
        assertEquals(setOf("u", "v", "h"), seen.keys)
        assertTrue(seen["u"]!! > old && seen["v"]!! > old)
        assertEquals(old, seen["h"])
        Tables.ref(id).removeValue()
        assertNull(data.value)
        assertEquals("", host.value)
        Tables.ref(id).removeEventListener(listener)
    }

    @Test
    fun aFreshHostIsKeptAndAStaleOneHandedOnInListOrMapShapedPlayers() {
        // A host seen 39 s ago is kept even above a lower-seated human; 41 s ago is stale, and a
        // stale host in the lowest seat is not its own successor.
        val now = System.currentTimeMillis()
        Tables.put("k_39", "waiting", "h", player("u", 0), player("h", 1, seen = now - 39_000))
        val fresh = Tables.read("k_39")
        assertEquals(fresh, upkeep("k_39"))
        Tables.put("k_41", "waiting", "h", player("u", 1), player("h", 0, seen = now - 41_000))
        assertEquals("u", upkeep("k_41").hostUid)
        // Host gone, players read back as a list with a hole (seats 0 and 2).
        Tables.put("k_gone", "waiting", "h", player("b", 0, bot = true), player("u", 2))
        assertEquals("u", upkeep("k_gone").hostUid)
        // Host gone, players read back as a map (one player at seat 3).
        Tables.put("k_map", "playing", "h", player("w", 3))
        assertEquals(listOf("w", "Nw"), upkeep("k_map").let { listOf(it.hostUid, it.hostName) })
    }

    @Test
    fun aTableWithNoHumanIsEmptiedUnlessItIsPlaying() {
        Tables.put("k_bots", "waiting", "h", player("b", 0, bot = true))
        Tables.ref("k_bots").child("game").setValue(mapOf("round" to 1))
        assertEquals("empty", upkeep("k_bots").state)
        assertFalse(Tables.ref("k_bots").child("game").get().getResult().exists())
        Tables.put("k_play", "playing", "h", player("b", 0, bot = true))
        Tables.ref("k_play").child("game").setValue(mapOf("round" to 1))
        assertEquals("playing", upkeep("k_play").state)
        assertTrue(Tables.ref("k_play").child("game").get().getResult().exists())
    }

    @Test
    fun seenStampsFindThePlayerInListOrMapShapedPlayers() {
        // Seats 0 and 2: a list with a hole. A player the server had marked as a bot is human again.
        Tables.put("k_seen", "playing", "a", player("a", 0, seen = old), player("me", 2, bot = true, seen = old))
        val players = Tables.ref("k_seen").child("players")
        players.runTransaction(MarkPlayerSeenHandler(Tables.user("me")))
        val me = Tables.read("k_seen").getSeats()[2]!!
        assertTrue(me.lastSeen > old)
        assertFalse(me.isBot)
        assertEquals(old, Tables.read("k_seen").getSeats()[0]!!.lastSeen)
        // Someone not at the table: nothing is written.
        val before = Tables.read("k_seen")
        players.runTransaction(MarkPlayerSeenHandler(Tables.user("zz")))
        players.runTransaction(LastSeenTransaction(Tables.user("zz")))
        assertEquals(before, Tables.read("k_seen"))
        // One player at seat 3: a map.
        Tables.put("k_seen3", "waiting", "v", player("v", 3, seen = old))
        Tables.ref("k_seen3").child("players").runTransaction(LastSeenTransaction(Tables.user("v")))
        assertTrue(Tables.read("k_seen3").getSeats()[3]!!.lastSeen > old)
    }
}
