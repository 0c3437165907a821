/*
 * Checks that LeaderboardManager.update adds to a category's day, week, month, year and all-time
 * boards, and to a running total on the user document. boards reads the test uid's entry on each
 * board, building the day, month and year keys with Locale.US date formats.
 */
package com.example.dayamayeni

import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LeaderboardTest {
    private val db = FirebaseFirestore.getInstance()
    private val uid = "l${System.nanoTime()}"

    private fun boards(category: String): List<Any?> {
        val now = Date()
        fun fmt(p: String) = SimpleDateFormat(p, Locale.US).format(now)
        val keys = listOf("d" + fmt("yyyyMMdd"), LeaderboardManager.periodKeyFor("week"), "m" + fmt("yyyyMM"), "y" + fmt("yyyy"), "alltime")
        return keys.map { db.collection("leaderboard").document("${it}_$category").collection("entries").document(uid).get().getResult().get("value") }
    }

    @Test fun updateAddsToEveryBoardAndTheUserTotal() {
        val user = db.collection("users").document(uid)
        user.set(mapOf("name" to "A"))
        LeaderboardManager.update(db, uid, "A", null, "points", 30)
        LeaderboardManager.update(db, uid, "A", null, "points", 12)
        LeaderboardManager.update(db, uid, "A", null, "points", 0)
        LeaderboardManager.update(db, uid, "A", null, "points", -5)
        // 30 + 12 gives 42, so the zero and negative amounts are skipped, not subtracted.
        assertEquals(List(5) { 42L }, boards("points"))
        assertEquals(42L, user.get().getResult().get("pointsEarned"))

        LeaderboardManager.update(db, uid, "A", null, "dayama", 2)
        assertEquals(List(5) { 2L }, boards("dayama"))
        // Each category keeps its own boards and user field: points go to pointsEarned and dayama
        // to dayamaMade.
        assertEquals(2L, user.get().getResult().get("dayamaMade"))
    }
}
