/*
 * Robolectric tests of bot selection and of the mappers between the models and Firebase data.
 * Values are written through FirebaseDatabase and FirebaseFirestore under t3 paths, then read back
 * with getResult at once. The tests check round trips, the defaults for absent or malformed
 * fields, the fields the writers leave out, and entries the readers drop.
 */
package com.example.dayamayeni

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BotAndModelTest {
    private val rtdb = FirebaseDatabase.getInstance()
    private val firestore = FirebaseFirestore.getInstance()

    @Test fun botProfiles() {
        val men = COIN_BOT_PROFILES.filter { it.gender == 'E' }.map { it.uid }.toSet()
        repeat(20) { // with every man excluded a woman still gets three different bots
            // With every 'E' profile excluded, a request for three for a 'K' player must still
            // give three distinct profiles, none of them excluded.
            val picked = randomBotsForMatch(men, 'K', 3)
            assertEquals(3, picked.map { it.uid }.distinct().size)
            assertTrue(picked.none { it.uid in men })
        }
        val lastTwo = COIN_BOT_PROFILES.takeLast(2)
        // With all but the last two profiles excluded, asking for three returns just those two.
        assertEquals(lastTwo.toSet(), randomBotsForMatch(COIN_BOT_PROFILES.dropLast(2).map { it.uid }.toSet(), 'K', 3).toSet())
        // A man meets women at 85% + 15% x 45/100, about 367 of 400; with no gender about 180.
        assertTrue((1..400).count { randomBotsForMatch(playerGender = 'E', count = 1)[0].gender == 'K' } > 320)
        assertTrue((1..400).count { randomBotsForMatch(count = 1)[0].gender == 'K' } < 260)
        assertEquals("Asli", botProfileByUid("coinbot_001")?.name)
        assertNull(botProfileByUid("coinbot_999"))
        // isCoinBot goes by the uid's form, not the profile list: coinbot_999 has no profile yet
        // counts, while user_coinbot_1 does not.
        assertTrue(isCoinBot("coinbot_999"))
        assertFalse(isCoinBot("user_coinbot_1"))
    }

    @Suppress("UNCHECKED_CAST")
    @Test fun modelMapping() {
        val tile = OkeyTile(7, 12, TileColor.BLUE, isOkey = true, isHidden = true)
        val fj = OkeyTile(8, 3, TileColor.BLACK, isFalseJoker = true)
        val tileRef = rtdb.getReference("t3/model/tile")
        tileRef.setValue(tile.toMap())
        // A tile survives the round trip through toMap and toOkeyTile, its flags included.
        assertEquals(tile, (tileRef.get().getResult().value as Map<String, Any?>).toOkeyTile())
        // An unknown color and missing numbers fall back to zero ids and YELLOW.
        assertEquals(OkeyTile(0, 0, TileColor.YELLOW), mapOf<String, Any?>("tileColor" to "PINK").toOkeyTile())
        // Five hands give only hand0 to hand3; the fifth is dropped.
        val hands = listOf(listOf(tile), emptyList(), emptyList(), emptyList(), listOf(fj)).toHandsMap()
        assertEquals(mapOf("hand0" to listOf(tile.toMap()), "hand1" to emptyList<Any>(), "hand2" to emptyList<Any>(), "hand3" to emptyList<Any>()), hands)
        // A single discard list still gives all four keys.
        assertEquals(listOf("discard0", "discard1", "discard2", "discard3"), listOf(listOf(fj)).toDiscardMap().keys.toList())

        // A state written and read back whole, but for the two fields toFirestoreMap leaves out.
        val four = List(4) { i -> if (i == 1) listOf(tile, fj) else emptyList() }
        val state = MPGameState(roundNumber = 2, maxRounds = 5, turnDuration = 30, isGostergeli = false,
            playerNames = listOf("A", "B", "C", "D"), playerUids = listOf("a", "b", "c", "d"), playerAvatars = listOf("😎", "", "", ""),
            hands = four, drawPile = listOf(fj), discardPiles = four.reversed(), indicatorTile = fj, okeyNumber = 4, currentTurn = 3,
            hasDrawn = true, gameScores = listOf(1, 2, 3, 4), indicatorShownBy = 2, winnerIndex = 1, winnerName = "B",
            isOkeyWin = true, dayamaData = DayamaData("B", "C", 10, 40), roundResults = listOf(RoundResult(listOf(0, 20), listOf(5), listOf(0, 0, 101, 0))),
            firstStarter = 1, winnerHandLayout = List(32) { it }, finishTileId = 8, consecutiveTimeouts = listOf(0, 1, 0, 2), hostUid = "a",
            kickVote = KickVoteState(2, "a", mapOf("a" to true, "b" to false), 99L), leftPlayerOriginalUids = mapOf("coinbot_001" to "c"))
        val doc = firestore.collection("t3games").document("state")
        doc.set(state.toFirestoreMap())
        // The two left-out fields come back as an empty layout and a finishTileId of -1.
        assertEquals(state.copy(winnerHandLayout = emptyList(), finishTileId = -1), doc.get().getResult().data!!.toMPGameState())
        // Absent keys take the defaults; numbers of any kind truncate; wrong-length lists fall back.
        val odd = mapOf<String, Any?>("roundNumber" to 2.9, "maxRounds" to "x", "gameScores" to mapOf("1" to 7L, "0" to 5, "3" to 1.0, "2" to 0L),
            "indicatorScores" to listOf(1L), "winnerHandLayout" to List(32) { 1L }, "roundResults" to listOf(mapOf("extraScores" to listOf(1L)))).toMPGameState()
        // 2.9 truncates to 2, the non-number "x" gives 0, and the absent turnDuration and index
        // fields take 20 and -1.
        assertEquals(listOf(2, 0, 20, -1, -1, -1, -1), with(odd) { listOf(roundNumber, maxRounds, turnDuration, indicatorShownBy, winnerIndex, pickedFromDiscardByIndex, finishTileId) })
        // gameScores given as a map is read by keys 0 to 3 as 5, 7, 0, 1. A one-element
        // indicatorScores becomes four zeros. A full 32-entry layout is read even though
        // toFirestoreMap does not write one.
        assertEquals(listOf(listOf(5, 7, 0, 1), listOf(0, 0, 0, 0), List(32) { 1 }), listOf(odd.gameScores, odd.indicatorScores, odd.winnerHandLayout))
        // A round result with only a one-element extraScores gets empty lists and four zero extra
        // scores.
        assertEquals(listOf(RoundResult(emptyList(), emptyList(), listOf(0, 0, 0, 0))), odd.roundResults)

        val seat2 = TablePlayer("u2", "Ali", seatIndex = 2, isBot = true)
        val tableRef = rtdb.getReference("t3/tables/table_003")
        tableRef.setValue(mapOf("state" to "playing", "hostUid" to "h", "entryFee" to 500,
            "settings" to mapOf("maxRounds" to 0, "turnDuration" to 30, "isGostergeli" to true),
            "players" to mapOf("2" to seat2.toMap(), "0" to mapOf("uid" to "", "name" to "ghost"))))
        // maxRounds 0 comes back as 5, and the seat-0 entry with an empty uid is dropped.
        assertEquals(GameTable(id = "table_003", state = "playing", hostUid = "h", players = listOf(seat2),
            settings = TableSettings(5, 30, true), entryFee = 500), tableRef.get().getResult().toGameTable())
        // A missing table node gives a GameTable with only its id set.
        assertEquals(GameTable(id = "table_009"), rtdb.getReference("t3/tables/table_009").get().getResult().toGameTable())

        val host = RoomPlayer("u1", "Ayse", isHost = true, lastSeen = 5L, seatIndex = 1)
        val roomRef = rtdb.getReference("t3/rooms/table_007")
        roomRef.setValue(mapOf("status" to "playing", "maxRounds" to 0, "turnDuration" to 25, "tableNumber" to 99,
            "players" to listOf(host.toMap(), mapOf("name" to "no uid"))))
        // maxRounds 0 becomes 5, the player without a uid is dropped, and tableNumber is 7 from
        // the id table_007, not the stored 99.
        assertEquals(GameRoom(id = "table_007", status = "playing", players = listOf(host), maxRounds = 5, turnDuration = 25,
            isGostergeli = false, tableNumber = 7), roomRef.get().getResult().toGameRoom())
        val zero = rtdb.getReference("t3/rooms/table_000")
        zero.setValue(mapOf("tableNumber" to 12))
        // For table_000, the stored tableNumber 12 is kept.
        assertEquals(12, zero.get().getResult().toGameRoom().tableNumber)

        val roomDoc = firestore.collection("t3rooms").document("r1")
        roomDoc.set(mapOf("turnDuration" to 0, "players" to listOf(host.toMap()), "readyPlayers" to listOf("u1")))
        // The Firestore room keeps turnDuration 0 as stored and reads readyPlayers back.
        assertEquals(GameRoom(id = "r1", players = listOf(host), turnDuration = 0, readyPlayers = listOf("u1")), roomDoc.get().getResult().toGameRoom())
    }
}
