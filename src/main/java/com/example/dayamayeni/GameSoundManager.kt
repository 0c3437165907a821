/*
 * Loads a fixed set of game sounds from raw resources when constructed and plays them by short key
 * through one SoundPool. Each resource name is looked up at runtime, and any the package lacks is
 * skipped, so playing that key does nothing. play also returns at once while isSoundEnabled is
 * false. release frees the pool for good.
 */
package com.example.dayamayeni

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

class GameSoundManager(context: Context) {
    private val soundPool: SoundPool
    private val sounds: MutableMap<String, Int> = mutableMapOf()
    var isSoundEnabled = true

    init {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        soundPool = SoundPool.Builder()
            .setMaxStreams(5)
            .setAudioAttributes(audioAttributes)
            .build()

        // Load sounds if available in res/raw
        val soundNames = mapOf(
            "draw" to "sound_draw",
            "discard" to "sound_discard",
            "win" to "sound_win",
            "lose" to "sound_lose",
            "warning" to "sound_warning",
            "timer" to "sound_timer",
            "dayama" to "sound_dayama",
            "end_win" to "sound_end_win",
            "end_lose" to "sound_end_lose",
            "coins" to "coins",
            "wrong" to "sound_wrong",
            "shocked" to "sound_shocked"
        )

        soundNames.forEach { (key, resName) ->
            val resId = context.resources.getIdentifier(resName, "raw", context.packageName)
            if (resId != 0) {
                sounds[key] = soundPool.load(context, resId, 1)
            }
        }
    }

    fun play(soundName: String) {
        if (!isSoundEnabled) return
        val soundId = sounds[soundName]
        if (soundId != null && soundId != 0) {
            // Full volume on both channels, priority 0, no loop, normal speed.
            soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
        }
    }

    fun release() {
        soundPool.release()
    }
}
