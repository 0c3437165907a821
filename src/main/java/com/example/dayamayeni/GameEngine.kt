/*
 * Runs the turn rules of a four-seat okey table as top-level functions. Each function reads and
 * writes Compose state holders that the caller passes in, so the screen owns all state and these
 * functions only change it. Seat 0 is the local player: discard pile 0 gets the player's discards,
 * and pile 3 is the one the player may take from. A turn goes draw (tryDrawFromDeck or
 * tryTakeFromLeftDiscard, which set hasDrawn), then either tryDiscardTile, which passes the turn
 * to seat 1, or onPlayerTileClick, which ends the hand and scores every seat. Other helpers
 * arrange the 32-slot rack, open and close modals, serve drinks, send chat, and restart or end the
 * session.
 */
package com.example.dayamayeni

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.Pair

// ═══════════════════════════════════════════════════════════════════════════
// OKEY GAME ENGINE
// ═══════════════════════════════════════════════════════════════════════════

// ─── Callback / helper sabitleri ─────────────────────────────────────────
private val onMusicEnabledChanged: (Boolean) -> Unit = { enabled -> MusicPlayerManager.applyMusicEnabled(enabled) }
/**
 * Handlers of several shapes that ignore their argument and do nothing.
 */
private val onFlagChange:    (Boolean) -> Unit = {}
private val onCountChange:   (Int)     -> Unit = {}
private val onTimeChange:    (Long)    -> Unit = {}
private val onFlagChangeAlt: (Boolean) -> Unit = {}
private val onClickNoop:     ()        -> Unit = {}
private val onDismissNoop:   ()        -> Unit = {}

// ─── State delegeleri için okuma/yazma yardımcıları ──────────────────────

fun readCurrentRound(currentRoundDelegate: MutableIntState): Int = currentRoundDelegate.intValue
/**
 * Each read/write pair in this block only gets or sets the value of the holder it is given.
 * Callers pass the same holder the UI observes, so a write recomposes whatever reads it.
 */
fun writeCurrentRound(currentRoundDelegate: MutableIntState, value: Int) {
    currentRoundDelegate.intValue = value
}

fun readMaxRounds(maxRoundsStateDelegate: MutableIntState): Int = maxRoundsStateDelegate.intValue
fun writeMaxRounds(maxRoundsStateDelegate: MutableIntState, value: Int) {
    maxRoundsStateDelegate.intValue = value
}

/**
 * resetGame raises this counter by one on every restart and returns the value it had before.
 */
fun readRoundRestartTrigger(roundRestartTriggerDelegate: MutableIntState): Int = roundRestartTriggerDelegate.intValue
fun writeRoundRestartTrigger(roundRestartTriggerDelegate: MutableIntState, value: Int) {
    roundRestartTriggerDelegate.intValue = value
}

fun readBotAiTrigger(botAiTriggerDelegate: MutableIntState): Int = botAiTriggerDelegate.intValue
fun writeBotAiTrigger(botAiTriggerDelegate: MutableIntState, value: Int) {
    botAiTriggerDelegate.intValue = value
}

/**
 * The tile is non-null, so this never clears the indicator the way the finish tile can be
 * cleared.
 */
fun writeIndicatorTile(indicatorTileDelegate: MutableState<OkeyTile?>, tile: OkeyTile) {
    indicatorTileDelegate.value = tile
}

fun readIsDealing(isDealingDelegate: MutableState<Boolean>): Boolean = isDealingDelegate.value
fun writeIsDealing(isDealingDelegate: MutableState<Boolean>, value: Boolean) {
    isDealingDelegate.value = value
}

/**
 * Seat whose turn it is, 0..3. Every player action here returns early unless it is 0, and
 * tryDiscardTile moves it forward modulo 4.
 */
fun readTurn(turnDelegate: MutableIntState): Int = turnDelegate.intValue
fun writeTurn(turnDelegate: MutableIntState, value: Int) {
    turnDelegate.intValue = value
}

/**
 * Gates discarding and finishing. A successful draw sets it, and a discard clears it.
 */
fun readHasDrawn(hasDrawnDelegate: MutableState<Boolean>): Boolean = hasDrawnDelegate.value
fun writeHasDrawn(hasDrawnDelegate: MutableState<Boolean>, value: Boolean) {
    hasDrawnDelegate.value = value
}

/**
 * The draw and discard functions set and clear this together with hasDrawn. showIndicator refuses
 * once it is true.
 */
fun readPlayerHasDrawnThisTurn(playerHasDrawnThisTurnDelegate: MutableState<Boolean>): Boolean = playerHasDrawnThisTurnDelegate.value
fun writePlayerHasDrawnThisTurn(playerHasDrawnThisTurnDelegate: MutableState<Boolean>, value: Boolean) {
    playerHasDrawnThisTurnDelegate.value = value
}

fun readShownIndicator(shownIndicatorDelegate: MutableState<Boolean>): Boolean = shownIndicatorDelegate.value
fun writeShownIndicator(shownIndicatorDelegate: MutableState<Boolean>, value: Boolean) {
    shownIndicatorDelegate.value = value
}

/**
 * Unlike writeWinningPlayerName, which takes a non-null name, this accepts null.
 * advanceToNextRound and resetGame use it to clear the winner, which matters because the player
 * actions return early while a winner is set.
 */
fun setWinningPlayerName(winningPlayerNameDelegate: MutableState<String?>, value: String?) {
    winningPlayerNameDelegate.value = value
}

/**
 * Melds shown for the winning hand. onPlayerTileClick fills them, and the round-advance and reset
 * functions set them back to null.
 */
fun readWinningMelds(winningMeldsDelegate: MutableState<List<List<OkeyTile>>?>): List<List<OkeyTile>>? = winningMeldsDelegate.value
fun setWinningMelds(winningMeldsDelegate: MutableState<List<List<OkeyTile>>?>, melds: List<List<OkeyTile>>?) {
    winningMeldsDelegate.value = melds
}

/**
 * The winner's rack with the finishing tile's slot emptied, as written by onPlayerTileClick. It is
 * reset to an empty list between rounds.
 */
fun readWinnerHand(winnerHandDelegate: MutableState<List<OkeyTile?>>): List<OkeyTile?> = winnerHandDelegate.value
fun setWinnerHand(winnerHandDelegate: MutableState<List<OkeyTile?>>, hand: List<OkeyTile?>) {
    winnerHandDelegate.value = hand
}

fun readFinishTile(finishTileDelegate: MutableState<OkeyTile?>): OkeyTile? = finishTileDelegate.value
fun setFinishTile(finishTileDelegate: MutableState<OkeyTile?>, tile: OkeyTile?) {
    finishTileDelegate.value = tile
}

fun readIsOkeyWin(isOkeyWinDelegate: MutableState<Boolean>): Boolean = isOkeyWinDelegate.value
fun setIsOkeyWin(isOkeyWinDelegate: MutableState<Boolean>, value: Boolean) {
    isOkeyWinDelegate.value = value
}

/**
 * onPlayerTileClick sets this only when a dayama happened, and its coin reward checks it for
 * non-null.
 */
fun readDayamaInfo(dayamaInfoDelegate: MutableState<DayamaData?>): DayamaData? = dayamaInfoDelegate.value
fun setDayamaInfo(dayamaInfoDelegate: MutableState<DayamaData?>, data: DayamaData?) {
    dayamaInfoDelegate.value = data
}

fun readShowWinModal(showWinModalDelegate: MutableState<Boolean>): Boolean = showWinModalDelegate.value
fun writeShowWinModal(showWinModalDelegate: MutableState<Boolean>, value: Boolean) {
    showWinModalDelegate.value = value
}

fun readShowSessionEndModal(showSessionEndModalDelegate: MutableState<Boolean>): Boolean = showSessionEndModalDelegate.value
fun writeShowSessionEndModal(showSessionEndModalDelegate: MutableState<Boolean>, value: Boolean) {
    showSessionEndModalDelegate.value = value
}

/**
 * Round count to use at the next reset. resetGame copies it into maxRounds, and the increment and
 * decrement helpers keep it between 1 and 7.
 */
fun readPendingRestartRounds(pendingRestartRoundsDelegate: MutableIntState): Int = pendingRestartRoundsDelegate.intValue
fun writePendingRestartRounds(pendingRestartRoundsDelegate: MutableIntState, value: Int) {
    pendingRestartRoundsDelegate.intValue = value
}

fun readIsEndSequenceRunning(isEndSequenceRunningDelegate: MutableState<Boolean>): Boolean = isEndSequenceRunningDelegate.value
fun writeIsEndSequenceRunning(isEndSequenceRunningDelegate: MutableState<Boolean>, value: Boolean) {
    isEndSequenceRunningDelegate.value = value
}

/**
 * Counts restarts. Once it reaches 1, onRestartPressed opens the ad modal instead of restarting.
 */
fun readRestartCount(restartCountDelegate: MutableIntState): Int = restartCountDelegate.intValue
fun writeRestartCount(restartCountDelegate: MutableIntState, value: Int) {
    restartCountDelegate.intValue = value
}

fun readShowRestartAdModal(showRestartAdModalDelegate: MutableState<Boolean>): Boolean = showRestartAdModalDelegate.value
fun writeShowRestartAdModal(showRestartAdModalDelegate: MutableState<Boolean>, value: Boolean) {
    showRestartAdModalDelegate.value = value
}

fun readSlapVictimIndex(slapVictimIndexDelegate: MutableIntState): Int = slapVictimIndexDelegate.intValue
fun writeSlapVictimIndex(slapVictimIndexDelegate: MutableIntState, value: Int) {
    slapVictimIndexDelegate.intValue = value
}

fun readSlapTrigger(slapTriggerDelegate: MutableIntState): Int = slapTriggerDelegate.intValue
fun writeSlapTrigger(slapTriggerDelegate: MutableIntState, value: Int) {
    slapTriggerDelegate.intValue = value
}

fun readDayamaOverlayText(dayamaOverlayTextDelegate: MutableState<String?>): String? = dayamaOverlayTextDelegate.value
fun writeDayamaOverlayText(dayamaOverlayTextDelegate: MutableState<String?>, value: String?) {
    dayamaOverlayTextDelegate.value = value
}

/**
 * Tile just taken from a discard pile, or null after a deck draw or a discard. It blocks throwing
 * a matching tile straight back and enables the dayama bonus in onPlayerTileClick.
 */
fun readPickedTileFromDiscard(pickedTileFromDiscardDelegate: MutableState<OkeyTile?>): OkeyTile? = pickedTileFromDiscardDelegate.value
fun writePickedTileFromDiscard(pickedTileFromDiscardDelegate: MutableState<OkeyTile?>, tile: OkeyTile?) {
    pickedTileFromDiscardDelegate.value = tile
}

/**
 * Seat of the pile the picked tile came from. The player's pickup writes 3, and onPlayerTileClick
 * treats any value above 0 as a victim seat.
 */
fun readLastDiscardPlayerIdx(lastDiscardPlayerIdxDelegate: MutableIntState): Int = lastDiscardPlayerIdxDelegate.intValue
fun writeLastDiscardPlayerIdx(lastDiscardPlayerIdxDelegate: MutableIntState, value: Int) {
    lastDiscardPlayerIdxDelegate.intValue = value
}

/**
 * While this modal flag is true, drawing, taking, discarding and finishing all return early.
 */
fun readShowDeckEmptyModal(showDeckEmptyModalDelegate: MutableState<Boolean>): Boolean = showDeckEmptyModalDelegate.value
fun writeShowDeckEmptyModal(showDeckEmptyModalDelegate: MutableState<Boolean>, value: Boolean) {
    showDeckEmptyModalDelegate.value = value
}

fun readShowScoreboardModal(showScoreboardModalDelegate: MutableState<Boolean>): Boolean = showScoreboardModalDelegate.value
fun writeShowScoreboardModal(showScoreboardModalDelegate: MutableState<Boolean>, value: Boolean) {
    showScoreboardModalDelegate.value = value
}

fun readShowExitWarningModal(showExitWarningModalDelegate: MutableState<Boolean>): Boolean = showExitWarningModalDelegate.value
fun writeShowExitWarningModal(showExitWarningModalDelegate: MutableState<Boolean>, value: Boolean) {
    showExitWarningModalDelegate.value = value
}

/**
 * Set by tryDiscardTile when the player tries to discard before drawing.
 */
fun readShowMustDrawWarning(showMustDrawWarningDelegate: MutableState<Boolean>): Boolean = showMustDrawWarningDelegate.value
fun writeShowMustDrawWarning(showMustDrawWarningDelegate: MutableState<Boolean>, value: Boolean) {
    showMustDrawWarningDelegate.value = value
}

fun readShowHandNotFinishedWarning(showHandNotFinishedWarningDelegate: MutableState<Boolean>): Boolean = showHandNotFinishedWarningDelegate.value
fun writeShowHandNotFinishedWarning(showHandNotFinishedWarningDelegate: MutableState<Boolean>, value: Boolean) {
    showHandNotFinishedWarningDelegate.value = value
}

fun readShowCannotShowIndicatorWarning(showCannotShowIndicatorWarningDelegate: MutableState<Boolean>): Boolean =
    showCannotShowIndicatorWarningDelegate.value
fun writeShowCannotShowIndicatorWarning(showCannotShowIndicatorWarningDelegate: MutableState<Boolean>, value: Boolean) {
    showCannotShowIndicatorWarningDelegate.value = value
}

/**
 * Set when the player tries to discard a tile equal in number and color to the one just picked
 * from a pile.
 */
fun readShowIllegalDiscardWarning(showIllegalDiscardWarningDelegate: MutableState<Boolean>): Boolean = showIllegalDiscardWarningDelegate.value
fun writeShowIllegalDiscardWarning(showIllegalDiscardWarningDelegate: MutableState<Boolean>, value: Boolean) {
    showIllegalDiscardWarningDelegate.value = value
}

/**
 * Set when the player tries to finish with the exact tile just taken from a pile.
 */
fun readShowIllegalWinWarning(showIllegalWinWarningDelegate: MutableState<Boolean>): Boolean = showIllegalWinWarningDelegate.value
fun writeShowIllegalWinWarning(showIllegalWinWarningDelegate: MutableState<Boolean>, value: Boolean) {
    showIllegalWinWarningDelegate.value = value
}

fun readShowInGameSettingsModal(showInGameSettingsModalDelegate: MutableState<Boolean>): Boolean = showInGameSettingsModalDelegate.value
fun writeShowInGameSettingsModal(showInGameSettingsModalDelegate: MutableState<Boolean>, value: Boolean) {
    showInGameSettingsModalDelegate.value = value
}

fun readActiveGostergeNotif(
    activeGostergeNotifDelegate: MutableState<GostergeNotification?>
): GostergeNotification? = activeGostergeNotifDelegate.value
fun writeActiveGostergeNotif(
    activeGostergeNotifDelegate: MutableState<GostergeNotification?>,
    notification: GostergeNotification?
) {
    activeGostergeNotifDelegate.value = notification
}

fun readGostergeTooLateMessage(gostergeTooLateMessageDelegate: MutableState<String?>): String? =
    gostergeTooLateMessageDelegate.value
fun writeGostergeTooLateMessage(gostergeTooLateMessageDelegate: MutableState<String?>, value: String?) {
    gostergeTooLateMessageDelegate.value = value
}

fun readActiveOkeyAtmaNotif(activeOkeyAtmaNotifDelegate: MutableState<String?>): String? = activeOkeyAtmaNotifDelegate.value
fun writeActiveOkeyAtmaNotif(activeOkeyAtmaNotifDelegate: MutableState<String?>, value: String?) {
    activeOkeyAtmaNotifDelegate.value = value
}

/**
 * tryDiscardTile raises this by one each time it queues an okey-discard message.
 */
fun readOkeyAtmaNotifVersion(okeyAtmaNotifVersionDelegate: MutableIntState): Int = okeyAtmaNotifVersionDelegate.intValue
fun writeOkeyAtmaNotifVersion(okeyAtmaNotifVersionDelegate: MutableIntState, value: Int) {
    okeyAtmaNotifVersionDelegate.intValue = value
}

fun readActiveDonmeNotif(activeDonmeNotifDelegate: MutableState<Pair<String, Int>?>): Pair<String, Int>? = activeDonmeNotifDelegate.value
fun writeActiveDonmeNotif(activeDonmeNotifDelegate: MutableState<Pair<String, Int>?>, pair: Pair<String, Int>?) {
    activeDonmeNotifDelegate.value = pair
}

/**
 * onPlayerTileClick raises this once after scoring, and only when the donme queue is not empty.
 */
fun readDonmeNotifVersion(donmeNotifVersionDelegate: MutableIntState): Int = donmeNotifVersionDelegate.intValue
fun writeDonmeNotifVersion(donmeNotifVersionDelegate: MutableIntState, value: Int) {
    donmeNotifVersionDelegate.intValue = value
}

fun readPlayerLivePenalty(playerLivePenaltyDelegate: MutableIntState): Int = playerLivePenaltyDelegate.intValue
fun writePlayerLivePenalty(playerLivePenaltyDelegate: MutableIntState, value: Int) {
    playerLivePenaltyDelegate.intValue = value
}

fun readPlayerDonneCeza(playerDonneCezaDelegate: MutableIntState): Int = playerDonneCezaDelegate.intValue

// ==========================================
// 2. ANA OYUN MOTORU
// ==========================================

fun writePlayerDonneCeza(state: MutableIntState, value: Int) { state.intValue = value }

/**
 * Active drink per seat index 0..3. serveTea and serveCoffee merge new entries into the map, so a
 * seat's drink is replaced by the one served last.
 */
fun readActiveDrinks(state: MutableState<Map<Int, DrinkType>>): Map<Int, DrinkType> = state.value
fun writeActiveDrinks(state: MutableState<Map<Int, DrinkType>>, value: Map<Int, DrinkType>) { state.value = value }
/**
 * Chat text keyed by seat; sendChatMessage writes only seat 0.
 */
fun readChatMessages(state: MutableState<Map<Int, String>>): Map<Int, String> = state.value
fun writeChatMessages(state: MutableState<Map<Int, String>>, value: Map<Int, String>) { state.value = value }

private fun readDrinkFlightEvent(state: MutableState<DrinkFlightEvent?>): DrinkFlightEvent? = state.value
private fun writeDrinkFlightEvent(state: MutableState<DrinkFlightEvent?>, value: DrinkFlightEvent?) { state.value = value }

// DisposableEffect gövdesi: ayrılırken yapılacak ek bir temizlik yok
fun onDisposeEffect(scope: DisposableEffectScope): DisposableEffectResult {
    return scope.onDispose { }
}

private fun readTurnTimeRemaining(state: MutableFloatState): Float = state.floatValue
private fun writeTurnTimeRemaining(state: MutableFloatState, value: Float) { state.floatValue = value }

/**
 * Draws the deck's front tile into the local player's rack. It does nothing unless all of these
 * hold: it is seat 0's turn, no draw has happened yet, the deck has tiles, the deck-empty modal is
 * closed and no winner is set. The tile lands on targetIndex if that slot is empty. If the slot is
 * occupied, its tile first moves to the first empty slot.
 */
fun tryDrawFromDeck(deck: SnapshotStateList<OkeyTile>, soundManager: GameSoundManager, playerHand: SnapshotStateList<OkeyTile?>, turn: MutableIntState, hasDrawn: MutableState<Boolean>, showDeckEmptyModal: MutableState<Boolean>, winningPlayerName: MutableState<String?>, pickedTileFromDiscard: MutableState<OkeyTile?>, playerHasDrawnThisTurn: MutableState<Boolean>, targetIndex: Int? = null) {
    if (readTurn(turn) != 0 || readHasDrawn(hasDrawn) || deck.isEmpty() || readShowDeckEmptyModal(showDeckEmptyModal) || readWinningPlayerName(winningPlayerName) != null) return
    // Index 0 serves as the top of the deck. The same tile goes back to index 0 if the rack has no
    // free slot.
    val tile = deck.removeAt(0)
    soundManager.play("draw")
    // Clearing the picked tile means a deck draw never enables a dayama or the no-throw-back rule.
    writePickedTileFromDiscard(pickedTileFromDiscard, null)

    // Example: targetIndex 5 holds a tile and slot 2 is the first empty one. The tile at 5 moves
    // to 2 and the drawn tile goes to 5. With no empty slot the result is -1. A null targetIndex,
    // or one outside 0..31, falls back to the first empty slot.
    val targetEmptyIdx = if (targetIndex != null && targetIndex in 0..31) {
        if (playerHand[targetIndex] == null) targetIndex
        else {
            val firstEmpty = playerHand.indexOf(null)
            if (firstEmpty != -1) { playerHand[firstEmpty] = playerHand[targetIndex]; targetIndex } else -1
        }
    } else playerHand.indexOf(null)

    // Both draw flags are set only once the tile is on the rack, so a failed placement leaves the
    // turn undrawn.
    if (targetEmptyIdx != -1) {
        playerHand[targetEmptyIdx] = tile
        writeHasDrawn(hasDrawn, true)
        writePlayerHasDrawnThisTurn(playerHasDrawnThisTurn, true)
    } else {
        // Reinserting at the front puts the deck back in its earlier order.
        deck.add(0, tile)
    }
}

/**
 * Takes the top tile of discard pile 3 instead of drawing from the deck. The guards and slot
 * choice are the same as in tryDrawFromDeck. It also records the tile as the picked discard and 3
 * as its source seat, which tryDiscardTile and onPlayerTileClick read.
 */
fun tryTakeFromLeftDiscard(discardedTiles: List<SnapshotStateList<OkeyTile>>, soundManager: GameSoundManager, playerHand: SnapshotStateList<OkeyTile?>, turn: MutableIntState, hasDrawn: MutableState<Boolean>, showDeckEmptyModal: MutableState<Boolean>, winningPlayerName: MutableState<String?>, pickedTileFromDiscard: MutableState<OkeyTile?>, lastDiscardPlayerIdx: MutableIntState, playerHasDrawnThisTurn: MutableState<Boolean>, targetIndex: Int? = null) {
    // The same index selects the pile and is stored as the seat the tile came from.
    val idx = 3 // Sol Çekme
    if (readTurn(turn) != 0 || readHasDrawn(hasDrawn) || discardedTiles[idx].isEmpty() || readShowDeckEmptyModal(showDeckEmptyModal) || readWinningPlayerName(winningPlayerName) != null) return
    // The last element is the newest tile, since tryDiscardTile appends discards to the end of a
    // pile.
    val takenTile = discardedTiles[idx].removeAt(discardedTiles[idx].size - 1)
    soundManager.play("discard")
    writePickedTileFromDiscard(pickedTileFromDiscard, takenTile)
    writeLastDiscardPlayerIdx(lastDiscardPlayerIdx, idx)
    val targetEmptyIdx = if (targetIndex != null && targetIndex in 0..31) {
        if (playerHand[targetIndex] == null) targetIndex
        else {
            val firstEmpty = playerHand.indexOf(null)
            if (firstEmpty != -1) { playerHand[firstEmpty] = playerHand[targetIndex]; targetIndex } else -1
        }
    } else playerHand.indexOf(null)

    if (targetEmptyIdx != -1) {
        playerHand[targetEmptyIdx] = takenTile
        writeHasDrawn(hasDrawn, true)
        writePlayerHasDrawnThisTurn(playerHasDrawnThisTurn, true)
    } else {
        // Appending returns the tile to the top of the pile.
        discardedTiles[3].add(takenTile)
    }
}

/**
 * Moves the rack tile at tileIndex onto the player's own pile 0 and passes the turn to seat 1.
 * Without a prior draw it shows the must-draw warning and plays a sound instead. An empty slot at
 * tileIndex is ignored.
 */
fun tryDiscardTile(
    soundManager: GameSoundManager,
    playerHand: SnapshotStateList<OkeyTile?>,
    discardedTiles: List<SnapshotStateList<OkeyTile>>,
    playerScores: SnapshotStateList<Int>,
    currentRoundExtraScores: SnapshotStateList<Int>,
    myPlayerLabel: String,
    okeyAtmaNotifQueue: SnapshotStateList<String>,
    context: Context,
    turn: MutableIntState,
    showDeckEmptyModal: MutableState<Boolean>,
    winningPlayerName: MutableState<String?>,
    hasDrawn: MutableState<Boolean>,
    showMustDrawWarning: MutableState<Boolean>,
    pickedTileFromDiscard: MutableState<OkeyTile?>,
    showIllegalDiscardWarning: MutableState<Boolean>,
    okeyAtmaNotifVersion: MutableIntState,
    playerHasDrawnThisTurn: MutableState<Boolean>,
    tileIndex: Int
) {
    if (readTurn(turn) != 0 || readShowDeckEmptyModal(showDeckEmptyModal) || readWinningPlayerName(winningPlayerName) != null) return
    if (!readHasDrawn(hasDrawn)) { writeShowMustDrawWarning(showMustDrawWarning, true); soundManager.play("wrong"); return }

    val tile = playerHand[tileIndex] ?: return

    // The block compares number and color, not id, so any copy of the picked tile is refused as
    // well as the tile itself.
    if (readPickedTileFromDiscard(pickedTileFromDiscard) != null) {
        if (tile.number == readPickedTileFromDiscard(pickedTileFromDiscard)?.number && tile.tileColor == readPickedTileFromDiscard(pickedTileFromDiscard)?.tileColor) {
            writeShowIllegalDiscardWarning(showIllegalDiscardWarning, true)
            soundManager.play("warning")
            return
        }
    }

    playerHand[tileIndex] = null
    soundManager.play("draw")
    discardedTiles[0].add(tile)

    // Okey atma cezası: 101 puan
    if (tile.isOkey && !tile.isFalseJoker) {
        // The penalty is added both to the running total and to this round's extra score.
        val ceza = 101
        // Higher totals are worse here, because a finish subtracts from the winner and charges the
        // others. This addition therefore counts against the player.
        playerScores[0] = playerScores[0] + ceza
        currentRoundExtraScores[0] = currentRoundExtraScores[0] + ceza
        // The message is formatted with the player label and the penalty, and the version counter
        // is raised right after.
        okeyAtmaNotifQueue.add(context.getString(R.string.game_okey_discard_notif, myPlayerLabel, ceza))
        writeOkeyAtmaNotifVersion(okeyAtmaNotifVersion, readOkeyAtmaNotifVersion(okeyAtmaNotifVersion) + 1)
    }

    writePickedTileFromDiscard(pickedTileFromDiscard, null)

    // With turn 0 this always gives 1. Clearing both draw flags makes the player's next turn start
    // without a draw.
    writeTurn(turn, (readTurn(turn) + 1) % 4)
    writeHasDrawn(hasDrawn, false)
    writePlayerHasDrawnThisTurn(playerHasDrawnThisTurn, false)
}

// ==========================================
// 3. TAŞ TAŞIMA VE GRUPLAMA FONKSİYONLARI
// ==========================================

/**
 * Taşı raf üzerinde bir yerden diğerine taşır.
 */
fun onMoveTileOnRack(
    playerHand: SnapshotStateList<OkeyTile?>,
    sourceIdx: Int,
    targetIdx: Int
) {
    moveTileOnRack(playerHand, sourceIdx, targetIdx)
}

/**
 * Çok Taşı GRUPLA: Seçilen taşları hedef konumdan itibaren yan yana dizer; yeri dolan taşlar
 * önce aynı sıradaki boş bir yere, yoksa raftaki ilk boş yere kaydırılır.
 */
fun rearrangeGroup(
    playerHand: SnapshotStateList<OkeyTile?>,
    sourceIndices: List<Int>,
    targetStartIdx: Int
) {
    // The rack is 32 slots in two rows of 16. The group's start is clamped so that all of it fits.
    // Example: three tiles aimed at slot 31 start at 29, because 32 - 3 = 29.
    val tileCount = sourceIndices.size

    // Seçilen taşları sırayla tutuyoruz
    val groupTiles = sourceIndices.map { playerHand[it] }

    // Grubun rafın dışına taşmaması için başlangıç konumu sınırlanır
    val actualStart = targetStartIdx.coerceIn(0, 32 - tileCount)

    // Emptying the source slots first stops the later pass from placing the grouped tiles a second
    // time.
    for (idx in sourceIndices) {
        playerHand[idx] = null
    }

    // The new layout is built in a fresh list, and the group is placed before anything else. The
    // group therefore always gets its slots, and tiles already there are moved around it.
    val finalHand = MutableList<OkeyTile?>(32) { null }

    // Grup, hedef konumdan itibaren yerleştirilir
    for (i in 0 until tileCount) {
        finalHand[actualStart + i] = groupTiles[i]
    }

    // Kalan taşlar yerinde kalır; yeri doluysa önce sağa, sonra sola aynı sırada boş yer aranır
    for (i in 0 until 32) {
        // A remaining tile keeps its own slot whenever the group did not take it.
        val tile = playerHand[i] ?: continue
        if (finalHand[i] == null) {
            finalHand[i] = tile
            continue
        }
        // rowStart is 0 for slots 0..15 and 16 for slots 16..31, so a displaced tile looks for
        // room inside its own row. Example: a tile at 18 tries slots 19 through 31, then 17 and
        // 16.
        val rowStart = i / 16 * 16
        val rowEnd = rowStart + 15
        var placed = false
        for (j in i + 1..rowEnd) {
            if (finalHand[j] == null) {
                finalHand[j] = tile
                placed = true
                break
            }
        }
        if (!placed) {
            for (j in i - 1 downTo rowStart) {
                if (finalHand[j] == null) {
                    finalHand[j] = tile
                    placed = true
                    break
                }
            }
        }
        if (!placed) {
            // Only when its whole row is full does the tile take the first empty slot anywhere on
            // the rack.
            val absoluteEmpty = finalHand.indexOf(null)
            if (absoluteEmpty != -1) {
                finalHand[absoluteEmpty] = tile
            }
        }
    }

    // clear and addAll replace the contents in place, so the same observed list instance is kept.
    playerHand.clear()
    playerHand.addAll(finalHand)
}

fun readWinningPlayerName(winningPlayerNameState: MutableState<String?>): String? = winningPlayerNameState.value

fun readIndicatorTile(indicatorTileState: MutableState<OkeyTile?>): OkeyTile? = indicatorTileState.value

fun writeWinningMelds(
    winningMeldsState: MutableState<List<List<OkeyTile>>?>,
    melds: List<List<OkeyTile>>
) {
    winningMeldsState.value = melds
}

fun writeFinishTile(
    finishTileState: MutableState<OkeyTile?>,
    tile: OkeyTile
) {
    finishTileState.value = tile
}

fun writeIsOkeyWin(
    isOkeyWinState: MutableState<Boolean>,
    value: Boolean
) {
    isOkeyWinState.value = value
}

fun writeWinnerHand(
    winnerHandState: MutableState<List<OkeyTile?>>,
    hand: List<OkeyTile?>
) {
    winnerHandState.value = hand
}

fun writeWinningPlayerName(
    winningPlayerNameState: MutableState<String?>,
    value: String
) {
    winningPlayerNameState.value = value
}

fun writeDayamaInfo(
    dayamaInfoState: MutableState<DayamaData?>,
    data: DayamaData
) {
    dayamaInfoState.value = data
}

/**
 * Ends the hand by treating the clicked tile as the closing discard. The other 31 slots must form
 * a complete hand; then every seat is scored, a round result is recorded and the winner is set. It
 * requires seat 0's turn after a draw and no winner yet.
 */
fun onPlayerTileClick(
    playerHand: SnapshotStateList<OkeyTile?>,
    soundManager: GameSoundManager,
    playerScores: SnapshotStateList<Int>,
    botLivePenalties: SnapshotStateList<Int>,
    currentRoundExtraScores: SnapshotStateList<Int>,
    bot1Name: String,
    bot2Name: String,
    bot3Name: String,
    myPlayerLabel: String,
    onDayamaMade: () -> Unit,
    botDonneCezas: SnapshotStateList<Int>,
    donmeNotifQueue: SnapshotStateList<Pair<String, Int>>,
    isPartnerMode: Boolean,
    okeyDiscardedThisRound: BooleanArray,
    onUpdateCoins: (Long) -> Unit,
    scoreHistory: SnapshotStateList<RoundResult>,
    currentRoundIndicatorScores: SnapshotStateList<Int>,
    turnState: MutableIntState,
    hasDrawnState: MutableState<Boolean>,
    showDeckEmptyModalState: MutableState<Boolean>,
    winningPlayerNameState: MutableState<String?>,
    pickedTileFromDiscardState: MutableState<OkeyTile?>,
    showIllegalWinWarningState: MutableState<Boolean>,
    indicatorTileState: MutableState<OkeyTile?>,
    winningMeldsState: MutableState<List<List<OkeyTile>>?>,
    finishTileState: MutableState<OkeyTile?>,
    isOkeyWinState: MutableState<Boolean>,
    winnerHandState: MutableState<List<OkeyTile?>>,
    lastDiscardPlayerIdxState: MutableIntState,
    dayamaInfoState: MutableState<DayamaData?>,
    donmeNotifVersionState: MutableIntState,
    currentRoundState: MutableIntState,
    maxRoundsState: MutableIntState,
    showHandNotFinishedWarningState: MutableState<Boolean>,
    tileIndex: Int
) {
    if (readTurn(turnState) != 0 || !readHasDrawn(hasDrawnState) || readShowDeckEmptyModal(showDeckEmptyModalState) || readWinningPlayerName(winningPlayerNameState) != null) return
    val clickedTile = playerHand[tileIndex] ?: return
    val pickedTile = readPickedTileFromDiscard(pickedTileFromDiscardState)
    // The check is by id, so only the exact tile just taken from a pile is refused as the
    // finishing tile.
    if (pickedTile != null && clickedTile.id == pickedTile.id) {
        writeShowIllegalWinWarning(showIllegalWinWarningState, true)
        soundManager.play("warning")
        return
    }

    val finishingTile = clickedTile
    val tempHand = playerHand.toMutableList()
    tempHand[tileIndex] = null

    // The hand is checked twice: once by its slot layout and once by the helper that looks only at
    // the tiles. Either check reaching zero penalty accepts the finish, and the layout's melds are
    // preferred for display when both pass.
    val spatialEval = evaluateSpatialHand(tempHand, readIndicatorTile(indicatorTileState))
    val fallbackEval = getHandEvaluation(tempHand.filterNotNull(), readIndicatorTile(indicatorTileState))
    
    if (spatialEval.penalty != 0 && fallbackEval.penalty != 0) {
        writeShowHandNotFinishedWarning(showHandNotFinishedWarningState, true)
        soundManager.play("warning")
        return
    }

    val tempGameScores = mutableListOf(0, 0, 0, 0)
    val currentWinningMelds = if (spatialEval.penalty == 0) spatialEval.melds else fallbackEval.melds
    
    writeWinningMelds(winningMeldsState, currentWinningMelds)
    writeFinishTile(finishTileState, finishingTile)
    
    val isOkeyFinish = finishingTile.isOkey && !finishingTile.isFalseJoker
    writeIsOkeyWin(isOkeyWinState, isOkeyFinish)
    writeWinnerHand(winnerHandState, playerHand.mapIndexed { i, t -> if (i == tileIndex) null else t })

    val ind = readIndicatorTile(indicatorTileState)
    // Scores scale by the indicator color's multiplier, or by 2 when there is no indicator. Pairs
    // are counted over the full rack, including the finishing tile, and seven or more makes it a
    // pairs finish.
    val colorMult = ind?.tileColor?.multiplier ?: 2
    val isCiftGoz = countPairs(playerHand.filterNotNull(), readIndicatorTile(indicatorTileState)) >= 7

    // Example with colorMult 2: a plain finish uses multiplier 1 and subtracts 40 from the player.
    // An okey finish or a pairs finish uses 2 and subtracts 400. An okey finish with pairs uses 4
    // and subtracts 800.
    val finishMult = if (isOkeyFinish && isCiftGoz) 4 else if (!isOkeyFinish && !isCiftGoz) 1 else 2
    val finishBase = when {
        isOkeyFinish && isCiftGoz -> 400 * colorMult
        !isOkeyFinish && !isCiftGoz -> 20 * colorMult
        else -> 200 * colorMult
    }
    // tempGameScores keeps only this round's change per seat, for the history entry at the end.
    playerScores[0] -= finishBase
    tempGameScores[0] -= finishBase

    val pickedFinishSameTile = pickedTile != null && pickedTile.number == finishingTile.number && pickedTile.tileColor == finishingTile.tileColor
    // A dayama needs all of these: a tile taken from a bot's pile, that is not the finishing tile
    // and does not match it in number and color. A value above 0 rules out seat 0.
    if (pickedTile != null && pickedTile.id != finishingTile.id && !pickedFinishSameTile && readLastDiscardPlayerIdx(lastDiscardPlayerIdxState) > 0) {
        val victimIdx = readLastDiscardPlayerIdx(lastDiscardPlayerIdxState)
        val isPickedRealOkey = pickedTile.isOkey && !pickedTile.isFalseJoker
        // A picked real okey scores a fixed amount, any other tile scores by its number
        val pEx = if (isPickedRealOkey) {
            when {
                isOkeyFinish && isCiftGoz -> 3000
                !isOkeyFinish && !isCiftGoz -> 1000
                else -> 2000
            }
        } else 10 * pickedTile.number * finishMult
        // Example: a picked 7 with finishMult 2 gives pEx 140, and a picked real okey gives 1000,
        // 2000 or 3000 by finish type. vPen is the victim's live penalty times finishMult and only
        // enters the total stored in DayamaData.
        val vPen = botLivePenalties[victimIdx - 1] * finishMult
        
        // pEx is charged to the seat the tile was picked from, both in its total and in this
        // round's extras.
        playerScores[victimIdx] += pEx
        currentRoundExtraScores[victimIdx] += pEx

        val vName = when (victimIdx) {
            1 -> bot1Name
            2 -> bot2Name
            3 -> bot3Name
            else -> "Biri"
        }
        writeDayamaInfo(dayamaInfoState, DayamaData(myPlayerLabel, vName, pEx, pEx + vPen, finishMult))
        soundManager.play("dayama")
        onDayamaMade()
    }

    // Each bot is charged its live penalty times finishMult. When that live penalty is 0, the bot
    // is charged its donme penalty times finishMult and a notice labelled with its seat number is
    // queued. Example: live 0, donme 30 and finishMult 2 add 60.
    for (i in 1..3) {
        val bIdx = i - 1
        val bPen = botLivePenalties[bIdx] * finishMult
        playerScores[i] += bPen
        tempGameScores[i] += bPen
        if (botLivePenalties[bIdx] == 0) {
            val donneCeza = botDonneCezas[bIdx] * finishMult
            playerScores[i] += donneCeza
            tempGameScores[i] += donneCeza
            donmeNotifQueue.add(Pair("Bot $i", donneCeza))
        }
    }
    if (donmeNotifQueue.isNotEmpty()) {
        writeDonmeNotifVersion(donmeNotifVersionState, readDonmeNotifVersion(donmeNotifVersionState) + 1)
    }

    // In partner mode, a positive gain for seat 2 this round is taken back from its total and its
    // round entry is zeroed.
    if (isPartnerMode) {
        val pGain = tempGameScores[2]
        if (pGain > 0) {
            playerScores[2] -= pGain
            tempGameScores[2] = 0
        }
    }
    // The per-round okey-discard flags are reset for every seat once the hand ends.
    for (idx in okeyDiscardedThisRound.indices) okeyDiscardedThisRound[idx] = false
    // Once a winner name is set, every action guard in this code returns early until a round
    // change clears it.
    writeWinningPlayerName(winningPlayerNameState, myPlayerLabel)
    soundManager.play("win")
    
    // BAKİYEYİ GÜNCELLE
    val wage = 20L + (if (isOkeyFinish) 25L else 0L) + (if (readDayamaInfo(dayamaInfoState) != null) 10L else 0L) + (if (readCurrentRound(currentRoundState) == readMaxRounds(maxRoundsState)) 20L else 0L)
    // Coins are a base of 20, plus 25 for an okey finish, 10 when dayama info is set, and 20 on
    // the final round. Example: an okey finish with a dayama on the last round pays 75.
    onUpdateCoins(wage)

    // The round lists are copied with toList, so later changes to them leave this history entry as
    // it is.
    scoreHistory.add(RoundResult(currentRoundIndicatorScores.toList(), tempGameScores, currentRoundExtraScores.toList()))
}

/**
 * Flips the hidden flag of an okey tile by storing a copy in its slot. Other tiles and empty slots
 * are left unchanged.
 */
fun toggleOkeyHidden(
    playerHand: SnapshotStateList<OkeyTile?>,
    tileIndex: Int
) {
    val tile = playerHand[tileIndex] ?: return
    if (tile.isOkey) {
        playerHand[tileIndex] = tile.copy(isHidden = !tile.isHidden)
    }
}

/**
 * Rebuilds the rack from slot 0 with matching tiles side by side. Tiles are grouped by number and
 * color; all real okeys share one group and all false jokers another. Each group adds its even
 * count to the pairs run and any odd leftover to the singles after it. Example: three red 5s put
 * two in the pairs run and one in the singles.
 */
fun sortHandByPairs(
    playerHand: SnapshotStateList<OkeyTile?>
) {
    val nonNull = playerHand.filterNotNull()
    val newHand = MutableList<OkeyTile?>(32) { null }
    
    // Çiftleri grupla
    val grouped = nonNull.groupBy { 
        if (it.isFalseJoker) "FJ" else if (it.isOkey) "OKEY" else "${it.number}-${it.tileColor}" 
    }
    
    val pairs = mutableListOf<OkeyTile>()
    val singles = mutableListOf<OkeyTile>()
    
    for (group in grouped.values) {
        val pairCount = group.size / 2
        repeat(pairCount * 2) { pairs.add(group[it]) }
        if (group.size % 2 != 0) singles.add(group.last())
    }
    
    var idx = 0
    for (p in pairs) { if (idx < 32) newHand[idx++] = p }
    for (s in singles) { if (idx < 32) newHand[idx++] = s }
    
    playerHand.clear()
    playerHand.addAll(newHand)
}

/**
 * Lays out the melds from getHandEvaluation longest first from slot 0, with one empty slot after
 * each. The unused tiles follow, ordered by color and then number. Example: melds of 4 and 3 fill
 * slots 0..3 and 5..7, and the unused tiles start at slot 9.
 */
fun sortHandByMelds(
    playerHand: SnapshotStateList<OkeyTile?>,
    indicatorTileState: MutableState<OkeyTile?>
) {
    val nonNull = playerHand.filterNotNull()
    val evaluation = getHandEvaluation(nonNull, readIndicatorTile(indicatorTileState))
    
    val newHand = MutableList<OkeyTile?>(32) { null }
    var idx = 0
    
    // Melds (Dizili)
    for (meld in evaluation.melds.sortedByDescending { it.size }) {
        for (t in meld) { if (idx < 32) newHand[idx++] = t }
        // idx can pass 31 here. The bound checks in both loops stop any write beyond the rack.
        idx++ // Boşluk
    }
    
    // Unused (Geri kalanlar): Renge göre, sonra sayıya göre
    val unused = evaluation.unused.sortedWith(compareBy({ it.tileColor }, { it.number }))
    for (u in unused) {
        while (idx < 32 && newHand[idx] != null) idx++ // Dolu hücreyi atla
        if (idx < 32) newHand[idx++] = u
    }
    
    playerHand.clear()
    playerHand.addAll(newHand)
}

fun openScoreboard(
    showScoreboardModalState: MutableState<Boolean>
) {
    writeShowScoreboardModal(showScoreboardModalState, true)
}

fun openExitWarning(
    showExitWarningModalState: MutableState<Boolean>
) {
    writeShowExitWarningModal(showExitWarningModalState, true)
}

fun openInGameSettings(
    showInGameSettingsModalState: MutableState<Boolean>
) {
    writeShowInGameSettingsModal(showInGameSettingsModalState, true)
}

// The player may show the indicator tile from hand on their turn, before drawing,
// while the first discard pile is still empty and nobody has shown it yet.
fun showIndicator(
    discardedTiles: List<SnapshotStateList<OkeyTile>>, botShownIndicator: SnapshotStateList<Boolean>,
    playerHand: SnapshotStateList<OkeyTile?>, playerScores: SnapshotStateList<Int>,
    currentRoundIndicatorScores: SnapshotStateList<Int>, myPlayerLabel: String, soundManager: GameSoundManager,
    onUpdateCoins: (Long) -> Unit, playerHasDrawnThisTurn: MutableState<Boolean>,
    shownIndicator: MutableState<Boolean>, turn: MutableIntState, indicatorTile: MutableState<OkeyTile?>,
    activeGostergeNotif: MutableState<GostergeNotification?>
) {
    val canShow = discardedTiles[0].isEmpty() && !readPlayerHasDrawnThisTurn(playerHasDrawnThisTurn)
    val anyoneShown = readShownIndicator(shownIndicator) || botShownIndicator.any { it }
    if (readTurn(turn) == 0 && !anyoneShown && canShow) {
        // The match is by number and color against the indicator, so any copy in the rack
        // qualifies.
        val indicatorInHand = playerHand.any {
            it != null &&
                it.number == readIndicatorTile(indicatorTile)?.number &&
                it.tileColor == readIndicatorTile(indicatorTile)?.tileColor
        }
        if (indicatorInHand) {
            writeShownIndicator(shownIndicator, true)
            // The indicator's score from gostergePuani is subtracted from the total and from this
            // round's indicator scores. A notice is set and 10 coins are awarded.
            val puan = gostergePuani(readIndicatorTile(indicatorTile))
            playerScores[0] = playerScores[0] - puan
            currentRoundIndicatorScores[0] = currentRoundIndicatorScores[0] - puan
            writeActiveGostergeNotif(activeGostergeNotif, GostergeNotification(myPlayerLabel, puan))
            soundManager.play("win")
            onUpdateCoins(10L)
        }
    }
}

fun setPlayerPenalties(playerLivePenalty: MutableIntState, playerDonneCeza: MutableIntState, live: Int, donne: Int) {
    writePlayerLivePenalty(playerLivePenalty, live)
    writePlayerDonneCeza(playerDonneCeza, donne)
}

/**
 * Serves tea to one seat, or to all four when targetIdx is -1. It acts only for a logged-in,
 * non-guest user whose coins cover the cost; otherwise nothing happens. One seat costs 25 and all
 * four cost 80. Each target seat gets tea in the drinks map and a new expiry job, and any earlier
 * job for that seat is cancelled first, so only the newest timer remains.
 */
fun serveTea(
    currentUser: UserProfile?,
    onUpdateCoins: (Long) -> Unit,
    bot1Name: String, bot2Name: String, bot3Name: String,
    context: Context,
    activeDrinks: MutableState<Map<Int, DrinkType>>, drinkJobs: MutableMap<Int, Job>,
    drinkScope: CoroutineScope, drinkFlightEvent: MutableState<DrinkFlightEvent?>,
    targetIdx: Int // -1 ise herkes, 0=Player, 1=Bot1, 2=Bot2, 3=Bot3
) {
    if (currentUser != null && !currentUser.isGuest) {
        val targets = if (targetIdx == -1) listOf(0, 1, 2, 3) else listOf(targetIdx)
        val cost = if (targetIdx == -1) 80L else 25L
        if (currentUser.coin >= cost) {
            writeActiveDrinks(activeDrinks, readActiveDrinks(activeDrinks) + targets.associateWith { DrinkType.TEA })
            targets.forEach { seat ->
                drinkJobs[seat]?.cancel()
                drinkJobs[seat] = drinkScope.launch {
                    teaDrinkExpiry(seat, drinkJobs, activeDrinks)
                }
            }
            // The balance check reads the profile that was passed in, and the charge is applied
            // through onUpdateCoins as a negative amount.
            onUpdateCoins(-cost)
            val targetName = when(targetIdx) { 0 -> "Kendime"; 1 -> bot1Name; 2 -> bot2Name; 3 -> bot3Name; else -> "" }
            val msg = if (targetIdx == -1) context.getString(R.string.game_tea_all) else context.getString(R.string.game_tea_one, targetName)
            // The flight event carries the drink, the target seats and the message, and
            // clearDrinkFlightEvent sets it back to null.
            writeDrinkFlightEvent(drinkFlightEvent, DrinkFlightEvent(DrinkType.TEA, targets, msg))
        }
    }
}

/**
 * Same flow as serveTea but with coffee, which costs 50 for one seat and 160 for all four.
 */
fun serveCoffee(
    currentUser: UserProfile?,
    onUpdateCoins: (Long) -> Unit,
    bot1Name: String, bot2Name: String, bot3Name: String,
    context: Context,
    activeDrinks: MutableState<Map<Int, DrinkType>>, drinkJobs: MutableMap<Int, Job>,
    drinkScope: CoroutineScope, drinkFlightEvent: MutableState<DrinkFlightEvent?>,
    targetIdx: Int // -1 ise herkes, 0=Player, 1=Bot1, 2=Bot2, 3=Bot3
) {
    if (currentUser != null && !currentUser.isGuest) {
        val targets = if (targetIdx == -1) listOf(0, 1, 2, 3) else listOf(targetIdx)
        val cost = if (targetIdx == -1) 160L else 50L
        if (currentUser.coin >= cost) {
            writeActiveDrinks(activeDrinks, readActiveDrinks(activeDrinks) + targets.associateWith { DrinkType.COFFEE })
            targets.forEach { seat ->
                drinkJobs[seat]?.cancel()
                drinkJobs[seat] = drinkScope.launch { coffeeDrinkExpiry(seat, drinkJobs, activeDrinks) }
            }
            onUpdateCoins(-cost)
            val targetName = when(targetIdx) { 0 -> "Kendime"; 1 -> bot1Name; 2 -> bot2Name; 3 -> bot3Name; else -> "" }
            val msg = if (targetIdx == -1) context.getString(R.string.game_coffee_all) else context.getString(R.string.game_coffee_one, targetName)
            writeDrinkFlightEvent(drinkFlightEvent, DrinkFlightEvent(DrinkType.COFFEE, targets, msg))
        }
    }
}

fun clearDrinkFlightEvent(drinkFlightEvent: MutableState<DrinkFlightEvent?>) {
    writeDrinkFlightEvent(drinkFlightEvent, null)
}

fun sendChatMessage(
    chatJobs: MutableMap<Int, Job>, chatScope: CoroutineScope, chatMessages: MutableState<Map<Int, String>>, msg: String
) {
    // Shows msg as seat 0's chat text, then cancels any running expiry job for seat 0 and starts a
    // new one.
    writeChatMessages(chatMessages, readChatMessages(chatMessages) + (0 to msg))
    chatJobs[0]?.cancel()
    chatJobs[0] = chatScope.launch { chatExpiry(chatJobs, chatMessages) }
}

fun playCoinsSound(soundManager: GameSoundManager) {
    soundManager.play("coins")
}

fun playWrongSound(soundManager: GameSoundManager) {
    soundManager.play("wrong")
}

fun closeSessionEndModal(showSessionEndModal: MutableState<Boolean>) {
    writeShowSessionEndModal(showSessionEndModal, false)
}

fun giveFiftyCoins(onUpdateCoins: (Long) -> Unit) {
    onUpdateCoins(50L)
}

fun giveHundredCoins(onUpdateCoins: (Long) -> Unit) {
    onUpdateCoins(100L)
}

/**
 * Always closes the win modal. Before the last round it also clears the round result and moves to
 * the next round. On the final round currentRound stays equal to maxRounds and the winner data
 * remains set. Example: round 3 of 5 becomes 4, while round 5 of 5 is left as it is.
 */
fun advanceToNextRound(
    showWinModal: MutableState<Boolean>, currentRound: MutableIntState, maxRoundsState: MutableIntState,
    winningPlayerName: MutableState<String?>, winningMelds: MutableState<List<List<OkeyTile>>?>,
    winnerHand: MutableState<List<OkeyTile?>>, finishTile: MutableState<OkeyTile?>,
    isOkeyWin: MutableState<Boolean>, dayamaInfo: MutableState<DayamaData?>
) {
    writeShowWinModal(showWinModal, false)
    if (readCurrentRound(currentRound) != readMaxRounds(maxRoundsState)) {
        val nextR = readCurrentRound(currentRound) + 1
        setWinningPlayerName(winningPlayerName, null)
        setWinningMelds(winningMelds, null)
        setWinnerHand(winnerHand, emptyList())
        setFinishTile(finishTile, null)
        setIsOkeyWin(isOkeyWin, false)
        setDayamaInfo(dayamaInfo, null)
        writeCurrentRound(currentRound, nextR)
    }
}

/**
 * Starts a new session. maxRounds takes the pending round count, all scores and history are
 * zeroed, winner data and both end modals are cleared, and the round is set to 1. It raises the
 * restart trigger and returns the old value: for example, 4 is written as 5 and 4 is returned.
 */
fun resetGame(
    playerScores: SnapshotStateList<Int>, scoreHistory: SnapshotStateList<RoundResult>,
    currentRoundIndicatorScores: SnapshotStateList<Int>, currentRoundExtraScores: SnapshotStateList<Int>,
    pendingRestartRounds: MutableIntState, maxRoundsState: MutableIntState,
    winningPlayerName: MutableState<String?>, winningMelds: MutableState<List<List<OkeyTile>>?>,
    winnerHand: MutableState<List<OkeyTile?>>, finishTile: MutableState<OkeyTile?>,
    isOkeyWin: MutableState<Boolean>, dayamaInfo: MutableState<DayamaData?>,
    showWinModal: MutableState<Boolean>, showSessionEndModal: MutableState<Boolean>,
    currentRound: MutableIntState, roundRestartTrigger: MutableIntState
): Int {
    writeMaxRounds(maxRoundsState, readPendingRestartRounds(pendingRestartRounds))
    playerScores.fill(0); scoreHistory.clear(); currentRoundIndicatorScores.fill(0); currentRoundExtraScores.fill(0)
    setWinningPlayerName(winningPlayerName, null); setWinningMelds(winningMelds, null); setWinnerHand(winnerHand, emptyList()); setFinishTile(finishTile, null)
    setIsOkeyWin(isOkeyWin, false); setDayamaInfo(dayamaInfo, null); writeShowWinModal(showWinModal, false); writeShowSessionEndModal(showSessionEndModal, false)
    writeCurrentRound(currentRound, 1)
    val previousTrigger = readRoundRestartTrigger(roundRestartTrigger)
    writeRoundRestartTrigger(roundRestartTrigger, previousTrigger + 1)
    return previousTrigger
}

/**
 * The pending round count moves in steps of one: decrement stops at 1 and increment stops at 7.
 */
fun decrementPendingRestart(pendingRestartRounds: MutableIntState) {
    if (readPendingRestartRounds(pendingRestartRounds) > 1) writePendingRestartRounds(pendingRestartRounds, readPendingRestartRounds(pendingRestartRounds) - 1)
}

fun incrementPendingRestart(pendingRestartRounds: MutableIntState) {
    if (readPendingRestartRounds(pendingRestartRounds) < 7) writePendingRestartRounds(pendingRestartRounds, readPendingRestartRounds(pendingRestartRounds) + 1)
}

/**
 * The first restart is free. After that, restartCount is at least 1, and pressing restart opens
 * the ad modal instead.
 */
fun onRestartPressed(doRestartGame: () -> Unit, restartCount: MutableIntState, showRestartAdModal: MutableState<Boolean>) {
    if (readRestartCount(restartCount) >= 1) {
        writeShowRestartAdModal(showRestartAdModal, true)
    } else {
        writeRestartCount(restartCount, readRestartCount(restartCount) + 1)
        doRestartGame()
    }
}

fun onQuitPressed(onQuit: () -> Unit) {
    onQuit()
}

/**
 * Restarts from the ad modal without an ad. It closes the modal and counts the restart before
 * doRestartGame runs.
 */
fun confirmRestart(doRestartGame: () -> Unit, showRestartAdModal: MutableState<Boolean>, restartCount: MutableIntState) {
    writeShowRestartAdModal(showRestartAdModal, false)
    writeRestartCount(restartCount, readRestartCount(restartCount) + 1)
    doRestartGame()
}

/**
 * The button is disabled until isAdReady is true, and a click runs onRestartAdWatched.
 */
@Composable
fun RestartAdButton(onWatchInterstitialAd: () -> Unit, isAdReady: Boolean, doRestartGame: () -> Unit, showRestartAdModal: MutableState<Boolean>, restartCount: MutableIntState) {
    Button(
        onClick = {
            onRestartAdWatched(onWatchInterstitialAd, doRestartGame, showRestartAdModal, restartCount)
        },
        enabled = isAdReady,
        colors = ButtonDefaults.buttonColors(containerColor = GoldColor),
        shape = RoundedCornerShape(8.dp)
    ) {
        Text(stringResource(R.string.game_restart_ad_btn), color = Color.Black, fontWeight = FontWeight.Bold)
    }
}

/**
 * In one call it closes the modal, starts the ad, counts the restart and restarts the game.
 */
fun onRestartAdWatched(
    onWatchInterstitialAd: () -> Unit,
    doRestartGame: () -> Unit,
    showRestartAdModal: MutableState<Boolean>,
    restartCount: MutableIntState
) {
    showRestartAdModal.value = false
    onWatchInterstitialAd()
    restartCount.intValue = restartCount.intValue + 1
    doRestartGame()
}

/**
 * Outlined alternative that restarts without an ad through restartGameWithoutAd.
 */
@Composable
fun RestartButton(
    doRestartGame: () -> Unit,
    showRestartAdModal: MutableState<Boolean>,
    restartCount: MutableIntState
) {
    val borderColor = Color.White.copy(alpha = 0.25f)
    val shape = RoundedCornerShape(8.dp)

    OutlinedButton(
        onClick = { restartGameWithoutAd(doRestartGame, showRestartAdModal, restartCount) },
        shape = shape,
        border = BorderStroke(1.dp, borderColor)
    ) {
        Text(stringResource(R.string.win_restart_btn), color = Color.White, fontWeight = FontWeight.Bold)
    }
}

/**
 * Same steps as confirmRestart, but it writes the holders directly.
 */
fun restartGameWithoutAd(
    doRestartGame: () -> Unit,
    showRestartAdModal: MutableState<Boolean>,
    restartCount: MutableIntState
) {
    showRestartAdModal.value = false
    restartCount.intValue = restartCount.intValue + 1
    doRestartGame()
}

fun closeSettings(
    showInGameSettingsModal: MutableState<Boolean>
) {
    showInGameSettingsModal.value = false
}

fun closeScoreboard(
    showScoreboardModal: MutableState<Boolean>
) {
    showScoreboardModal.value = false
}

fun exitWithPenalty(
    playerScores: SnapshotStateList<Int>,
    currentUser: UserProfile?,
    onUpdatePoints: (Int) -> Unit,
    onQuit: () -> Unit,
    showExitWarningModal: MutableState<Boolean>
) {
    showExitWarningModal.value = false

    // Leaving mid-game adds 60 penalty to the local player's score
    playerScores[0] += 60

    // Only a logged-in, non-guest user has -60 reported to the account. The local score gets the
    // penalty either way, and onQuit runs last.
    if (currentUser != null && !currentUser.isGuest) {
        onUpdatePoints(-60)
    }

    onQuit()
}

fun dismissExitWarning(
    showExitWarningModal: MutableState<Boolean>
) {
    showExitWarningModal.value = false
}

// ============================================================================
// COMPOSABLE YARDIMCI BİLEŞENLER
// ============================================================================

@Composable
fun ColumnScope.CardMessage(msg: String) {
    Text(
        text = msg,
        modifier = Modifier.padding(horizontal = 28.dp, vertical = 14.dp),
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

@Composable
fun ColumnScope.PenaltyRow(context: Context, name: String, ceza: Int) {
    // One line of a rotation-penalty notice: an icon followed by the localized text formatted with
    // the name and the penalty.
    Row(
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("🔄", fontSize = 18.sp)
        Text(
            context.getString(R.string.game_rotate_notif, name, ceza),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}

@Composable
fun ColumnScope.JokerRow(msg: String) {
    // Same row layout for a joker message: the given text centered next to an icon.
    Row(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("🃏", fontSize = 22.sp)
        Text(
            msg,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center
        )
    }
}
