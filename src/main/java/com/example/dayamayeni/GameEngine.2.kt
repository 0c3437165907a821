package com.example.dayamayeni

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

// ==========================================
// 2. ANA OYUN MOTORU
// ==========================================

private fun setPlayerDonneCeza(state: MutableIntState, value: Int) { state.intValue = value }

fun readActiveDrinks(state: MutableState<Map<Int, DrinkType>>): Map<Int, DrinkType> = state.value
fun writeActiveDrinks(state: MutableState<Map<Int, DrinkType>>, value: Map<Int, DrinkType>) { state.value = value }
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

fun tryDrawFromDeck(deck: SnapshotStateList<OkeyTile>, soundManager: GameSoundManager, playerHand: SnapshotStateList<OkeyTile?>, turn: MutableIntState, hasDrawn: MutableState<Boolean>, showDeckEmptyModal: MutableState<Boolean>, winningPlayerName: MutableState<String?>, pickedTileFromDiscard: MutableState<OkeyTile?>, playerHasDrawnThisTurn: MutableState<Boolean>, targetIndex: Int? = null) {
    // Only player 0 may draw, and only once per turn. Nothing is drawn while the empty-deck modal
    // is shown or after a winner is set.
    if (readTurn(turn) != 0 || readHasDrawn(hasDrawn) || deck.isEmpty() || readShowDeckEmptyModal(showDeckEmptyModal) || readWinningPlayerName(winningPlayerName) != null) return
    val tile = deck.removeAt(0)
    soundManager.play("draw")
    // Clearing this means the discard restriction in tryDiscardTile does not apply to a tile drawn
    // from the deck.
    writePickedTileFromDiscard(pickedTileFromDiscard, null)

    // An index outside 0..31 is ignored, and the tile goes into the first empty slot instead.
    val targetEmptyIdx = if (targetIndex != null && targetIndex in 0..31) {
        if (playerHand[targetIndex] == null) targetIndex
        else {
            val firstEmpty = playerHand.indexOf(null)
            // An occupied target slot is freed by moving its tile to the first empty slot. The
            // drawn tile then takes the target. With no empty slot the result is -1.
            if (firstEmpty != -1) { playerHand[firstEmpty] = playerHand[targetIndex]; targetIndex } else -1
        }
    } else playerHand.indexOf(null)

    if (targetEmptyIdx != -1) {
        playerHand[targetEmptyIdx] = tile
        writeHasDrawn(hasDrawn, true)
        writePlayerHasDrawnThisTurn(playerHasDrawnThisTurn, true)
    } else {
        // When the rack is full, the tile goes back on top of the deck and hasDrawn stays false,
        // so the draw can be retried.
        deck.add(0, tile)
    }
}

fun tryTakeFromLeftDiscard(discardedTiles: List<SnapshotStateList<OkeyTile>>, soundManager: GameSoundManager, playerHand: SnapshotStateList<OkeyTile?>, turn: MutableIntState, hasDrawn: MutableState<Boolean>, showDeckEmptyModal: MutableState<Boolean>, winningPlayerName: MutableState<String?>, pickedTileFromDiscard: MutableState<OkeyTile?>, lastDiscardPlayerIdx: MutableIntState, playerHasDrawnThisTurn: MutableState<Boolean>, targetIndex: Int? = null) {
    val idx = 3 // Sol Çekme
    if (readTurn(turn) != 0 || readHasDrawn(hasDrawn) || discardedTiles[idx].isEmpty() || readShowDeckEmptyModal(showDeckEmptyModal) || readWinningPlayerName(winningPlayerName) != null) return
    // The last element is the top of the left pile, pile 3.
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
        // When the rack is full, the tile goes back on top of the left pile.
        discardedTiles[3].add(takenTile)
    }
}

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
    // A discard is refused until a tile has been drawn this turn.
    if (!readHasDrawn(hasDrawn)) { writeShowMustDrawWarning(showMustDrawWarning, true); soundManager.play("wrong"); return }

    // Tapping an empty slot does nothing.
    val tile = playerHand[tileIndex] ?: return

    if (readPickedTileFromDiscard(pickedTileFromDiscard) != null) {
        // A tile with the same number and colour as the one taken from the discard pile cannot be
        // thrown back this turn.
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
        // The penalty is added both to the running total and to this round's extra score, for
        // example 0 + 101 = 101 in each.
        val ceza = 101
        playerScores[0] = playerScores[0] + ceza
        currentRoundExtraScores[0] = currentRoundExtraScores[0] + ceza
        okeyAtmaNotifQueue.add(context.getString(R.string.game_okey_discard_notif, myPlayerLabel, ceza))
        writeOkeyAtmaNotifVersion(okeyAtmaNotifVersion, readOkeyAtmaNotifVersion(okeyAtmaNotifVersion) + 1)
    }

    // Cleared so the next turn starts with no discard restriction.
    writePickedTileFromDiscard(pickedTileFromDiscard, null)

    // Turns cycle 0→1→2→3→0. From player 0 this is always 1.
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
    val tileCount = sourceIndices.size

    // Seçilen taşları sırayla tutuyoruz
    val groupTiles = sourceIndices.map { playerHand[it] }

    // Grubun rafın dışına taşmaması için başlangıç konumu sınırlanır
    val actualStart = targetStartIdx.coerceIn(0, 32 - tileCount)

    // The sources are emptied first so the scan below does not place grouped tiles a second time.
    for (idx in sourceIndices) {
        playerHand[idx] = null
    }

    val finalHand = MutableList<OkeyTile?>(32) { null }

    // Grup, hedef konumdan itibaren yerleştirilir
    for (i in 0 until tileCount) {
        finalHand[actualStart + i] = groupTiles[i]
    }

    // Kalan taşlar yerinde kalır; yeri doluysa önce sağa, sonra sola aynı sırada boş yer aranır
    for (i in 0 until 32) {
        val tile = playerHand[i] ?: continue
        if (finalHand[i] == null) {
            finalHand[i] = tile
            continue
        }
        // Rows are 16 slots wide. For i = 20, rowStart is 16 and rowEnd is 31.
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
        // Only when the tile's own row is full does it fall back to the first empty slot anywhere
        // on the rack.
        if (!placed) {
            val absoluteEmpty = finalHand.indexOf(null)
            if (absoluteEmpty != -1) {
                finalHand[absoluteEmpty] = tile
            }
        }
    }

    // The rack keeps exactly 32 entries, with null for empty slots.
    playerHand.clear()
    playerHand.addAll(finalHand)
}
