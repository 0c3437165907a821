/*
 * Robolectric tests for rewarded ads and daily ad pacing. The first test queues two test ads,
 * drives MainActivity through both, and counts the rewards and the load requests. The second test
 * checks that loadAdWatchStats keeps the stored watch count only when its date is today, and reads
 * the last-watch time either way.
 */
package com.example.dayamayeni

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.ads.rewarded.RewardedAd
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * The first queued ad is skipped and the second is watched to the end. earned is set only by
     * show's reward callback, so RewardedAdCallback must credit only when that flag is set.
     */
    @Test fun rewardOnlyWhenEarnedAndTheNextAdLoadsEitherWay() {
        RewardedAd.reset()
        RewardedAd.provideTestAd(userWatchesToEnd = false)
        RewardedAd.provideTestAd(userWatchesToEnd = true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var rewards = 0
        fun watch() {
            val earned = Ref.BooleanRef()
            val ad = activity.rewardedAd!!
            ad.fullScreenContentCallback = RewardedAdCallback(earned, { rewards++ }, activity)
            ad.show(activity) { earned.element = true }
        }
        watch() // skipped before the end
        assertEquals(0, rewards)
        watch() // watched to the end; the reload then gets no fill
        assertEquals(1, rewards)
        assertNull(activity.rewardedAd)
        // There are three loads: one at start, then one after each of the two ads closes, whether
        // or not it earned a reward.
        assertEquals(List(3) { MainActivity.REWARDED_AD_UNIT_ID }, RewardedAd.loadRequests)
    }

    @Test fun adPacingKeepsTodaysCountOnly() {
        // The threshold must already lie in 3..4 before any stats are loaded.
        assertTrue(InterstitialState.nextAdThreshold in 3..4)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t8_ads", Context.MODE_PRIVATE)
        val count = mutableIntStateOf(-1)
        val last = mutableLongStateOf(-1L)
        // With nothing stored, both states go from their -1 starting values to 0.
        loadAdWatchStats(prefs, count, last)
        assertEquals(0 to 0L, count.intValue to last.longValue)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        prefs.edit().putString("ad_watch_date", today).putInt("ad_watch_count", 3).putLong("ad_watch_last_ms", 1234L).commit()
        loadAdWatchStats(prefs, count, last)
        assertEquals(3 to 1234L, count.intValue to last.longValue)
        // A date other than today zeroes the count, but the last-watch time 1234 is still read.
        prefs.edit().putString("ad_watch_date", "2000-01-01").commit()
        loadAdWatchStats(prefs, count, last)
        assertEquals(0 to 1234L, count.intValue to last.longValue)
    }
}
