/*
 * Finishes a coin purchase in the UI: for a purchase for oneself it rereads the coin balance from
 * the user's document into currentUser and shows a success toast; otherwise it shows the gift
 * toast.
 */
package com.example.dayamayeni

import android.widget.Toast
import kotlinx.coroutines.tasks.await

internal suspend fun completePurchase(activity: MainActivity, context: android.content.Context, recipientUid: String?, coins: Long, currentUser: androidx.compose.runtime.MutableState<com.example.dayamayeni.UserProfile?>) {
	val uid = currentUser.value?.uid
	// No recipient, or a recipient equal to the current user, is not a gift.
	val isGift = recipientUid != null && recipientUid != uid
	if (!isGift && uid != null) {
		// Refresh the local coin balance from the server after a purchase for oneself
		try {
			val snap = activity.db.collection("users").document(uid).get().await()
			val newCoin = snap.getLong("coin") ?: currentUser.value?.coin ?: 0L
			currentUser.value = currentUser.value?.copy(coin = newCoin)
		} catch (_: Exception) {}
		Toast.makeText(
			context,
			context.getString(R.string.shop_purchase_success, coins.toString()),
			Toast.LENGTH_LONG
		).show()
	} else {
		Toast.makeText(
			context,
			context.getString(R.string.shop_gift_success, coins.toString()),
			Toast.LENGTH_LONG
		).show()
	}
}
