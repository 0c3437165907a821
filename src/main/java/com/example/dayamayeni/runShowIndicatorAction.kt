/*
 * Sends the SHOW_INDICATOR action through callAction with the caller's UI state holders; its
 * Boolean result is ignored and no sound plays here.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

suspend fun runShowIndicatorAction(
    functions: com.google.firebase.functions.FirebaseFunctions,
    roomId: String,
    context: android.content.Context,
    soundManager: GameSoundManager,
    pendingAction: MutableState<Boolean>,
    myPlayerIndex: MutableState<Int>,
    illegalActionMessage: MutableState<String>
) {
    callAction(functions, roomId, context, soundManager, pendingAction, myPlayerIndex, illegalActionMessage, "SHOW_INDICATOR")
}
