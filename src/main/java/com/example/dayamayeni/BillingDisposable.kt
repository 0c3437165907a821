/*
 * Releases the billing connection when the owning DisposableEffect is disposed; with a null
 * manager, disposal does nothing.
 */
package com.example.dayamayeni

import androidx.compose.runtime.DisposableEffectResult

/** DisposableEffect için disposable — billing bağlantısını bırakır. */
internal class BillingDisposable(private val billingManager: BillingManager?) :
    DisposableEffectResult {
    override fun dispose() {
        billingManager?.release()
    }
}
