/*
 * Sends TIMEOUT_ACTION through callAction, passing the caller's room, context and UI state
 * holders.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

// =========================
// Timeout action
// =========================
suspend fun runTimeoutAction(
    soundManager: GameSoundManager,
    functions: com.google.firebase.functions.FirebaseFunctions,
    roomId: String,
    context: android.content.Context,
    pendingAction: MutableState<Boolean>,
    myPlayerIndex: MutableState<Int>,
    illegalActionMessage: MutableState<String>
) {
    // The discard sound plays only when callAction returns true, so nothing sounds when it returns
    // false.
    if (callAction(functions, roomId, context, soundManager, pendingAction, myPlayerIndex, illegalActionMessage, "TIMEOUT_ACTION"))
        soundManager.play("discard")
}
