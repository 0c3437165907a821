package com.example.dayamayeni

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The lobby's side menu: one switch each for sound, music, vibration and chat, labelled with the
 * drawer_*_on/off text of its current value. It holds no state: each switch reports the new value
 * to its callback, and the caller passes it back in.
 */
@Composable
fun SalonDrawer(
    currentUser: UserProfile,
    soundEnabled: Boolean,
    musicEnabled: Boolean,
    vibrationEnabled: Boolean,
    chatEnabled: Boolean,
    onToggleSound: (Boolean) -> Unit,
    onToggleMusic: (Boolean) -> Unit,
    onToggleVibration: (Boolean) -> Unit,
    onToggleChat: (Boolean) -> Unit,
    onCloseDrawer: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(280.dp)
            .fillMaxHeight()
            .background(Color(0xFF0A1628), RoundedCornerShape(topEnd = 16.dp, bottomEnd = 16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(currentUser.name, modifier = Modifier.weight(1f), color = GoldColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            IconButton(onClick = onCloseDrawer) {
                Icon(Icons.Default.Close, contentDescription = stringResource(R.string.common_close), tint = Color.White)
            }
        }
        HorizontalDivider(color = Color.White.copy(alpha = 0.15f))
        DrawerSwitch(stringResource(if (soundEnabled) R.string.drawer_sound_on else R.string.drawer_sound_off), soundEnabled, onToggleSound)
        DrawerSwitch(stringResource(if (musicEnabled) R.string.drawer_music_on else R.string.drawer_music_off), musicEnabled, onToggleMusic)
        DrawerSwitch(stringResource(if (vibrationEnabled) R.string.drawer_vib_on else R.string.drawer_vib_off), vibrationEnabled, onToggleVibration)
        DrawerSwitch(stringResource(if (chatEnabled) R.string.drawer_chat_on else R.string.drawer_chat_off), chatEnabled, onToggleChat)
    }
}

@Composable
private fun DrawerSwitch(label: String, checked: Boolean, onToggle: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), color = Color.White, fontSize = 13.sp)
        Switch(
            checked = checked,
            onCheckedChange = onToggle,
            colors = SwitchDefaults.colors(checkedTrackColor = GoldColor.copy(alpha = 0.7f), checkedThumbColor = Color.Black)
        )
    }
}
