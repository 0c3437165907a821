package com.example.dayamayeni

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The lobby's top bar: the menu button, the signed-in player with coins and points, and the
 * buttons for friends (badged with the pending request count), how to play, leaderboard, shop and
 * home. The unread message count shows beside the friends button only when above zero.
 */
@Composable
fun SalonHeader(
    currentUser: UserProfile,
    pendingFriendCount: Int,
    unreadCount: Int,
    onHamburger: () -> Unit,
    onFriendsClick: () -> Unit,
    onHowToPlay: () -> Unit,
    onLeaderboard: () -> Unit,
    onShowShop: () -> Unit,
    onHome: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.35f))
            .padding(horizontal = 6.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onHamburger) {
            Icon(Icons.Default.Menu, contentDescription = stringResource(R.string.salon_menu), tint = Color.White)
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(currentUser.name, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("🪙 ${currentUser.coin}   ⭐ ${currentUser.points}", color = GoldColor, fontSize = 11.sp)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.CenterVertically) {
            if (unreadCount > 0) {
                Row(
                    modifier = Modifier
                        .background(Color(0xFFE53935), RoundedCornerShape(10.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Default.Email, contentDescription = null, tint = Color.White)
                    Spacer(Modifier.width(3.dp))
                    Text("$unreadCount", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
            IconButton(onClick = onFriendsClick) {
                BadgedBox(badge = { if (pendingFriendCount > 0) Badge { Text("$pendingFriendCount") } }) {
                    Icon(Icons.Default.Person, contentDescription = stringResource(R.string.friends_title), tint = Color.White)
                }
            }
            IconButton(onClick = onHowToPlay) { Icon(Icons.Default.Info, contentDescription = "Nasıl Oynanır", tint = Color.White) }
            IconButton(onClick = onLeaderboard) { Icon(Icons.Default.Star, contentDescription = "Sıralama", tint = GoldColor) }
            IconButton(onClick = onShowShop) { Icon(Icons.Default.ShoppingCart, contentDescription = "Mağaza", tint = Color.White) }
            IconButton(onClick = onHome) { Icon(Icons.Default.Home, contentDescription = "Ana Sayfa", tint = Color.White) }
        }
    }
}
