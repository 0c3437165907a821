/*
 * A DisposableEffectResult whose dispose does nothing, for effects with nothing to release.
 */
package com.example.dayamayeni

import androidx.compose.runtime.DisposableEffectResult

class EmptyDisposable : DisposableEffectResult {
    override fun dispose() {}
}
