/*
 * Lets a Compose disposable effect hold a Firestore listener registration, so that leaving
 * composition or changing keys stops the snapshot listener.
 */
package com.example.dayamayeni

import androidx.compose.runtime.DisposableEffectResult
import com.google.firebase.firestore.ListenerRegistration

// Dispose olunca Firestore dinleyicisini kaldırır
class ListenerRegistrationDisposable(private val reg: ListenerRegistration) : DisposableEffectResult {
    override fun dispose() {
        reg.remove()
    }
}
