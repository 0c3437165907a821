package com.example.dayamayeni

import com.google.android.gms.ads.FullScreenContentCallback
import kotlin.jvm.internal.Ref

/** Rewarded ad gösterim callback'i — izledi ise ödül ver + sonraki için reload. */
internal class RewardedAdCallback(
    private val earned: Ref.BooleanRef,
    private val onRewarded: () -> Unit,
    private val activity: MainActivity
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // Rewards only if the earned flag was set before dismissal; the reload happens either way.
        if (earned.element) onRewarded()
        activity.loadRewardedAd()
    }
}
