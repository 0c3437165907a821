package com.example.dayamayeni

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

fun onRestartAdWatched(
    onWatchInterstitialAd: () -> Unit,
    doRestartGame: () -> Unit,
    showRestartAdModal: MutableState<Boolean>,
    restartCount: MutableIntState
) {
    showRestartAdModal.value = false
    // Runs after the modal is closed, so the ad never shows over the restart prompt.
    onWatchInterstitialAd()
    // The count is raised before doRestartGame, so it already includes this restart while the
    // restart runs.
    restartCount.intValue = restartCount.intValue + 1
    doRestartGame()
}

@Composable
fun RestartButton(
    doRestartGame: () -> Unit,
    showRestartAdModal: MutableState<Boolean>,
    restartCount: MutableIntState
) {
    val borderColor = Color.White.copy(alpha = 0.25f)
    val shape = RoundedCornerShape(8.dp)

    OutlinedButton(
        onClick = { restartGameAfterAd(doRestartGame, showRestartAdModal, restartCount) },
        shape = shape,
        border = BorderStroke(1.dp, borderColor)
    ) {
    }
}

/**
 * Same steps as onRestartAdWatched, except that no ad callback is invoked.
 */
fun restartGameAfterAd(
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
    // The warning is hidden before onQuit runs, so it is already closed when the game is left.
    showExitWarningModal.value = false

    // Leaving mid-game adds 60 penalty to the local player's score
    playerScores[0] += 60

    // Guests and a null user lose no account points; only the local score changes.
    if (currentUser != null && !currentUser.isGuest) {
        // The local score rises by 60 while account points drop by 60, so a penalty is always a
        // loss for the player.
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
