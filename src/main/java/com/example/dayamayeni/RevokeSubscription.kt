/*
 * Sets isSubscriber to false on the given user's document without waiting for the write.
 */
package com.example.dayamayeni

internal fun revokeSubscription(activity: com.example.dayamayeni.MainActivity, u: UserProfile) {
	try {
		activity.db.collection("users").document(u.uid)
			.update("isSubscriber", false)
	} catch (_: Exception) {}
}
