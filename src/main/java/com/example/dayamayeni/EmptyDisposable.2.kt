package com.example.dayamayeni

import androidx.compose.runtime.DisposableEffectResult

/**
 * No-op result for effects that hold nothing to release on dispose.
 */
internal class EmptyDisposable : DisposableEffectResult { override fun dispose() {} }
