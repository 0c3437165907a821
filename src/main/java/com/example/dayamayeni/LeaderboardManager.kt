package com.example.dayamayeni

import android.util.Log
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.util.Calendar
import java.util.Locale

/**
 * LeaderboardManager — Firestore üzerinde skor takibi.
 *
 * Firestore yapısı:
 *   leaderboard/{periodKey}_{category}/entries/{uid}
 *     → { uid, name, avatarUrl, value: Long, updatedAt: Long }
 *
 *   users/{uid}
 *     → dayamaMade / pointsEarned / coinsEarned alanları artırılır
 *
 * Yeni bir dayama/puan/coin eklenince:
 *   1. Her döneme (today/week/month/year/alltime) ait
 *      leaderboard/{periodKey}_{category}/entries/{uid} güncellenir.
 *   2. users/{uid} profil alanı da güncellenir (dayamaMade, pointsEarned, coinsEarned)
 */
object LeaderboardManager {

    /**
     * Firestore formatına uygun dönem anahtarı üretir:
     *   today   → d{yyyy}{MM}{dd}
     *   week    → w{yyyy}{hafta}
     *   month   → m{yyyy}{MM}
     *   year    → y{yyyy}
     *   alltime → alltime
     */
    fun periodKeyFor(type: String): String {
        // Keys follow the device's default time zone and locale, so the same moment can fall on a
        // different day or week on another device.
        val cal = Calendar.getInstance()
        val y = cal.get(Calendar.YEAR)
        // MONTH is zero-based, so March (2) becomes "03"; Locale.US keeps the digits ASCII.
        val m = String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1)
        // WEEK_OF_YEAR depends on the locale's first day of the week, and is paired with the
        // week's own year (weekYear), so 2024-12-30 in week 1 of 2025 gives w202501.
        val w = String.format(Locale.US, "%02d", cal.get(Calendar.WEEK_OF_YEAR))
        val wy = cal.weekYear
        val d = String.format(Locale.US, "%02d", cal.get(Calendar.DAY_OF_MONTH))
        // Any unrecognised type falls back to "alltime".
        return when (type) {
            "today" -> "d$y$m$d"
            "week" -> "w$wy$w"
            "month" -> "m$y$m"
            "year" -> "y$y"
            else -> "alltime"
        }
    }

    private fun allPeriodKeys() = listOf(
        periodKeyFor("today"),
        periodKeyFor("week"),
        periodKeyFor("month"),
        periodKeyFor("year"),
        periodKeyFor("alltime")
    )

    /**
     * Tek çağrıda:
     *   1. Tüm dönem leaderboard'larını (day/week/month/year/alltime) günceller.
     *   2. users/{uid} profil alanını artırır (dayamaMade / pointsEarned / coinsEarned).
     */
    fun update(
        db: FirebaseFirestore,
        uid: String,
        name: String,
        avatarUrl: String?,
        category: String,   // "dayama" | "points" | "coins"
        delta: Long
    ) {
        // Zero or negative deltas are ignored, so scores can only grow.
        if (delta <= 0) return

        // ── 1. Leaderboard koleksiyonları ─────────────────────────────
        allPeriodKeys().forEach { periodKey ->
            val docRef = db.collection("leaderboard")
                .document("${periodKey}_$category")
                .collection("entries")
                .document(uid)

            // Merge plus increment creates the entry with value = delta on first write. Each
            // period is written separately, so one failing does not stop the rest.
            docRef.set(
                mapOf(
                    "uid" to uid,
                    "name" to name,
                    "avatarUrl" to avatarUrl,
                    "value" to FieldValue.increment(delta),
                    "updatedAt" to System.currentTimeMillis()
                ),
                SetOptions.merge()
            ).addOnSuccessListener {
                Log.d("LeaderboardManager", "✅ $periodKey/$category +$delta uid=$uid")
            }.addOnFailureListener { e ->
                Log.e("LeaderboardManager", "❌ $periodKey/$category HATA: ${e.message}")
            }
        }

        // ── 2. users/{uid} profil alanı ─────────────────────────────
        val profileField = when (category) {
            "dayama" -> "dayamaMade"
            "points" -> "pointsEarned"
            "coins" -> "coinsEarned"
            else -> return
        }
        // Runs only for the three known categories. Firestore update fails if the users document
        // does not exist.
        db.collection("users").document(uid)
            .update(profileField, FieldValue.increment(delta))
            .addOnFailureListener { e ->
                Log.e("LeaderboardManager", "❌ users/$uid $profileField HATA: ${e.message}")
            }
    }
}
