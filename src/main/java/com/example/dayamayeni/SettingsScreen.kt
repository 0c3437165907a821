/*
 * Draws a centered settings card over a gradient backdrop where the player picks the total number
 * of rounds, sees the indicator option, and then saves or goes back. The composable keeps no state
 * of its own: the round count arrives as a parameter and each change leaves through
 * onRoundsChange, so the caller must recompose with the new value for the number to move. The
 * indicator switch is display only, and onConfirm and onBack carry no data, so the caller reads
 * the count it already holds.
 */
package com.example.dayamayeni

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * rounds is used only for display and for the bounds checks in the two buttons, so an out-of-range
 * value from the caller is shown as is. For example, with rounds 0 the minus press does nothing
 * and plus sends 1; with rounds 15 plus does nothing and minus sends 14.
 */
@Composable
fun SettingsScreen(
    rounds: Int,
    onRoundsChange: (Int) -> Unit,
    isGostergeli: Boolean,
    onGostergeliChange: (Boolean) -> Unit,
    unlimitedTime: Boolean = false,
    onUnlimitedTimeChange: (Boolean) -> Unit = {},
    onConfirm: () -> Unit,
    onBack: () -> Unit
) {
    // Reading a composition local's current value only works during composition, so the gradient
    // follows whatever theme colors the enclosing provider supplies.
    val c = LocalAppColors.current
    // The gradient runs from bgTop at the top to bgBottom at the bottom, and contentAlignment
    // centers the card both vertically and horizontally.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(c.bgTop, c.bgBottom))),
        contentAlignment = Alignment.Center
    ) {
        // The card has a fixed 290dp width and a hard-coded dark container color, so only the
        // backdrop changes with the theme colors.
        Card(
            modifier = Modifier.width(290.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF0A0F1E)),
            border = BorderStroke(1.5.dp, GoldColor.copy(alpha = 0.75f))
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(stringResource(R.string.settings_title), color = GoldColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(10.dp))

                Text(stringResource(R.string.settings_total_rounds), color = Color.White, fontSize = 12.sp)
                Spacer(modifier = Modifier.height(4.dp))
                // Each press sends exactly one step to onRoundsChange, keeping the count within 1
                // to 11; the displayed number changes only when the caller passes the new value
                // back in.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Sol buton azaltır
                    FilledIconButton(
                        onClick = { if (rounds > 1) onRoundsChange(rounds - 1) },
                        modifier = Modifier.size(32.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = GoldColor)
                    ) { Icon(IcMinus, contentDescription = "Azalt", tint = Color.Black) }

                    Text("$rounds", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black)

                    // Sağ buton artırır
                    FilledIconButton(
                        onClick = { if (rounds < 11) onRoundsChange(rounds + 1) },
                        modifier = Modifier.size(32.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = GoldColor)
                    ) { Icon(Icons.Default.Add, contentDescription = "Artır", tint = Color.Black) }
                }

                Spacer(modifier = Modifier.height(10.dp))

                // padding comes after background in the modifier chain, so the shaded rounded area
                // also covers the padding around the text and switch.
                Row(
                    modifier = Modifier.fillMaxWidth().background(Color.Black.copy(alpha = 0.2f), RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives this column all the width the switch leaves, so a long
                    // description wraps instead of pushing the switch off the card.
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                        Text(stringResource(R.string.settings_indicator), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Text(stringResource(R.string.settings_indicator_desc), color = Color.White.copy(alpha = 0.55f), fontSize = 9.sp)
                    }
                    // With enabled false, Material draws the switch with its disabled palette,
                    // which is why only the disabledChecked colors are overridden here.
                    Switch(
                        checked = true, // Gösterge her zaman açık
                        onCheckedChange = null, // tıklamayı etkisiz yap — sadece görsel
                        enabled = false,
                        colors = SwitchDefaults.colors(disabledCheckedThumbColor = Color.Black, disabledCheckedTrackColor = GoldColor.copy(alpha = 0.7f))
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))
                // onConfirm receives no value; the round count has already reached the caller on
                // each press, so saving depends on the caller's own state.
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.fillMaxWidth().height(36.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = GoldColor),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    // No content description, because the Save label beside it already names the
                    // action for accessibility.
                    Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.Black)
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(stringResource(R.string.common_save), color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                // Going back only calls onBack and does not undo round changes already sent
                // through onRoundsChange, so any reverting is up to the caller.
                TextButton(onClick = onBack, contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)) {
                    Text(stringResource(R.string.common_back), color = Color.White.copy(alpha = 0.5f))
                }
            }
        }
    }
}
