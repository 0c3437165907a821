/*
 * Restarts a match in one room by rereading the stored table, keeping the humans who still hold
 * seats and putting fresh bots in the other seats of four. It then starts a new game using the
 * pending round count. Fewer than two humans, or any failure other than cancellation, ends with a
 * message in illegalActionMessage.
 */
package com.example.dayamayeni

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.firebase.database.FirebaseDatabase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.tasks.await
import kotlin.random.Random

suspend fun doRestartGame(
    database: FirebaseDatabase,
    roomId: String,
    context: Context,
    gs: MPGameState,
    currentUser: UserProfile,
    illegalActionMessage: MutableState<String>,
    pendingRestartRounds: MutableIntState,
    showSessionEndModal: MutableState<Boolean>
) {
    try {
        val freshSnap = database.getReference("tables").child(roomId).get().await()
        val freshTable = freshSnap.toGameTable()

        // Only human players who still hold their seat (not replaced by a bot)
        val realPlayers = freshTable.players.filter {
            // A player is dropped if flagged as a bot, if its uid starts with bot_, or if gs shows
            // its seat as bot_left_; a seat index missing from gs.playerUids reads as an empty
            // string and so passes.
            !it.isBot && !it.uid.startsWith("bot_") && !it.uid.startsWith("bot_left_")
                && !(gs.playerUids.getOrElse(it.seatIndex) { "" }.startsWith("bot_left_"))
        }

        if (realPlayers.size < 2) {
            illegalActionMessage.value = context.getString(R.string.mp_need_two_players)
            return
        }

        val humanSeats = realPlayers.map { it.seatIndex }.toSet()
        // Counts the free seats among 0..3; for example, humans in seats 0 and 2 give botsNeeded =
        // 2.
        val botsNeeded = (0..3).count { it !in humanSeats }
        val botInfos = randomBotsForMatch(
            realPlayers.map { it.uid }.toSet(), 'E', botsNeeded
        )
        // Fill every empty seat with a bot
        var bi = 0
        val botPlayers = (0..3)
            .filter { it !in humanSeats }
            .map { seatIndex ->
                val info = botInfos.getOrNull(bi++)
                TablePlayer(
                    uid = "bot_${Random.nextInt(99999)}",
                    name = info?.name ?: "Bot $bi",
                    avatarUrl = info?.let { "drawable://${it.avatarApkName}" },
                    seatIndex = seatIndex,
                    isBot = true,
                    isReady = true
                )
            }

        val freshSettings = TableSettings(
            maxRounds = pendingRestartRounds.intValue,
            turnDuration = gs.turnDuration,
            isGostergeli = gs.isGostergeli
        )
        // The modal is hidden before the start call, so it stays closed even if starting throws.
        showSessionEndModal.value = false

        startMultiplayerGame(
            database = database,
            tableId = roomId,
            playerList = (realPlayers + botPlayers).sortedBy { it.seatIndex },
            tableSettings = freshSettings,
            deviceId = currentUser.uid
        )
    } catch (e: CancellationException) {
        // Rethrown so that a coroutine cancellation is not reported as a start error.
        throw e
    } catch (e: Exception) {
        Log.e("Restart", "doRestartGame hatası: ${e.message}")
        illegalActionMessage.value = context.getString(R.string.lobby_start_error, e.message ?: "")
    }
}
