package com.example.dayamayeni

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlin.Pair

// ═══════════════════════════════════════════════════════════════════════════
// OKEY GAME ENGINE
// ═══════════════════════════════════════════════════════════════════════════

// ─── Callback / helper sabitleri ─────────────────────────────────────────
private val onMusicEnabledChanged: (Boolean) -> Unit = { enabled -> MusicPlayerManager.applyMusicEnabled(enabled) }
/**
 * These lambdas do nothing when called. A parameter that takes one still gets a callback, but the
 * change it reports goes nowhere.
 */
private val onFlagChange:    (Boolean) -> Unit = {}
private val onCountChange:   (Int)     -> Unit = {}
private val onTimeChange:    (Long)    -> Unit = {}
private val onFlagChangeAlt: (Boolean) -> Unit = {}
private val onClickNoop:     ()        -> Unit = {}
private val onDismissNoop:   ()        -> Unit = {}

// ─── State delegeleri için okuma/yazma yardımcıları ──────────────────────

private fun GameScreen_currentRound_read(currentRoundDelegate: MutableIntState): Int = currentRoundDelegate.intValue
/**
 * Each read/write pair works on a holder that the caller passes in. Nothing is kept between calls,
 * so these helpers hold no state of their own.
 */
private fun GameScreen_currentRound_write(currentRoundDelegate: MutableIntState, value: Int) {
    currentRoundDelegate.intValue = value
}

private fun GameScreen_maxRoundsState_read(maxRoundsStateDelegate: MutableIntState): Int = maxRoundsStateDelegate.intValue
/**
 * Stores any Int without a range check. Any limit on the number of rounds must be enforced by the
 * caller.
 */
private fun GameScreen_maxRoundsState_write(maxRoundsStateDelegate: MutableIntState, value: Int) {
    maxRoundsStateDelegate.intValue = value
}

/**
 * Reading intValue inside a composable or effect subscribes that caller, so the next changed write
 * reruns it.
 */
private fun GameScreen_roundRestartTrigger_read(roundRestartTriggerDelegate: MutableIntState): Int = roundRestartTriggerDelegate.intValue
/**
 * Compose notifies readers of a MutableIntState only when the stored Int changes, so each new
 * event must write a different number than before, for example 3 then 4. Writing the same number
 * again reruns nothing.
 */
private fun GameScreen_roundRestartTrigger_write(roundRestartTriggerDelegate: MutableIntState, value: Int) {
    roundRestartTriggerDelegate.intValue = value
}

private fun GameScreen_botAiTrigger_read(botAiTriggerDelegate: MutableIntState): Int = botAiTriggerDelegate.intValue
/**
 * This is a counter in the same way as the round restart trigger. Only a write that changes the
 * number reaches the code that reads it.
 */
private fun GameScreen_botAiTrigger_write(botAiTriggerDelegate: MutableIntState, value: Int) {
    botAiTriggerDelegate.intValue = value
}

/**
 * The holder is non-null, so this always returns a tile. It cannot be cleared the way the finish
 * tile can.
 */
private fun GameScreen_indicatorTile_read(indicatorTileDelegate: MutableState<OkeyTile>): OkeyTile = indicatorTileDelegate.value
private fun GameScreen_indicatorTile_write(indicatorTileDelegate: MutableState<OkeyTile>, tile: OkeyTile) {
    indicatorTileDelegate.value = tile
}

private fun GameScreen_isDealing_read(isDealingDelegate: MutableState<Boolean>): Boolean = isDealingDelegate.value
private fun GameScreen_isDealing_write(isDealingDelegate: MutableState<Boolean>, value: Boolean) {
    isDealingDelegate.value = value
}

private fun GameScreen_turn_read(turnDelegate: MutableIntState): Int = turnDelegate.intValue
private fun GameScreen_turn_write(turnDelegate: MutableIntState, value: Int) {
    turnDelegate.intValue = value
}

private fun GameScreen_hasDrawn_read(hasDrawnDelegate: MutableState<Boolean>): Boolean = hasDrawnDelegate.value
private fun GameScreen_hasDrawn_write(hasDrawnDelegate: MutableState<Boolean>, value: Boolean) {
    hasDrawnDelegate.value = value
}

private fun GameScreen_playerHasDrawnThisTurn_read(playerHasDrawnThisTurnDelegate: MutableState<Boolean>): Boolean = playerHasDrawnThisTurnDelegate.value
private fun GameScreen_playerHasDrawnThisTurn_write(playerHasDrawnThisTurnDelegate: MutableState<Boolean>, value: Boolean) {
    playerHasDrawnThisTurnDelegate.value = value
}

private fun GameScreen_shownIndicator_read(shownIndicatorDelegate: MutableState<Boolean>): Boolean = shownIndicatorDelegate.value
private fun GameScreen_shownIndicator_write(shownIndicatorDelegate: MutableState<Boolean>, value: Boolean) {
    shownIndicatorDelegate.value = value
}

private fun GameScreen_winningPlayerName_read(winningPlayerNameDelegate: MutableState<String>): String = winningPlayerNameDelegate.value
private fun GameScreen_winningPlayerName_write(winningPlayerNameDelegate: MutableState<String>, value: String) {
    winningPlayerNameDelegate.value = value
}

private fun GameScreen_winningMelds_read(winningMeldsDelegate: MutableState<List<List<OkeyTile>>>): List<List<OkeyTile>> = winningMeldsDelegate.value
/**
 * The list is stored as given. Compose observes only this assignment, so changing the same list's
 * contents in place afterwards notifies no reader.
 */
private fun GameScreen_winningMelds_write(winningMeldsDelegate: MutableState<List<List<OkeyTile>>>, melds: List<List<OkeyTile>>) {
    winningMeldsDelegate.value = melds
}

private fun GameScreen_winnerHand_read(winnerHandDelegate: MutableState<List<OkeyTile>>): List<OkeyTile> = winnerHandDelegate.value
/**
 * Stores the reference it receives. Compose sees a change only through this assignment, never
 * through edits made inside the list.
 */
private fun GameScreen_winnerHand_write(winnerHandDelegate: MutableState<List<OkeyTile>>, hand: List<OkeyTile>) {
    winnerHandDelegate.value = hand
}

private fun GameScreen_finishTile_read(finishTileDelegate: MutableState<OkeyTile?>): OkeyTile? = finishTileDelegate.value
/**
 * The type is nullable, so writing null clears the stored tile. Readers must handle null.
 */
private fun GameScreen_finishTile_write(finishTileDelegate: MutableState<OkeyTile?>, tile: OkeyTile?) {
    finishTileDelegate.value = tile
}

private fun GameScreen_isOkeyWin_read(isOkeyWinDelegate: MutableState<Boolean>): Boolean = isOkeyWinDelegate.value
private fun GameScreen_isOkeyWin_write(isOkeyWinDelegate: MutableState<Boolean>, value: Boolean) {
    isOkeyWinDelegate.value = value
}

private fun GameScreen_dayamaInfo_read(dayamaInfoDelegate: MutableState<DayamaData?>): DayamaData? = dayamaInfoDelegate.value
/**
 * Passing null clears the stored dayama data. Callers of the read must check for null.
 */
private fun GameScreen_dayamaInfo_write(dayamaInfoDelegate: MutableState<DayamaData?>, data: DayamaData?) {
    dayamaInfoDelegate.value = data
}

private fun GameScreen_showWinModal_read(showWinModalDelegate: MutableState<Boolean>): Boolean = showWinModalDelegate.value
private fun GameScreen_showWinModal_write(showWinModalDelegate: MutableState<Boolean>, value: Boolean) {
    showWinModalDelegate.value = value
}

private fun GameScreen_showSessionEndModal_read(showSessionEndModalDelegate: MutableState<Boolean>): Boolean = showSessionEndModalDelegate.value
private fun GameScreen_showSessionEndModal_write(showSessionEndModalDelegate: MutableState<Boolean>, value: Boolean) {
    showSessionEndModalDelegate.value = value
}

private fun GameScreen_pendingRestartRounds_read(pendingRestartRoundsDelegate: MutableIntState): Int = pendingRestartRoundsDelegate.intValue
private fun GameScreen_pendingRestartRounds_write(pendingRestartRoundsDelegate: MutableIntState, value: Int) {
    pendingRestartRoundsDelegate.intValue = value
}

private fun GameScreen_isEndSequenceRunning_read(isEndSequenceRunningDelegate: MutableState<Boolean>): Boolean = isEndSequenceRunningDelegate.value
private fun GameScreen_isEndSequenceRunning_write(isEndSequenceRunningDelegate: MutableState<Boolean>, value: Boolean) {
    isEndSequenceRunningDelegate.value = value
}

private fun GameScreen_restartCount_read(restartCountDelegate: MutableIntState): Int = restartCountDelegate.intValue
private fun GameScreen_restartCount_write(restartCountDelegate: MutableIntState, value: Int) {
    restartCountDelegate.intValue = value
}

private fun GameScreen_showRestartAdModal_read(showRestartAdModalDelegate: MutableState<Boolean>): Boolean = showRestartAdModalDelegate.value
private fun GameScreen_showRestartAdModal_write(showRestartAdModalDelegate: MutableState<Boolean>, value: Boolean) {
    showRestartAdModalDelegate.value = value
}

private fun GameScreen_slapVictimIndex_read(slapVictimIndexDelegate: MutableIntState): Int = slapVictimIndexDelegate.intValue
/**
 * The value is stored unchecked. Whoever indexes with it must make sure it is in range first.
 */
private fun GameScreen_slapVictimIndex_write(slapVictimIndexDelegate: MutableIntState, value: Int) {
    slapVictimIndexDelegate.intValue = value
}

private fun GameScreen_slapTrigger_read(slapTriggerDelegate: MutableIntState): Int = slapTriggerDelegate.intValue
/**
 * Only a changed number reaches readers, so a repeated event needs a value different from the last
 * one.
 */
private fun GameScreen_slapTrigger_write(slapTriggerDelegate: MutableIntState, value: Int) {
    slapTriggerDelegate.intValue = value
}

private fun GameScreen_dayamaOverlayText_read(dayamaOverlayTextDelegate: MutableState<String?>): String? = dayamaOverlayTextDelegate.value
/**
 * A null value clears the overlay text. Readers get null back until a string is written.
 */
private fun GameScreen_dayamaOverlayText_write(dayamaOverlayTextDelegate: MutableState<String?>, value: String?) {
    dayamaOverlayTextDelegate.value = value
}

private fun GameScreen_pickedTileFromDiscard_read(pickedTileFromDiscardDelegate: MutableState<OkeyTile?>): OkeyTile? = pickedTileFromDiscardDelegate.value
private fun GameScreen_pickedTileFromDiscard_write(pickedTileFromDiscardDelegate: MutableState<OkeyTile?>, tile: OkeyTile?) {
    // Accepts null so the picked tile can be cleared. The read returns null in that case.
    pickedTileFromDiscardDelegate.value = tile
}

private fun GameScreen_lastDiscardPlayerIdx_read(lastDiscardPlayerIdxDelegate: MutableIntState): Int = lastDiscardPlayerIdxDelegate.intValue
private fun GameScreen_lastDiscardPlayerIdx_write(lastDiscardPlayerIdxDelegate: MutableIntState, value: Int) {
    lastDiscardPlayerIdxDelegate.intValue = value
}

private fun GameScreen_showDeckEmptyModal_read(showDeckEmptyModalDelegate: MutableState<Boolean>): Boolean = showDeckEmptyModalDelegate.value
private fun GameScreen_showDeckEmptyModal_write(showDeckEmptyModalDelegate: MutableState<Boolean>, value: Boolean) {
    showDeckEmptyModalDelegate.value = value
}

private fun GameScreen_showScoreboardModal_read(showScoreboardModalDelegate: MutableState<Boolean>): Boolean = showScoreboardModalDelegate.value
private fun GameScreen_showScoreboardModal_write(showScoreboardModalDelegate: MutableState<Boolean>, value: Boolean) {
    showScoreboardModalDelegate.value = value
}

private fun GameScreen_showExitWarningModal_read(showExitWarningModalDelegate: MutableState<Boolean>): Boolean = showExitWarningModalDelegate.value
private fun GameScreen_showExitWarningModal_write(showExitWarningModalDelegate: MutableState<Boolean>, value: Boolean) {
    showExitWarningModalDelegate.value = value
}

private fun GameScreen_showMustDrawWarning_read(showMustDrawWarningDelegate: MutableState<Boolean>): Boolean = showMustDrawWarningDelegate.value
private fun GameScreen_showMustDrawWarning_write(showMustDrawWarningDelegate: MutableState<Boolean>, value: Boolean) {
    showMustDrawWarningDelegate.value = value
}

private fun GameScreen_showHandNotFinishedWarning_read(showHandNotFinishedWarningDelegate: MutableState<Boolean>): Boolean = showHandNotFinishedWarningDelegate.value
private fun GameScreen_showHandNotFinishedWarning_write(showHandNotFinishedWarningDelegate: MutableState<Boolean>, value: Boolean) {
    showHandNotFinishedWarningDelegate.value = value
}

private fun GameScreen_showCannotShowIndicatorWarning_read(showCannotShowIndicatorWarningDelegate: MutableState<Boolean>): Boolean =
    showCannotShowIndicatorWarningDelegate.value
private fun GameScreen_showCannotShowIndicatorWarning_write(showCannotShowIndicatorWarningDelegate: MutableState<Boolean>, value: Boolean) {
    showCannotShowIndicatorWarningDelegate.value = value
}

private fun GameScreen_showIllegalDiscardWarning_read(showIllegalDiscardWarningDelegate: MutableState<Boolean>): Boolean = showIllegalDiscardWarningDelegate.value
private fun GameScreen_showIllegalDiscardWarning_write(showIllegalDiscardWarningDelegate: MutableState<Boolean>, value: Boolean) {
    showIllegalDiscardWarningDelegate.value = value
}

private fun GameScreen_showIllegalWinWarning_read(showIllegalWinWarningDelegate: MutableState<Boolean>): Boolean = showIllegalWinWarningDelegate.value
private fun GameScreen_showIllegalWinWarning_write(showIllegalWinWarningDelegate: MutableState<Boolean>, value: Boolean) {
    showIllegalWinWarningDelegate.value = value
}

private fun GameScreen_showInGameSettingsModal_read(showInGameSettingsModalDelegate: MutableState<Boolean>): Boolean = showInGameSettingsModalDelegate.value
private fun GameScreen_showInGameSettingsModal_write(showInGameSettingsModalDelegate: MutableState<Boolean>, value: Boolean) {
    showInGameSettingsModalDelegate.value = value
}

private fun GameScreen_activeGostergeNotif_read(
    activeGostergeNotifDelegate: MutableState<GostergeNotification?>
): GostergeNotification? = activeGostergeNotifDelegate.value
private fun GameScreen_activeGostergeNotif_write(
    activeGostergeNotifDelegate: MutableState<GostergeNotification?>,
    notification: GostergeNotification?
) {
    // Writing null clears the active notification. Readers must handle null.
    activeGostergeNotifDelegate.value = notification
}

private fun GameScreen_gostergeTooLateMessage_read(gostergeTooLateMessageDelegate: MutableState<String?>): String? =
    gostergeTooLateMessageDelegate.value
private fun GameScreen_gostergeTooLateMessage_write(gostergeTooLateMessageDelegate: MutableState<String?>, value: String?) {
    gostergeTooLateMessageDelegate.value = value
}

private fun GameScreen_activeOkeyAtmaNotif_read(activeOkeyAtmaNotifDelegate: MutableState<String?>): String? = activeOkeyAtmaNotifDelegate.value
private fun GameScreen_activeOkeyAtmaNotif_write(activeOkeyAtmaNotifDelegate: MutableState<String?>, value: String?) {
    activeOkeyAtmaNotifDelegate.value = value
}

private fun GameScreen_okeyAtmaNotifVersion_read(okeyAtmaNotifVersionDelegate: MutableIntState): Int = okeyAtmaNotifVersionDelegate.intValue
/**
 * Only a write that changes this number notifies readers. Increasing it lets readers see a new
 * event even when the notification text is the same.
 */
private fun GameScreen_okeyAtmaNotifVersion_write(okeyAtmaNotifVersionDelegate: MutableIntState, value: Int) {
    okeyAtmaNotifVersionDelegate.intValue = value
}

private fun GameScreen_activeDonmeNotif_read(activeDonmeNotifDelegate: MutableState<Pair<String, Int>?>): Pair<String, Int>? = activeDonmeNotifDelegate.value
private fun GameScreen_activeDonmeNotif_write(activeDonmeNotifDelegate: MutableState<Pair<String, Int>?>, pair: Pair<String, Int>?) {
    // The pair is stored as one value, so both parts are replaced together in a single write. Null
    // clears both.
    activeDonmeNotifDelegate.value = pair
}

private fun GameScreen_donmeNotifVersion_read(donmeNotifVersionDelegate: MutableIntState): Int = donmeNotifVersionDelegate.intValue
/**
 * As with the okey atma version, only a changed number notifies readers.
 */
private fun GameScreen_donmeNotifVersion_write(donmeNotifVersionDelegate: MutableIntState, value: Int) {
    donmeNotifVersionDelegate.intValue = value
}

private fun GameScreen_playerLivePenalty_read(playerLivePenaltyDelegate: MutableIntState): Int = playerLivePenaltyDelegate.intValue
private fun GameScreen_playerLivePenalty_write(playerLivePenaltyDelegate: MutableIntState, value: Int) {
    playerLivePenaltyDelegate.intValue = value
}

private fun GameScreen_playerDonneCeza_read(playerDonneCezaDelegate: MutableIntState): Int = playerDonneCezaDelegate.intValue
