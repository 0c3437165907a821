/*
 * Sends this player's kick vote through callKickAction as a CAST_KICK_VOTE action, passing the
 * boolean under the "vote" key.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import com.google.firebase.functions.FirebaseFunctions

suspend fun castKickVote(
    vote: Boolean,
    functions: FirebaseFunctions,
    roomId: String,
    myPlayerIndex: MutableState<Int>
) {
    callKickAction(
        functions, roomId, myPlayerIndex, "CAST_KICK_VOTE", mapOf("vote" to vote)
    )
}
