// Stand-in for AdMob rewarded ads (com.google.android.gms.ads.rewarded, Google Maven only). It
// loads nothing (onAdFailedToLoad with "No fill") unless a test's own call first provides an ad
// with RewardedAd.provideTestAd; each provided ad serves one load and can be shown once. Every
// load request is recorded in RewardedAd.loadRequests.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RewardItem
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

abstract class RewardedAdLoadCallback {
    abstract fun onAdLoaded(ad: RewardedAd)
    abstract fun onAdFailedToLoad(adError: LoadAdError)
}

class RewardedAd private constructor(val adUnitId: String, private val reward: RewardItem, private val userWatchesToEnd: Boolean) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var shown = false

    /** Plays the ad: the reward is earned only if the user watches to the end; then it is dismissed. */
    fun show(activity: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) {
        val callback = fullScreenContentCallback
        if (shown) {
            callback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown.", DOMAIN))
            return
        }
        shown = true
        callback?.onAdShowedFullScreenContent()
        if (userWatchesToEnd) onUserEarnedRewardListener.onUserEarnedReward(reward)
        callback?.onAdDismissedFullScreenContent()
    }

    private class TestAd(val reward: RewardItem, val userWatchesToEnd: Boolean)

    companion object {
        private const val DOMAIN = "com.google.android.gms.ads"
        private val testAds = ConcurrentLinkedQueue<TestAd>()

        /** Test hook: the ad unit ids of every load request, oldest first. */
        val loadRequests: MutableList<String> = CopyOnWriteArrayList()

        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) {
            loadRequests += adUnitId
            val ad = testAds.poll()
            if (ad == null) loadCallback.onAdFailedToLoad(LoadAdError(3, "No fill.", DOMAIN))
            else loadCallback.onAdLoaded(RewardedAd(adUnitId, ad.reward, ad.userWatchesToEnd))
        }

        /** Test hook: the next load gets an ad that gives [reward] if the user watches it to the end. */
        fun provideTestAd(reward: RewardItem = RewardItem(1, "reward"), userWatchesToEnd: Boolean = true) {
            testAds += TestAd(reward, userWatchesToEnd)
        }

        /** Test hook: no provided ads and no recorded loads. */
        fun reset() {
            testAds.clear()
            loadRequests.clear()
        }
    }
}
