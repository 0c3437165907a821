/*
 * Checks the turn and dayama buzzes by reading back, through Robolectric's vibrator shadow, the
 * pattern each call left. The turn buzz is throttled by wall-clock time, so the test sleeps past
 * 800 ms before each buzz it expects. Both tests also show that isEnabled = false or a silent
 * ringer records nothing.
 */
package com.example.dayamayeni

import android.content.Context
import android.media.AudioManager
import android.os.VibratorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVibrator

@RunWith(RobolectricTestRunner::class)
class VibrationTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val audio = ctx.getSystemService(AudioManager::class.java)!!

    /** What the device vibrated since the last call (null: nothing), as the shadow saw it. */
    private fun vibrated(): List<Long>? {
        val v = shadowOf(ctx.getSystemService(VibratorManager::class.java)!!.defaultVibrator!!)
        // Resetting after each read is what lets a later null mean that nothing was vibrated
        // since.
        return v.pattern?.toList().also { ShadowVibrator.reset() }
    }

    @Test fun turnBuzzesOncePer800msNotWhenSilentOrOff() {
        vibrateForTurn(ctx)
        assertEquals(listOf(60L), vibrated())
        // This call comes within 800 ms of the last buzz, so the throttle drops it.
        vibrateForTurn(ctx)
        assertNull(vibrated())
        Thread.sleep(850) // the throttle reads the wall clock
        vibrateForTurn(ctx, isEnabled = false)
        audio.ringerMode = AudioManager.RINGER_MODE_SILENT
        vibrateForTurn(ctx)
        assertNull(vibrated())
        // Vibrate-only ringer mode still buzzes; only silent mode suppresses it.
        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        Thread.sleep(850)
        vibrateForTurn(ctx)
        assertEquals(listOf(60L), vibrated())
    }

    @Test fun dayamaPatternGrowsWithSlaps() {
        vibrateForDayama(ctx, 1)
        assertEquals(listOf(0L, 200L), vibrated())
        vibrateForDayama(ctx, 2)
        assertEquals(listOf(0L, 150L, 80L, 150L), vibrated())
        vibrateForDayama(ctx, 4)
        assertEquals(listOf(0L, 120L, 70L, 120L, 70L, 400L), vibrated())
        vibrateForDayama(ctx, 1, isEnabled = false)
        audio.ringerMode = AudioManager.RINGER_MODE_SILENT
        vibrateForDayama(ctx, 1)
        assertNull(vibrated())
    }
}
