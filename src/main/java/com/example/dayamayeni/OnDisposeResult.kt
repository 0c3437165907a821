/*
 * Gives a DisposableEffect a dispose result that cleans up nothing.
 */
package com.example.dayamayeni

class OnDisposeResult : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {}
}
