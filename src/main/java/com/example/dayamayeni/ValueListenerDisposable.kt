/*
 * Holds a Realtime Database reference and its ValueEventListener so that a Compose disposable
 * effect can detach that listener.
 */
package com.example.dayamayeni

import androidx.compose.runtime.DisposableEffectResult
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

// Dispose olunca Realtime Database dinleyicisini kaldırır
class ValueListenerDisposable(
    private val ref: DatabaseReference,
    private val listener: ValueEventListener
) : DisposableEffectResult {
    override fun dispose() {
        // Only this listener instance is removed; any other listeners on ref keep running.
        ref.removeEventListener(listener)
    }
}
