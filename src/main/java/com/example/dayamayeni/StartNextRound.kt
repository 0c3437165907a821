/*
 * Starts the next round by forwarding all arguments unchanged to callAction, tagged with the
 * START_NEXT_ROUND action name.
 */
package com.example.dayamayeni

import android.content.Context

import androidx.compose.runtime.MutableState

import com.google.firebase.functions.FirebaseFunctions

suspend fun startNextRound(
    functions: FirebaseFunctions,
    roomId: String,
    context: Context,
    soundManager: GameSoundManager,
    pendingAction: MutableState<Boolean>,
    myPlayerIndex: MutableState<Int>,
    illegalActionMessage: MutableState<String>
) {
    callAction(functions, roomId, context, soundManager, pendingAction, myPlayerIndex, illegalActionMessage, "START_NEXT_ROUND")
}
