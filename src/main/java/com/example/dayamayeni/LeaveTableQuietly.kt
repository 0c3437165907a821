package com.example.dayamayeni

/** Oyuncuyu masadan çıkarır; hataları yutan sessiz sürüm. */
internal suspend fun leaveTableQuietly(activity: MainActivity, profile: UserProfile, quitRoomId: String) {
    // Any exception from leaveTable is swallowed, so callers never learn whether leaving
    // succeeded.
    try { leaveTable(activity.database, profile, quitRoomId) } catch (_: Exception) {}
}
