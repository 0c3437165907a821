/*
 * Tests the offline table's rules for drawing, taking from the left pile, discarding and okey
 * penalties by calling the game functions directly on OfflineTable, which holds every piece of
 * state the game screen would pass in. Each test builds its own table with the player at seat 0
 * and an empty 32-slot rack, and places tiles with put and rackTile. It then runs an action and
 * checks the rack, deck, piles, turn, flags and scores that the action changed. Sounds are checked
 * through the Robolectric shadow of the sound manager's SoundPool.
 */
package com.example.dayamayeni

import android.content.Context
import android.media.SoundPool
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.example.dayamayeni.TileColor.*

private var nextId = 1
/**
 * Every tile gets a new id from the shared counter, so two tiles with equal number and colour
 * still differ, which the twin-discard test relies on.
 */
fun rackTile(n: Int, c: TileColor, okey: Boolean = false) = OkeyTile(nextId++, n, c, isOkey = okey)

/** The offline table's state as the game screen holds it: player at seat 0, bots at 1-3. */
class OfflineTable(val ctx: Context = RuntimeEnvironment.getApplication()) {
    val sound = GameSoundManager(ctx)
    // The rack has 32 slots, and null means empty.
    val hand = mutableStateListOf<OkeyTile?>().apply { repeat(32) { add(null) } }
    val deck = mutableStateListOf<OkeyTile>()
    // One pile per seat: the player's discards land on pile 0, and tiles are taken from pile 3,
    // the seat that plays just before seat 0.
    val discards = List(4) { mutableStateListOf<OkeyTile>() }
    val scores = mutableStateListOf(0, 0, 0, 0)
    // Penalty points, raised together with scores when a real okey is discarded.
    val extra = mutableStateListOf(0, 0, 0, 0)
    val indScores = mutableStateListOf(0, 0, 0, 0)
    // The bot lists have three entries, one for each of seats 1 to 3.
    val botLive = mutableStateListOf(0, 0, 0)
    val botDonne = mutableStateListOf(0, 0, 0)
    val botShown = mutableStateListOf(false, false, false)
    val okeyNotifs = mutableStateListOf<String>()
    val donmeNotifs = mutableStateListOf<Pair<String, Int>>()
    val history = mutableStateListOf<RoundResult>()
    val okeyDiscarded = BooleanArray(4) { true }
    // The seat whose turn it is; 0 is the player, and a discard moves the turn to 1.
    val turn = mutableIntStateOf(0)
    val hasDrawn = mutableStateOf(false)
    val drewThisTurn = mutableStateOf(false)
    val deckEmpty = mutableStateOf(false)
    val winner = mutableStateOf<String?>(null)
    val picked = mutableStateOf<OkeyTile?>(null)
    val lastDiscarder = mutableIntStateOf(0)
    val mustDraw = mutableStateOf(false)
    val illegalDiscard = mutableStateOf(false)
    val okeyVersion = mutableIntStateOf(0)
    val illegalWin = mutableStateOf(false)
    val notFinished = mutableStateOf(false)
    // The indicator tile starts as blue 1 with id 0.
    val indicator = mutableStateOf<OkeyTile?>(OkeyTile(0, 1, BLUE))
    val melds = mutableStateOf<List<List<OkeyTile>>?>(null)
    val finishTile = mutableStateOf<OkeyTile?>(null)
    val okeyWin = mutableStateOf(false)
    val winnerHand = mutableStateOf<List<OkeyTile?>>(emptyList())
    val dayama = mutableStateOf<DayamaData?>(null)
    val donmeVersion = mutableIntStateOf(0)
    val round = mutableIntStateOf(1)
    val maxRounds = mutableIntStateOf(3)
    val shown = mutableStateOf(false)
    val gosterge = mutableStateOf<GostergeNotification?>(null)
    // Collects every amount passed to the coin callbacks of finish and showInd.
    val coins = mutableListOf<Long>()
    // Counts the calls to the dayama callback that finish passes in.
    var dayamaMade = 0

    // Places tiles into the given rack slots, overwriting whatever is there.
    fun put(vararg slots: Pair<Int, OkeyTile>) = slots.forEach { (i, t) -> hand[i] = t }
    // Draws the deck top, into target when one is given.
    fun draw(target: Int? = null) = tryDrawFromDeck(deck, sound, hand, turn, hasDrawn, deckEmpty, winner, picked, drewThisTurn, target)
    fun take(target: Int? = null) = tryTakeFromLeftDiscard(discards, sound, hand, turn, hasDrawn, deckEmpty, winner, picked, lastDiscarder, drewThisTurn, target)
    fun discard(i: Int) = tryDiscardTile(sound, hand, discards, scores, extra, "Ben", okeyNotifs, ctx, turn, deckEmpty, winner,
        hasDrawn, mustDraw, picked, illegalDiscard, okeyVersion, drewThisTurn, i)
    fun finish(i: Int, partner: Boolean = false) = onPlayerTileClick(hand, sound, scores, botLive, extra, "Ayşe", "Mehmet", "Zeynep",
        "Ben", { dayamaMade++ }, botDonne, donmeNotifs, partner, okeyDiscarded, { coins += it }, history, indScores, turn, hasDrawn,
        deckEmpty, winner, picked, illegalWin, indicator, melds, finishTile, okeyWin, winnerHand, lastDiscarder, dayama,
        donmeVersion, round, maxRounds, notFinished, i)
    fun showInd() = showIndicator(discards, botShown, hand, scores, indScores, "Ben", sound, { coins += it }, drewThisTurn,
        shown, turn, indicator, gosterge)

    /** Whether the real sound manager asked its SoundPool to play this raw resource. */
    fun played(rawId: Int): Boolean {
        // soundPool is private, so it is read by reflection and handed to the shadow, which
        // reports which resources were played.
        val f = GameSoundManager::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
        return shadowOf(f.get(sound) as SoundPool).wasResourcePlayed(rawId)
    }
}

@RunWith(RobolectricTestRunner::class)
class TableActionsTest {
    @Test
    fun drawPutsTheDeckTopIntoTheTargetSlotAndMovesItsTileToTheFirstEmpty() {
        val t = OfflineTable(); val old = rackTile(5, RED); val top = rackTile(9, BLACK)
        t.put(0 to rackTile(1, RED), 7 to old); t.deck.addAll(listOf(top, rackTile(2, BLUE)))
        // Slot 7 is occupied, so the deck top goes into 7 and its old tile moves to slot 1, the
        // first empty slot, since slot 0 holds a tile.
        t.draw(target = 7)
        assertEquals(top, t.hand[7]); assertEquals(old, t.hand[1])
        assertEquals(1, t.deck.size); assertTrue(t.hasDrawn.value); assertTrue(t.drewThisTurn.value)
        assertTrue(t.played(R.raw.sound_draw))
        t.draw()   // once a turn
        assertEquals(1, t.deck.size)
    }

    @Test
    fun drawIsRefusedOffTurnWithTheNoticeOrAWinnerAndGoesBackWhenTheRackIsFull() {
        // Each block alone must stop the draw: another seat's turn, the empty-deck notice, or a
        // decided winner.
        for (block in listOf<(OfflineTable) -> Unit>({ it.turn.intValue = 2 }, { it.deckEmpty.value = true }, { it.winner.value = "Ayşe" })) {
            val t = OfflineTable(); t.deck.add(rackTile(3, RED)); block(t)
            t.draw()
            assertEquals(1, t.deck.size); assertFalse(t.hasDrawn.value)
        }
        val t = OfflineTable(); val top = rackTile(3, RED)
        // With all 32 slots full, the displaced tile has nowhere to go, so the draw is undone and
        // the top tile is back at the front of the deck.
        for (i in 0 until 32) t.hand[i] = rackTile(4, BLUE)
        t.deck.addAll(listOf(top, rackTile(6, RED)))
        t.draw(target = 3)
        assertEquals(listOf(top), t.deck.take(1)); assertEquals(2, t.deck.size); assertFalse(t.hasDrawn.value)
    }

    @Test
    fun takingTheLeftDiscardTakesTheTopOfPileThreeAndRemembersIt() {
        val t = OfflineTable(); val under = rackTile(2, RED); val top = rackTile(8, YELLOW)
        // Pile 1 also holds a tile, to show that only pile 3 is taken from.
        t.discards[3].addAll(listOf(under, top)); t.discards[1].add(rackTile(5, BLACK)); t.put(0 to rackTile(1, BLUE))
        t.take()
        // The top of pile 3 goes to the first empty slot, 1, and is kept as picked, with seat 3 as
        // lastDiscarder; the twin-discard rule uses picked.
        assertEquals(top, t.hand[1]); assertEquals(listOf(under), t.discards[3].toList())
        assertEquals(top, t.picked.value); assertEquals(3, t.lastDiscarder.intValue)
        assertTrue(t.hasDrawn.value); assertTrue(t.played(R.raw.sound_discard))
    }

    @Test
    fun discardPutsTheTileOnPileZeroAndPassesTheTurnToSeatOne() {
        val t = OfflineTable(); val x = rackTile(11, RED)
        // Draws first, since a discard is refused before a draw.
        t.put(4 to x); t.deck.add(rackTile(2, BLUE)); t.draw()
        t.discard(4)
        assertNull(t.hand[4]); assertEquals(listOf(x), t.discards[0].toList())
        assertEquals(1, t.turn.intValue); assertFalse(t.hasDrawn.value); assertFalse(t.drewThisTurn.value)
        // A plain tile adds no penalty.
        assertEquals(listOf(0, 0, 0, 0), t.scores.toList())
    }

    @Test
    fun discardIsRefusedBeforeDrawingAndForATwinOfThePickedTile() {
        val t = OfflineTable(); val twin = rackTile(7, RED); val other = rackTile(7, BLUE)
        t.put(0 to twin, 1 to other); t.discards[3].add(rackTile(7, RED))
        // No draw yet: mustDraw is set, the wrong sound plays and the tile stays in the rack.
        t.discard(0)
        assertTrue(t.mustDraw.value); assertTrue(t.played(R.raw.sound_wrong)); assertEquals(twin, t.hand[0])
        // Takes the red 7 from pile 3, making it the picked tile.
        t.take()
        t.discard(0)   // same number and colour as the picked one, other id
        assertTrue(t.illegalDiscard.value); assertEquals(twin, t.hand[0]); assertEquals(0, t.turn.intValue)
        t.discard(1)   // same number, other colour: allowed
        assertEquals(listOf(other), t.discards[0].toList()); assertNull(t.picked.value); assertEquals(1, t.turn.intValue)
    }

    @Test
    fun discardingARealOkeyCosts101ButAFalseJokerNothing() {
        val t = OfflineTable(); val okey = rackTile(2, BLUE, okey = true)
        // The second tile is a false joker that is also marked as okey.
        t.put(0 to okey, 1 to OkeyTile(900, 2, BLUE, isFalseJoker = true, isOkey = true)); t.deck.add(rackTile(3, RED)); t.draw()
        t.discard(0)
        // A real okey costs 101 points in both scores and extra, adds one notification and raises
        // okeyVersion.
        assertEquals(101, t.scores[0]); assertEquals(101, t.extra[0])
        assertEquals(listOf("Ben okey attı! Ceza: 101"), t.okeyNotifs.toList()); assertEquals(1, t.okeyVersion.intValue)
        // The discard passed the turn to seat 1, so the turn is set back to 0 before drawing
        // again.
        t.turn.intValue = 0; t.deck.add(rackTile(4, RED)); t.draw()
        t.discard(1)
        // The false joker adds neither points nor a notification.
        assertEquals(101, t.scores[0]); assertEquals(1, t.okeyNotifs.size)
    }
}
