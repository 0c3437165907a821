/*
 * Marks a friend as selected by wrapping their uid, name and avatar, stamped with the current
 * time, into the shared selection state.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState

class SelectFriendAction(
    private val friend: FriendUser,
    private val selectedFriend: MutableState<OnlinePresenceUser?>
) : () -> Unit {
    override fun invoke() { selectFriend() }

    fun selectFriend() {
        selectedFriend.value = OnlinePresenceUser(
            friend.uid, friend.name, friend.avatarUrl, System.currentTimeMillis()
        )
    }
}
