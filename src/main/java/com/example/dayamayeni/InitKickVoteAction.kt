/*
 * Starts a kick vote against the player at absoluteIdx by sending the INIT_KICK_VOTE action, with
 * that seat as targetIndex, through callKickAction for this room.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import com.google.firebase.functions.FirebaseFunctions

class InitKickVoteAction(
    private val absoluteIdx: Int,
    private val functions: FirebaseFunctions,
    private val roomId: String,
    private val myPlayerIndex: MutableState<Int>
) {
    suspend operator fun invoke() {
        val data = mapOf("targetIndex" to absoluteIdx)
        callKickAction(functions, roomId, myPlayerIndex, "INIT_KICK_VOTE", data)
    }
}
