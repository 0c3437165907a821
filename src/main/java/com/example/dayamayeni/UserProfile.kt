/*
 * Holds a player's account state and derives a rank title and daily bonus from it.
 */
package com.example.dayamayeni

data class UserProfile(
    val name: String,
    val avatarUrl: String? = null,
    val points: Int = 10000,
    val isGuest: Boolean = false,
    val uid: String = "",
    val coin: Long = 200L,
    val loginStreak: Int = 1,
    val howToPlaySeen: Boolean = false,
    val nicknameChangeCount: Int = 0,
    val photoRewardGiven: Boolean = false,
    val totalMessagesSent: Int = 0,
    val isSubscriber: Boolean = false
) {
    val rank: String
        get() = when {
            // Branches are checked in order, so each bound is exclusive: 15000 points ranks as
            // Oyuncu.
            points < 15000 -> "Acemi"
            points < 25000 -> "Oyuncu"
            points < 50000 -> "Usta"
            points < 100000 -> "Şampiyon"
            else -> "Efsane"
        }
    /**
     * Streak 1 gives 50, each further day adds 10, capped at 100 from streak 6; streak 0 gives 40.
     */
    val dailyBonusAmount: Long get() = ((loginStreak - 1) * 10L + 50L).coerceAtMost(100L)
}
