package com.example.dayamayeni

import android.content.SharedPreferences

internal fun loadAdWatchStats(prefs: SharedPreferences, adWatchCount: androidx.compose.runtime.MutableIntState, adLastWatchMs: androidx.compose.runtime.MutableLongState) {
	// The date is formatted the same way as the saved one; a missing saved date never matches
	// today.
	val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date())
	val savedDate = prefs.getString("ad_watch_date", "")
	// The daily count only counts for the day it was saved on
	adWatchCount.intValue = if (savedDate == today) prefs.getInt("ad_watch_count", 0) else 0
	// The last-watch time is restored on any day, with a default of 0 when absent.
	adLastWatchMs.longValue = prefs.getLong("ad_watch_last_ms", 0L)
}
