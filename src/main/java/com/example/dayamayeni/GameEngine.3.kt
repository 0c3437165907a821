package com.example.dayamayeni

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

fun readCurrentRound(currentRoundState: MutableIntState): Int = currentRoundState.intValue

fun readTurn(turnState: MutableIntState): Int = turnState.intValue

fun readHasDrawn(hasDrawnState: MutableState<Boolean>): Boolean = hasDrawnState.value

fun readShowDeckEmptyModal(showDeckEmptyModalState: MutableState<Boolean>): Boolean = showDeckEmptyModalState.value

fun readWinningPlayerName(winningPlayerNameState: MutableState<String?>): String? = winningPlayerNameState.value

fun readPickedTileFromDiscard(pickedTileFromDiscardState: MutableState<OkeyTile?>): OkeyTile? = pickedTileFromDiscardState.value

fun readIndicatorTile(indicatorTileState: MutableState<OkeyTile?>): OkeyTile? = indicatorTileState.value

fun writePickedTileFromDiscard(
    pickedTileFromDiscardState: MutableState<OkeyTile?>,
    tile: OkeyTile?
) {
    pickedTileFromDiscardState.value = tile
}

fun writeShowIllegalWinWarning(
    showIllegalWinWarningState: MutableState<Boolean>,
    value: Boolean
) {
    showIllegalWinWarningState.value = value
}

fun writeWinningMelds(
    winningMeldsState: MutableState<List<List<OkeyTile>>>,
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

fun writeHasDrawn(
    hasDrawnState: MutableState<Boolean>,
    value: Boolean
) {
    hasDrawnState.value = value
}

fun writeShowDeckEmptyModal(
    showDeckEmptyModalState: MutableState<Boolean>,
    value: Boolean
) {
    showDeckEmptyModalState.value = value
}

fun readShowExitWarningModal(showExitWarningModalState: MutableState<Boolean>): Boolean = showExitWarningModalState.value

fun readShowInGameSettingsModal(showInGameSettingsModalState: MutableState<Boolean>): Boolean = showInGameSettingsModalState.value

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
    winningMeldsState: MutableState<List<List<OkeyTile>>>,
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
    // Clicking a tile is treated as finishing with it, so this runs only on player 0's turn, after
    // a draw, with no deck-empty modal open and no winner yet.
    if (readTurn(turnState) != 0 || !readHasDrawn(hasDrawnState) || readShowDeckEmptyModal(showDeckEmptyModalState) || readWinningPlayerName(winningPlayerNameState) != null) return
    val clickedTile = playerHand[tileIndex] ?: return
    val ptfd = readPickedTileFromDiscard(pickedTileFromDiscardState)
    // Finishing with the very tile just taken from the discard pile is rejected.
    if (ptfd != null && clickedTile.id == ptfd.id) {
        writeShowIllegalWinWarning(showIllegalWinWarningState, true)
        soundManager.play("warning")
        return
    }

    val finishingTile = clickedTile
    val tempHand = playerHand.toMutableList()
    tempHand.removeAt(tileIndex)

    val spatialEval = evaluateSpatialHand(tempHand, readIndicatorTile(indicatorTileState))
    val failEval = getHandEvaluation(tempHand.filterNotNull(), readIndicatorTile(indicatorTileState))
    
    // The remaining hand passes if either evaluation has zero penalty: the spatial one keeps empty
    // slots, the other ignores them.
    if (spatialEval.penalty != 0 && failEval.penalty != 0) {
        writeShowHandNotFinishedWarning(showHandNotFinishedWarningState, true)
        soundManager.play("warning")
        return
    }

    val tempGameScores = mutableListOf(0, 0, 0, 0)
    // Spatial melds are preferred whenever that evaluation alone succeeded.
    val currentWinningMelds = if (spatialEval.penalty == 0) spatialEval.melds else failEval.melds
    
    writeWinningMelds(winningMeldsState, currentWinningMelds)
    writeFinishTile(finishTileState, finishingTile)
    
    val isOkeyFinish = finishingTile.isOkey() && !finishingTile.isFalseJoker()
    writeIsOkeyWin(isOkeyWinState, isOkeyFinish)
    writeWinnerHand(winnerHandState, playerHand.mapIndexed { i, t -> if (i == tileIndex) null else t })

    val ind = readIndicatorTile(indicatorTileState)
    // Without an indicator tile the color multiplier defaults to 2.
    val colorMult = ind?.tileColor?.multiplier ?: 2
    // Pairs are counted on the full hand, including the finishing tile.
    val isCiftGoz = countPairs(playerHand.filterNotNull(), readIndicatorTile(indicatorTileState)) >= 7

    // Okey finish with seven pairs gives 4, neither gives 1, exactly one gives 2. With colorMult
    // 3, an okey finish without pairs costs 200 * 3 = 600.
    val finishMult = if (isOkeyFinish && isCiftGoz) 4 else if (!isOkeyFinish && !isCiftGoz) 1 else 2
    val finishBase = when {
        isOkeyFinish && isCiftGoz -> 400 * colorMult
        !isOkeyFinish && !isCiftGoz -> 20 * colorMult
        else -> 200 * colorMult
    }
    playerScores[0] -= finishBase
    tempGameScores[0] -= finishBase

    val pickedFinishSameTile = ptfd != null && ptfd.number == finishingTile.number && ptfd.tileColor == finishingTile.tileColor
    // Dayama needs a picked discard that differs from the finishing tile by id and by
    // number/color, and a bot (index 1 to 3) as the last discarder.
    if (ptfd != null && ptfd.id != finishingTile.id && !pickedFinishSameTile && readLastDiscardPlayerIdx(lastDiscardPlayerIdxState) > 0) {
        val victimIdx = readLastDiscardPlayerIdx(lastDiscardPlayerIdxState)
        val isPickedRealOkey = ptfd.isOkey() && !ptfd.isFalseJoker()
        // A picked real okey scores a fixed amount, any other tile scores by its number
        val pEx = if (isPickedRealOkey) {
            when {
                isOkeyFinish && isCiftGoz -> 3000
                !isOkeyFinish && !isCiftGoz -> 1000
                else -> 2000
            }
        } else 10 * ptfd.number * finishMult
        // vPen only goes into the displayed DayamaData; the victim's live penalty itself is added
        // in the loop below.
        val vPen = botLivePenalties[victimIdx - 1] * finishMult
        
        // The extra goes to playerScores and currentRoundExtraScores but not to tempGameScores, so
        // the history row keeps it separate.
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

    for (i in 1..3) {
        val bIdx = i - 1
        val bPen = botLivePenalties[bIdx] * finishMult
        playerScores[i] += bPen
        tempGameScores[i] += bPen
        // The donme penalty applies only to a bot whose live penalty is zero, and is scaled by the
        // same finish multiplier.
        if (botLivePenalties[bIdx] == 0) {
            val donneCeza = botDonneCezas[bIdx] * finishMult
            playerScores[i] += donneCeza
            tempGameScores[i] += donneCeza
            donmeNotifQueue.add(Pair("Bot $i", donneCeza))
        }
    }
    // The version is bumped whenever the queue is non-empty, including entries that were already
    // queued.
    if (donmeNotifQueue.isNotEmpty()) {
        writeDonmeNotifVersion(donmeNotifVersionState, readDonmeNotifVersion(donmeNotifVersionState) + 1)
    }

    // In partner mode a positive gain for seat 2 is cancelled; a negative one is kept.
    if (isPartnerMode) {
        val pGain = tempGameScores[2]
        if (pGain > 0) {
            playerScores[2] -= pGain
            tempGameScores[2] = 0
        }
    }
    // Cleared so the next round starts with no okey discards recorded.
    for (idx in okeyDiscardedThisRound.indices) okeyDiscardedThisRound[idx] = false
    writeWinningPlayerName(winningPlayerNameState, myPlayerLabel)
    soundManager.play("win")
    
    // BAKİYEYİ GÜNCELLE
    val wage = 20L + (if (isOkeyFinish) 25L else 0L) + (if (readDayamaInfo(dayamaInfoState) != null) 10L else 0L) + (if (readCurrentRound(currentRoundState) == readMaxRounds(maxRoundsState)) 20L else 0L)
    onUpdateCoins(wage)

    scoreHistory.add(RoundResult(currentRoundIndicatorScores.toList(), tempGameScores, currentRoundExtraScores.toList()))
}

fun toggleOkeyHidden(
    playerHand: SnapshotStateList<OkeyTile?>,
    tileIndex: Int
) {
    val tile = playerHand[tileIndex] ?: return
    if (tile.isOkey()) {
        // Only okey tiles can be hidden or shown.
        playerHand[tileIndex] = tile.copy(isHidden = !tile.isHidden)
    }
}

fun sortHandByPairs(
    playerHand: SnapshotStateList<OkeyTile?>
) {
    val nonNull = playerHand.filterNotNull()
    // The hand is rebuilt in 32 slots; tiles beyond slot 32 are dropped.
    val newHand = MutableList<OkeyTile?>(32) { null }
    
    // Çiftleri grupla
    val grouped = nonNull.groupBy { 
        // False jokers and okeys group by kind, other tiles by number and color.
        if (it.isFalseJoker()) "FJ" else if (it.isOkey()) "OKEY" else "${it.number}-${it.tileColor}" 
    }
    
    val pairs = mutableListOf<OkeyTile>()
    val singles = mutableListOf<OkeyTile>()
    
    for (group in grouped.values) {
        val pairCount = group.size / 2
        // A group of three yields one pair and one single; a group of four yields two pairs.
        repeat(pairCount * 2) { pairs.add(group[it]) }
        if (group.size % 2 != 0) singles.add(group.last())
    }
    
    var idx = 0
    for (p in pairs) { if (idx < 32) newHand[idx++] = p }
    for (s in singles) { if (idx < 32) newHand[idx++] = s }
    
    playerHand.clear()
    playerHand.addAll(newHand)
}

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
