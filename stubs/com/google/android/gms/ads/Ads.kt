// Stand-in for the Google Mobile Ads SDK's common types (com.google.android.gms.ads, Google Maven
// only): the ad request, errors, the reward, and the full-screen callbacks a shown ad reports to.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

class RewardItem(val amount: Int, val type: String)

fun interface OnUserEarnedRewardListener { fun onUserEarnedReward(reward: RewardItem) }

/** What a full-screen ad reports while it is shown; each callback does nothing unless overridden. */
abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() = Unit
    open fun onAdFailedToShowFullScreenContent(adError: AdError) = Unit
    open fun onAdDismissedFullScreenContent() = Unit
}
