package com.example.dayamayeni

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore

/**
 * The friends panel: pending requests to the player (friendRequests with toUid = the player's uid)
 * with accept, reject and block; the player's friends (users/<uid>/friends) split into online
 * (seen in the last minute under presence/) and offline; friend_accepted notices under
 * notifications/<uid> shown as a toast. In the salon it also lists the players online now.
 * Tapping a friend or player shows a small card with their status.
 */
@Composable
fun FriendsPanel(
    db: FirebaseFirestore,
    database: FirebaseDatabase,
    currentUser: UserProfile,
    onDismiss: () -> Unit,
    inSalon: Boolean = false
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uid = currentUser.uid
    val friendsList = remember { mutableStateOf<List<FriendUser>>(emptyList()) }
    val requests = remember { mutableStateOf<List<FriendRequest>>(emptyList()) }
    val onlineFriendUids = remember { mutableStateOf<Set<String>>(emptySet()) }
    val onlineUsers = remember { mutableStateOf<List<OnlinePresenceUser>>(emptyList()) }
    val selectedFriend = remember { mutableStateOf<OnlinePresenceUser?>(null) }

    // A blank uid (no signed-in account) has no documents to follow.
    DisposableEffect(uid) {
        if (uid.isBlank()) return@DisposableEffect EmptyDisposable()
        val reg = db.collection("users").document(uid).collection("friends").addSnapshotListener { snap, _ ->
            if (snap != null) friendsList.value = snap.documents.map { d ->
                FriendUser(d.id, d.getString("name") ?: "?", d.getString("avatarUrl")?.takeIf { it.isNotBlank() })
            }
        }
        ListenerRegistrationDisposable(reg)
    }
    DisposableEffect(uid) {
        if (uid.isBlank()) return@DisposableEffect EmptyDisposable()
        val reg = db.collection("friendRequests").whereEqualTo("toUid", uid).addSnapshotListener { snap, _ ->
            if (snap != null) requests.value = snap.documents.map { d ->
                FriendRequest(d.id, d.getString("fromUid") ?: "", d.getString("fromName") ?: "?",
                    d.getString("fromAvatarUrl")?.takeIf { it.isNotBlank() })
            }
        }
        ListenerRegistrationDisposable(reg)
    }
    DisposableEffect(uid) {
        if (uid.isBlank()) return@DisposableEffect EmptyDisposable()
        val ref = database.getReference("notifications").child(uid)
        val listener = FriendAcceptedListener(context)
        ref.addValueEventListener(listener)
        ValueListenerDisposable(ref, listener)
    }
    // Keyed on the friend list: the listener matches presence against the list it reads, so it is
    // attached again when the list changes.
    DisposableEffect(friendsList.value) {
        val ref = database.getReference("presence")
        val listener = FriendsPresenceListener(friendsList, onlineFriendUids)
        ref.addValueEventListener(listener)
        ValueListenerDisposable(ref, listener)
    }
    DisposableEffect(inSalon) {
        if (!inSalon) return@DisposableEffect EmptyDisposable()
        val ref = database.getReference("presence")
        val listener = OnlineUsersListener(onlineUsers)
        ref.addValueEventListener(listener)
        ValueListenerDisposable(ref, listener)
    }

    val (online, offline) = friendsList.value.partition { it.uid in onlineFriendUids.value }
    Column(
        modifier = Modifier
            .width(300.dp)
            .fillMaxHeight()
            .background(Color(0xFF0A1628), RoundedCornerShape(topStart = 16.dp, bottomStart = 16.dp))
            .padding(14.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.friends_title), modifier = Modifier.weight(1f), color = GoldColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            IconButton(onClick = onDismiss) {
                Icon(Icons.Default.Close, contentDescription = stringResource(R.string.common_close), tint = Color.White)
            }
        }
        HorizontalDivider(color = Color.White.copy(alpha = 0.15f))
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            if (requests.value.isNotEmpty()) {
                SectionTitle(stringResource(R.string.friends_pending))
                requests.value.forEach { req ->
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(req.fromName, modifier = Modifier.weight(1f), color = Color.White, fontSize = 13.sp)
                        IconButton(onClick = AcceptFriendRequestAction(scope, db, currentUser, req, database)) {
                            Icon(Icons.Default.Check, contentDescription = "Kabul et", tint = Color(0xFF4CAF50))
                        }
                        IconButton(onClick = RejectFriendRequestAction(scope, db, req)) {
                            Icon(Icons.Default.Close, contentDescription = "Reddet", tint = Color(0xFFE53935))
                        }
                        TextButton(onClick = BlockFriendAction(scope, db, currentUser, req)) {
                            Text(stringResource(R.string.friend_block), color = Color.White.copy(alpha = 0.6f), fontSize = 11.sp)
                        }
                    }
                }
            }
            if (friendsList.value.isEmpty()) {
                Text(stringResource(R.string.friends_empty), color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp)
            } else {
                SectionTitle(stringResource(R.string.friends_online_count, online.size))
                online.forEach { PersonRow(it.name, true, SelectFriendAction(it, selectedFriend)) }
                SectionTitle(stringResource(R.string.friends_offline_count, offline.size))
                offline.forEach { PersonRow(it.name, false, SelectFriendAction(it, selectedFriend)) }
            }
            if (inSalon) {
                val others = onlineUsers.value.filter { it.uid != uid }
                SectionTitle(stringResource(R.string.friends_in_salon, others.size))
                others.forEach { u -> PersonRow(u.name, true) { selectedFriend.value = u } }
            }
        }
        selectedFriend.value?.let { sel -> SelectedCard(sel, sel.uid in onlineFriendUids.value || onlineUsers.value.any { it.uid == sel.uid }, selectedFriend) }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, modifier = Modifier.padding(top = 6.dp), color = GoldColor.copy(alpha = 0.8f), fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun PersonRow(name: String, isOnline: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Box(Modifier.size(8.dp).background(if (isOnline) Color(0xFF4CAF50) else Color.Gray, CircleShape))
        Text(name, modifier = Modifier.weight(1f), color = Color.White, fontSize = 13.sp)
        Text(
            stringResource(if (isOnline) R.string.friend_status_online else R.string.friend_status_offline),
            color = Color.White.copy(alpha = 0.5f), fontSize = 10.sp
        )
    }
}

@Composable
private fun SelectedCard(sel: OnlinePresenceUser, isOnline: Boolean, selectedFriend: MutableState<OnlinePresenceUser?>) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
            .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(10.dp)).padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(sel.name, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(stringResource(if (isOnline) R.string.friend_status_online else R.string.friend_status_offline), color = Color.White.copy(alpha = 0.6f), fontSize = 11.sp)
        }
        IconButton(onClick = { selectedFriend.value = null }) {
            Icon(Icons.Default.Close, contentDescription = stringResource(R.string.common_close), tint = Color.White)
        }
    }
}
