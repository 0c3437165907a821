package com.example.dayamayeni

import android.content.Context
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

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
    // The indicator can be shown only before any tile reaches the first discard pile and before
    // the player draws this turn.
    val canShow = discardedTiles[0].isEmpty() && !readPlayerHasDrawnThisTurn(playerHasDrawnThisTurn)
    // One show per round across all seats, so a bot having shown it also blocks the player.
    val anyoneShown = readShownIndicator(shownIndicator) || botShownIndicator.any { it }
    if (readTurn(turn) == 0 && !anyoneShown && canShow) {
        // A tile counts as the indicator only if both number and colour match.
        val indicatorInHand = playerHand.any {
            it != null &&
                it.number == readIndicatorTile(indicatorTile)?.number &&
                it.tileColor == readIndicatorTile(indicatorTile)?.tileColor
        }
        if (indicatorInHand) {
            // The flag is set before scoring, so a second call this round fails the anyoneShown
            // check and cannot deduct again.
            writeShownIndicator(shownIndicator, true)
            val puan = gostergePuani(readIndicatorTile(indicatorTile))
            // The same amount comes off the running total and this round's indicator column,
            // keeping the two in step.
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
        // A targetIdx of -1 serves all four seats; any other value serves only that seat.
        val targets = if (targetIdx == -1) listOf(0, 1, 2, 3) else listOf(targetIdx)
        // The all-seats price of 80 is below four single servings (4 × 25 = 100).
        val cost = if (targetIdx == -1) 80L else 25L
        // Guests, null users and users with fewer coins than the cost get nothing and pay nothing.
        if (currentUser.coin >= cost) {
            writeActiveDrinks(activeDrinks, readActiveDrinks(activeDrinks) + targets.associateWith { DrinkType.TEA })
            targets.forEach { targetIdx1 ->
                drinkJobs[targetIdx1]?.cancel()
                drinkJobs[targetIdx1] = drinkScope.launch {
                    teaDrinkRoutine(targetIdx1, drinkJobs, activeDrinks)
                }
            }
            onUpdateCoins(-cost)
            // For -1 the name stays empty, but the all-seats message does not use it.
            val targetName = when(targetIdx) { 0 -> "Kendime"; 1 -> bot1Name; 2 -> bot2Name; 3 -> bot3Name; else -> "" }
            val msg = if (targetIdx == -1) context.getString(R.string.game_tea_all) else context.getString(R.string.game_tea_one, targetName)
            writeDrinkFlightEvent(drinkFlightEvent, DrinkFlightEvent(DrinkType.TEA, targets, msg))
        }
    }
}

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
        // The all-seats price of 160 is below four single servings (4 × 50 = 200).
        val cost = if (targetIdx == -1) 160L else 50L
        if (currentUser.coin >= cost) {
            writeActiveDrinks(activeDrinks, readActiveDrinks(activeDrinks) + targets.associateWith { DrinkType.COFFEE })
            targets.forEach { targetIdx1 ->
                drinkJobs[targetIdx1]?.cancel()
                drinkJobs[targetIdx1] = drinkScope.launch { coffeeDrinkRoutine(targetIdx1, drinkJobs, activeDrinks) }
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
    // Key 0 is the player's seat, so the new text replaces only the player's bubble.
    writeChatMessages(chatMessages, readChatMessages(chatMessages) + (0 to msg))
    // Cancelling first leaves one chat routine for the player, started from the latest message.
    chatJobs[0]?.cancel()
    chatJobs[0] = chatScope.launch { chatRoutine(chatJobs, chatMessages) }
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

fun advanceToNextRound(
    showWinModal: MutableState<Boolean>, currentRound: MutableIntState, maxRoundsState: MutableIntState,
    winningPlayerName: MutableState<String?>, winningMelds: MutableState<List<List<OkeyTile>>?>,
    winnerHand: MutableState<List<OkeyTile>>, finishTile: MutableState<OkeyTile?>,
    isOkeyWin: MutableState<Boolean>, dayamaInfo: MutableState<DayamaData?>
) {
    writeShowWinModal(showWinModal, false)
    // On the last round this only closes the modal, so the winner data stays in place.
    if (readCurrentRound(currentRound) != readMaxRounds(maxRoundsState)) {
        val nextR = readCurrentRound(currentRound) + 1
        setWinningPlayerName(winningPlayerName, null)
        setWinningMelds(winningMelds, null)
        setWinnerHand(winnerHand, emptyList())
        setFinishTile(finishTile, null)
        setIsOkeyWin(isOkeyWin, false)
        setDayamaInfo(dayamaInfo, null)
        // The round number is written only after the previous winner's data is cleared.
        writeCurrentRound(currentRound, nextR)
    }
}

fun resetGame(
    playerScores: SnapshotStateList<Int>, scoreHistory: SnapshotStateList<Int>,
    currentRoundIndicatorScores: SnapshotStateList<Int>, currentRoundExtraScores: SnapshotStateList<Int>,
    pendingRestartRounds: MutableIntState, maxRoundsState: MutableIntState,
    winningPlayerName: MutableState<String?>, winningMelds: MutableState<List<List<OkeyTile>>?>,
    winnerHand: MutableState<List<OkeyTile>>, finishTile: MutableState<OkeyTile?>,
    isOkeyWin: MutableState<Boolean>, dayamaInfo: MutableState<DayamaData?>,
    showWinModal: MutableState<Boolean>, showSessionEndModal: MutableState<Boolean>,
    currentRound: MutableIntState, roundRestartTrigger: MutableIntState
): Int {
    // The round count chosen for the restart becomes the session length.
    writeMaxRounds(maxRoundsState, readPendingRestartRounds(pendingRestartRounds))
    playerScores.fill(0); scoreHistory.clear(); currentRoundIndicatorScores.fill(0); currentRoundExtraScores.fill(0)
    setWinningPlayerName(winningPlayerName, null); setWinningMelds(winningMelds, null); setWinnerHand(winnerHand, emptyList()); setFinishTile(finishTile, null)
    setIsOkeyWin(isOkeyWin, false); setDayamaInfo(dayamaInfo, null); writeShowWinModal(showWinModal, false); writeShowSessionEndModal(showSessionEndModal, false)
    writeCurrentRound(currentRound, 1)
    val previousTrigger = readRoundRestartTrigger(roundRestartTrigger)
    // Incrementing the trigger signals a new round even when the round number was already 1.
    writeRoundRestartTrigger(roundRestartTrigger, previousTrigger + 1)
    // The value before the increment is returned.
    return previousTrigger
}

fun decrementPendingRestart(pendingRestartRounds: MutableIntState) {
    // Pending restart rounds never drop below 1.
    if (readPendingRestartRounds(pendingRestartRounds) > 1) writePendingRestartRounds(pendingRestartRounds, readPendingRestartRounds(pendingRestartRounds) - 1)
}

fun incrementPendingRestart(pendingRestartRounds: MutableIntState) {
    // Pending restart rounds never rise above 7.
    if (readPendingRestartRounds(pendingRestartRounds) < 7) writePendingRestartRounds(pendingRestartRounds, readPendingRestartRounds(pendingRestartRounds) + 1)
}

fun onRestartPressed(doRestartGame: () -> Unit, restartCount: MutableIntState, showRestartAdModal: MutableState<Boolean>) {
    // The first restart is free; after that the ad modal is shown instead of restarting.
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

fun confirmRestart(doRestartGame: () -> Unit, showRestartAdModal: MutableState<Boolean>, restartCount: MutableIntState) {
    writeShowRestartAdModal(showRestartAdModal, false)
    // The count rises here too, so later presses still open the modal.
    writeRestartCount(restartCount, readRestartCount(restartCount) + 1)
    doRestartGame()
}

@Composable
fun restartAdButton(onWatchInterstitialAd: () -> Unit, isAdReady: Boolean, doRestartGame: () -> Unit, showRestartAdModal: MutableState<Boolean>, restartCount: MutableIntState) {
    Button(
        onClick = {
            watchAdForRestart(onWatchInterstitialAd, doRestartGame, showRestartAdModal, restartCount)
        },
        enabled = isAdReady,
        colors = ButtonDefaults.buttonColors(containerColor = goldColor),
        shape = RoundedCornerShape(8.dp)
    ) {
        Text(stringResource(R.string.game_restart_ad_btn), color = Color.Black, fontWeight = FontWeight.Bold)
    }
}
