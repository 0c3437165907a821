/*
 * Compose disposable result that releases the given sound manager when its effect is disposed.
 */
package com.example.dayamayeni

import androidx.compose.runtime.DisposableEffectResult

class SoundManagerDisposable(private val manager: com.example.dayamayeni.GameSoundManager) : DisposableEffectResult {
	override fun dispose() {
		manager.release()
	}
}
