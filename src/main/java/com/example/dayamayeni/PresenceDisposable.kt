/*
 * On disposal, stops the heartbeat job, deletes the presence node and cancels the on-disconnect
 * operations queued for it.
 */
package com.example.dayamayeni

import androidx.compose.runtime.DisposableEffectResult
import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.Job

/** DisposableEffect için basit bir disposable sarmalayıcı. */
internal class PresenceDisposable(
    private val hbJob: Job,
    private val presRef: DatabaseReference
) : DisposableEffectResult {
    override fun dispose() {
        hbJob.cancel()
        presRef.removeValue()
        presRef.onDisconnect().cancel()
    }
}
