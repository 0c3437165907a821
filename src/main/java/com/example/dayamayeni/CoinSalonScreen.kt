/*
 * Draws a screen where the user picks one of four coin-entry tiers, and reports the chosen tier's
 * id and entry fee through onSelectTier. CoinSalonScreen reads the coin balance and guest flag
 * from the profile, decides for each tier whether it is locked, and gives each CoinTierCard a
 * lambda that forwards that tier's id and fee. Locked cards are dimmed, show a padlock and have no
 * click handler, so only unlocked tiers can reach the callback. The grid reads COIN_TIERS by
 * position 0 to 3, so the list needs at least four entries in this order. formatCoinValue shortens
 * large amounts to K or M by integer division.
 */
package com.example.dayamayeni

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Tiers are listed from cheapest to most expensive, and the grid depends on this order. minBalance
 * is the balance needed to unlock a card, and it is separate from entryFee: beginner costs 50 to
 * enter but needs 200 to unlock.
 */
val COIN_TIERS = listOf(
    CoinTier(
        id = "beginner",
        label = "Acemiler",
        emoji = "🌱",
        entryFee = 50L,
        minBalance = 200L,
        accentColor = Color(0xFF4CAF50)
    ),
    CoinTier(
        id = "expert",
        label = "Ustalar",
        emoji = "⚔️",
        entryFee = 200L,
        minBalance = 1_000L,
        accentColor = Color(0xFF2196F3)
    ),
    CoinTier(
        id = "champion",
        label = "Şampiyonlar",
        emoji = "👑",
        entryFee = 500L,
        minBalance = 3_000L,
        accentColor = Color(0xFF9C27B0)
    ),
    CoinTier(
        id = "legend",
        label = "Efsaneler",
        emoji = "🔥",
        entryFee = 2_000L,
        minBalance = 10_000L,
        accentColor = Color(0xFFFF5722)
    )
)

/**
 * Maps a tier id to its localized name resource. Any unmatched id, including an empty one, falls
 * through to the legend name. A tier added to COIN_TIERS without its own branch here would
 * therefore be labelled as the legend tier.
 */
fun tierNameRes(id: String): Int = when (id) {
    "beginner" -> R.string.tier_beginner
    "expert" -> R.string.tier_expert
    "champion" -> R.string.tier_champion
    else -> R.string.tier_legend
}

@Composable
fun CoinSalonScreen(
    currentUser: UserProfile?,
    onSelectTier: (tierId: String, entryFee: Long) -> Unit,
    onBack: () -> Unit
) {
    // A null profile counts as zero coins, which locks every tier, because the lowest minBalance
    // is 200.
    val userCoins = currentUser?.coin ?: 0L
    // The comparison with true is needed because currentUser?.isGuest is a nullable Boolean. A
    // null profile is therefore not a guest, but its zero balance still locks every card.
    val isGuest = currentUser?.isGuest == true

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF1A0D00), Color(0xFF0A0A1E))
                )
            )
    ) {
        Column(modifier = Modifier.fillMaxSize()) {

            // ── Header ──
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.horizontalGradient(
                            listOf(Color(0xFF2A1500), Color(0xFF0A1628), Color(0xFF2A1500))
                        )
                    )
                    .padding(horizontal = 16.dp, vertical = 10.dp)
            ) {
                // The back button is a 44dp circle pinned to the start of the header, and the
                // whole circle is clickable.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .size(44.dp)
                        .background(Color.Black.copy(0.35f), CircleShape)
                        .border(1.dp, Color.White.copy(0.15f), CircleShape)
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center
                ) {
                    Text("‹", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                }

                Text(
                    text = stringResource(R.string.coinsalon_title),
                    modifier = Modifier.align(Alignment.Center),
                    color = GoldColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                // The balance chip uses formatCoinValue, so a balance of 12,500 shows as "12K".
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .background(Color.Black.copy(0.35f), RoundedCornerShape(20.dp))
                        .border(1.dp, GoldColor.copy(0.3f), RoundedCornerShape(20.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    Text(
                        text = "🪙 ${formatCoinValue(userCoins)}",
                        color = GoldColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(Modifier.height(8.dp))

            // ── Grid label ──
            Text(
                text = stringResource(R.string.coinsalon_pick),
                modifier = Modifier.fillMaxWidth(),
                color = Color.White.copy(0.4f),
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(10.dp))

            // ── 2x2 Grid ──
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Top row: Beginner + Expert
                Row(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A card is locked when the user is a guest or the balance is below that
                    // tier's minBalance. For example, with 1,500 coins, beginner (200) and expert
                    // (1,000) are open, while champion (3,000) and legend (10,000) are locked. A
                    // guest is locked out of every tier whatever the balance.
                    CoinTierCard(
                        tier = COIN_TIERS[0],
                        isLocked = isGuest || userCoins < COIN_TIERS[0].minBalance,
                        onSelect = { onSelectTier(COIN_TIERS[0].id, COIN_TIERS[0].entryFee) },
                        modifier = Modifier.weight(1f)
                    )
                    CoinTierCard(
                        tier = COIN_TIERS[1],
                        isLocked = isGuest || userCoins < COIN_TIERS[1].minBalance,
                        onSelect = { onSelectTier(COIN_TIERS[1].id, COIN_TIERS[1].entryFee) },
                        modifier = Modifier.weight(1f)
                    )
                }
                // Bottom row: Champion + Legend
                Row(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    CoinTierCard(
                        tier = COIN_TIERS[2],
                        isLocked = isGuest || userCoins < COIN_TIERS[2].minBalance,
                        onSelect = { onSelectTier(COIN_TIERS[2].id, COIN_TIERS[2].entryFee) },
                        modifier = Modifier.weight(1f)
                    )
                    CoinTierCard(
                        tier = COIN_TIERS[3],
                        isLocked = isGuest || userCoins < COIN_TIERS[3].minBalance,
                        onSelect = { onSelectTier(COIN_TIERS[3].id, COIN_TIERS[3].entryFee) },
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            Spacer(Modifier.height(8.dp))

            // The refund note sits below the grid. The grid takes all the remaining height through
            // weight(1f), which keeps this note at the bottom.
            Text(
                text = stringResource(R.string.coinsalon_refund_info),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp),
                color = Color.White.copy(0.3f),
                fontSize = 9.sp,
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(8.dp))
        }
    }
}

@Composable
private fun CoinTierCard(
    modifier: Modifier = Modifier,
    tier: CoinTier,
    isLocked: Boolean,
    onSelect: () -> Unit
) {
    // The alpha is applied to the whole card, so a locked card's border, text and padlock all fade
    // together.
    val cardAlpha = if (isLocked) 0.45f else 1f
    val bgBrush = if (isLocked)
        Brush.verticalGradient(listOf(Color(0xFF1A1A2E), Color(0xFF0D0D1A)))
    else
        Brush.verticalGradient(listOf(tier.accentColor.copy(0.12f), Color(0xFF0A0A1E)))
    val border = if (isLocked) Color.White.copy(0.08f) else tier.accentColor.copy(0.55f)

    // The background and border are drawn before the clip. The clickable is added after the clip,
    // so the touch ripple stays inside the rounded corners. A locked card gets an empty Modifier
    // instead, so taps on it do nothing.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .alpha(cardAlpha)
            .background(bgBrush, RoundedCornerShape(14.dp))
            .border(1.5.dp, border, RoundedCornerShape(14.dp))
            .clip(RoundedCornerShape(14.dp))
            .then(if (!isLocked) Modifier.clickable(onClick = onSelect) else Modifier)
    ) {
        // SpaceBetween spreads the top, middle and bottom groups over the card's full height.
        // Because each card fills the height its row gets from weight, the two cards in a row line
        // up.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // Top: emoji + tier name
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                // On a locked card the padlock replaces the tier's emoji, while the tier name
                // still shows below it in a dimmed colour.
                Text(
                    text = if (isLocked) "🔒" else tier.emoji,
                    fontSize = 24.sp
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = stringResource(tierNameRes(tier.id)),
                    color = if (isLocked) Color.White.copy(0.35f) else tier.accentColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }

            // Middle: fees and minimum balance
            Column(modifier = Modifier.fillMaxWidth()) {
                HorizontalDivider(
                    color = (if (isLocked) Color.White else tier.accentColor).copy(0.12f),
                    thickness = 0.5.dp
                )
                Spacer(Modifier.height(6.dp))
                // The entry fee is printed as a raw number, not through formatCoinValue. So legend
                // shows "2000" here, while its minimum balance below shows "10K".
                LabelValue(
                    label = stringResource(R.string.coinsalon_entry),
                    value = "🪙 ${tier.entryFee}",
                    valueColor = if (isLocked) Color.White.copy(0.35f) else GoldColor
                )
                Spacer(Modifier.height(3.dp))
                // winnerEarns is read from the tier itself, because COIN_TIERS does not set it.
                LabelValue(
                    label = stringResource(R.string.coinsalon_earn),
                    value = "🪙 ${tier.winnerEarns}",
                    valueColor = if (isLocked) Color.White.copy(0.35f) else Color(0xFF76FF03)
                )
                Spacer(Modifier.height(6.dp))
                Box(
                    modifier = Modifier
                        .background((if (isLocked) Color.White else tier.accentColor).copy(0.08f), RoundedCornerShape(6.dp))
                        .padding(horizontal = 8.dp, vertical = 3.dp)
                ) {
                    // The minimum balance is shortened by formatCoinValue, so 3,000 shows as "3K"
                    // and 1,000 shows as "1K".
                    Text(
                        text = "Min 🪙 ${formatCoinValue(tier.minBalance)}",
                        color = (if (isLocked) Color.White else tier.accentColor).copy(0.55f),
                        fontSize = 9.sp
                    )
                }
            }

            // Bottom: join button
            if (!isLocked) {
                // The join box is only visual: clicks are handled by the whole card's clickable,
                // not by this box. On locked cards it is replaced by a 1dp spacer, which keeps
                // SpaceBetween spreading the three groups the same way.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(tier.accentColor.copy(0.2f), RoundedCornerShape(8.dp))
                        .border(1.dp, tier.accentColor.copy(0.5f), RoundedCornerShape(8.dp))
                        .padding(vertical = 9.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.coinsalon_join),
                        color = tier.accentColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            } else {
                // Placeholder in place of the join button
                Spacer(Modifier.height(1.dp))
            }
        }
    }
}

@Composable
private fun LabelValue(label: String, value: String, valueColor: Color) {
    // The label is pushed to the start of the row and the value to the end, which lines up the
    // entry and winnings rows in each card.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = Color.White.copy(0.4f), fontSize = 10.sp)
        Text(value, color = valueColor, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Integer division truncates rather than rounds, so 1,999 becomes "1K" and 2,500,000 becomes "2M".
 * Values below 1,000, including zero and any negative balance, are printed unchanged.
 */
private fun formatCoinValue(v: Long): String = when {
    v >= 1_000_000 -> "${v / 1_000_000}M"
    v >= 1_000 -> "${v / 1_000}K"
    else -> "$v"
}
