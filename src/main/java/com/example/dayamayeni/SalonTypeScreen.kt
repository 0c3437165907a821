/*
 * Shows a signed-in user two salon modes as side-by-side video cards, with a header above them and
 * a settings drawer and a friends panel that slide over them. SalonTypeScreen owns the open flags
 * for the drawer and the friends panel, plus the chat preference, and passes callbacks down to
 * SalonHeader, SalonDrawer and FriendsPanel. SalonTypeCard only draws a card and forwards its
 * click. The chat preference is read from the user's Firestore document when the uid changes, and
 * written back through updateChatEnabled when toggled. Sound, music and vibration values come from
 * the caller and changes go back to the caller.
 */
package com.example.dayamayeni

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Mode clicks go straight to onSelectRanked and onSelectCoin, so navigation is left to the caller.
 * Chat settings fall back to Firebase.firestore when db is null, but FriendsPanel is only built
 * when db and database are both passed in. The isMusicOn default is read from MusicPlayerManager
 * each time this function is called without that argument.
 */
@Composable
fun SalonTypeScreen(
    currentUser: UserProfile?,
    db: FirebaseFirestore? = null,
    database: FirebaseDatabase? = null,
    onSelectRanked: () -> Unit,
    onSelectCoin: () -> Unit,
    onHome: () -> Unit,
    pendingFriendCount: Int = 0,
    unreadCount: Int = 0,
    onShowHowToPlay: () -> Unit = {},
    onShowLeaderboard: () -> Unit = {},
    onShowShop: () -> Unit = {},
    isSoundOn: Boolean = true,
    isMusicOn: Boolean = MusicPlayerManager.isMusicEnabled,
    isVibrationOn: Boolean = true,
    onSoundToggle: (Boolean) -> Unit = {},
    onMusicToggle: (Boolean) -> Unit = { MusicPlayerManager.applyMusicEnabled(it) },
    onVibrationToggle: (Boolean) -> Unit = {}
) {
    // The drawer and the friends panel have separate flags. Each is opened from the header and
    // closed by its own scrim or its dismiss callback.
    var drawerOpen   by remember { mutableStateOf(false) }
    var showFriends  by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Starts as true, so the drawer shows chat as on until the Firestore read finishes. It also
    // stays true if there is no user or if the read fails.
    var myChatEnabled by remember { mutableStateOf(true) }
    // Used for both the initial read and later writes of chatEnabled, so both go to the same
    // Firestore instance.
    val firestoreDb = db ?: Firebase.firestore

    // İlk açılışta chatEnabled'ı Firestore'dan yükle
    LaunchedEffect(currentUser?.uid) {
        // The effect is keyed on the uid, so it runs again when the user changes. It does nothing
        // while there is no uid.
        val uid = currentUser?.uid ?: return@LaunchedEffect
        try {
            val doc = firestoreDb.collection("users").document(uid).get().await()
            // A missing or null chatEnabled field counts as enabled. Any exception from the read
            // is swallowed, which leaves the previous value in place.
            myChatEnabled = doc.getBoolean("chatEnabled") ?: true
        } catch (_: Exception) {}
    }

    // The children of this Box stack in order: the content column, the drawer scrim and drawer
    // (default z), then the friends scrim at zIndex 19 and the friends panel at 20. The friends
    // layers therefore always draw above the drawer.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF0A1628), Color(0xFF0D1F0D))))
    ) {
        // The column fills the whole screen. The mode row takes all the height the header and the
        // two 8dp spacers leave over, because of weight(1f).
        Column(modifier = Modifier.fillMaxSize()) {

            // ── Header ────────────────────────────────────────────────────────
            if (currentUser != null) {
                // The header is only composed for a non-null user, so without a user the hamburger
                // and friends entry points do not appear.
                SalonHeader(
                    currentUser        = currentUser,
                    pendingFriendCount = pendingFriendCount,
                    unreadCount        = unreadCount,
                    onHamburger        = { drawerOpen = true },
                    onFriendsClick     = { showFriends = true },
                    onHowToPlay        = onShowHowToPlay,
                    onLeaderboard      = onShowLeaderboard,
                    onShowShop         = onShowShop,
                    onHome             = onHome
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // ── Mod kartları ───────────────────────────────────────────────────
            Row(
                modifier              = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Each card has weight 1f, so the two cards split the row's width equally after
                // the 16dp gap. This card uses a green border against the gold accent.
                SalonTypeCard(
                    modifier    = Modifier.weight(1f),
                    emoji       = "🏆",
                    title       = stringResource(R.string.salontype_ranked_title),
                    subtitle    = stringResource(R.string.salontype_ranked_subtitle),
                    description = stringResource(R.string.salontype_ranked_desc),
                    accentColor = GoldColor,
                    borderColor = Color(0xFF4CAF50),
                    videoResId  = R.raw.puanli_salon_video,
                    onClick     = onSelectRanked
                )
                // This card sets isNew, which draws the badge in its top-right corner.
                SalonTypeCard(
                    modifier    = Modifier.weight(1f),
                    emoji       = "🪙",
                    title       = stringResource(R.string.salontype_coin_title),
                    subtitle    = stringResource(R.string.salontype_coin_subtitle),
                    description = stringResource(R.string.salontype_coin_desc),
                    accentColor = GoldColor,
                    borderColor = GoldColor,
                    videoResId  = R.raw.altinli_salon_video,
                    isNew       = true,
                    onClick     = onSelectCoin
                )
            }

            Spacer(modifier = Modifier.height(8.dp))
        }

        // ── Scrim + drawer — all inside Box so align(CenterEnd) works ──────────

        // Scrim
        AnimatedVisibility(
            visible = drawerOpen,
            enter   = fadeIn(),
            exit    = fadeOut()
        ) {
            // The scrim fills the screen and is clickable, so it takes every tap meant for the
            // content beneath it. A tap anywhere outside the drawer closes the drawer.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.55f))
                    .clickable { drawerOpen = false }
            )
        }

        // Drawer panel
        AnimatedVisibility(
            visible  = drawerOpen,
            enter    = slideInHorizontally(tween(260)) { -it },
            exit     = slideOutHorizontally(tween(260)) { -it }
        ) {
            // The drawer slides in from the left, since the offset lambda returns -fullWidth.
            // Without a user, only the scrim shows and the drawer area stays empty.
            if (currentUser != null) {
                // Toggling chat updates myChatEnabled at once, so the switch reflects the change
                // before the write finishes. The Firestore write then runs in the composition's
                // coroutine scope, and it is skipped if the user has no uid, leaving the change
                // local.
                SalonDrawer(
                    currentUser           = currentUser,
                    soundEnabled          = isSoundOn,
                    musicEnabled          = isMusicOn,
                    vibrationEnabled      = isVibrationOn,
                    chatEnabled           = myChatEnabled,
                    onToggleSound         = onSoundToggle,
                    onToggleMusic         = onMusicToggle,
                    onToggleVibration     = onVibrationToggle,
                    onToggleChat          = { enabled ->
                        myChatEnabled = enabled
                        currentUser.uid?.let { uid ->
                            scope.launch { updateChatEnabled(firestoreDb, uid, enabled) }
                        }
                    },
                    onCloseDrawer         = { drawerOpen = false }
                )
            }
        }

        // ── Arkadaşlar paneli ──────────────────────────────────────────────────
        // Scrim
        AnimatedVisibility(
            visible  = showFriends,
            modifier = Modifier.fillMaxSize().zIndex(19f),
            enter    = fadeIn(tween(180)),
            exit     = fadeOut(tween(180))
        ) {
            // This scrim sits at zIndex 19, just below the panel at 20. A tap outside the panel
            // closes it, while taps on the panel itself are not caught here.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.50f))
                    .clickable { showFriends = false }
            )
        }
        // Panel
        AnimatedVisibility(
            visible  = showFriends,
            modifier = Modifier.align(Alignment.CenterEnd).zIndex(20f),
            enter    = slideInHorizontally(tween(260)) { it },
            exit     = slideOutHorizontally(tween(260)) { it }
        ) {
            // The panel is aligned to CenterEnd and slides in from the right because the offset is
            // +fullWidth. When db or database is null, the scrim still shows but the panel is
            // empty.
            if (currentUser != null && db != null && database != null) {
                FriendsPanel(
                    db          = db,
                    database    = database,
                    currentUser = currentUser,
                    onDismiss   = { showFriends = false },
                    inSalon     = true
                )
            }
        }
    }
}

// ─── Salon Tipi Kartı ────────────────────────────────────────────────────────

@Composable
private fun SalonTypeCard(
    modifier: Modifier = Modifier,
    emoji: String,
    title: String,
    subtitle: String,
    description: String,
    accentColor: Color,
    borderColor: Color,
    videoResId: Int,
    isNew: Boolean = false,
    darkText: Boolean = false,
    onClick: () -> Unit
) {
    // With darkText, titles turn black and the description turns 75% black. Otherwise titles use
    // the accent colour and the description is 70% white.
    val textAccent  = if (darkText) Color.Black else accentColor
    // The 0.7 and 0.75 alphas keep the description dimmer than the title and subtitle.
    val textWhite70 = if (darkText) Color.Black.copy(alpha = 0.75f) else Color.White.copy(alpha = 0.7f)

    // The card fills the height the Row's weight gives it. The box is clipped before the border
    // and clickable are applied, so the video, the gradient and the ripple all stay inside the
    // 16dp rounded corners.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(16.dp))
            .border(2.dp, borderColor.copy(alpha = 0.7f), RoundedCornerShape(16.dp))
            .clickable { onClick() }
    ) {
        // Arka plan videosu
        LoopingVideoPreview(
            videoResId = videoResId,
            modifier   = Modifier.fillMaxSize()
        )

        // Alt metin için gradient
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.45f to Color.Black.copy(alpha = 0.25f),
                        1f to Color.Black.copy(alpha = 0.82f)
                    )
                )
        )

        // YENİ badge
        if (isNew) {
            // The first 10dp padding is the margin from the card's corner. Background is applied
            // next, so only the inner 8dp by 3dp padding is filled with the accent colour.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(10.dp)
                    .background(accentColor, RoundedCornerShape(6.dp))
                    .padding(horizontal = 8.dp, vertical = 3.dp)
            ) {
                // Black 9sp text on the gold accent keeps the badge readable above the video.
                Text(stringResource(R.string.salontype_new), color = Color.Black, fontSize = 9.sp, fontWeight = FontWeight.ExtraBold)
            }
        }

        // İçerik (altta)
        Column(
            modifier            = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The column is pinned to the bottom, over the darkest part of the gradient. That
            // gradient runs from transparent at the top, to 25% black at 45% height, to 82% black
            // at the bottom, so the text stays readable on any video frame.
            Text(emoji, fontSize = 26.sp)
            Spacer(modifier = Modifier.height(4.dp))
            // The title uses the accent colour (or black with darkText) at full opacity, so it
            // stands out more than the 80%-alpha subtitle below it.
            Text(
                title,
                color      = textAccent,
                fontSize   = 15.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                subtitle,
                color      = textAccent.copy(alpha = 0.8f),
                fontSize   = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(6.dp))
            // The description is centred, with a 14sp line height for its 10sp text, so wrapped
            // lines in the narrow card stay evenly spaced.
            Text(
                description,
                color      = textWhite70,
                fontSize   = 10.sp,
                textAlign  = TextAlign.Center,
                lineHeight = 14.sp
            )
            Spacer(modifier = Modifier.height(10.dp))
            // This box is drawn like a button but has no click handler of its own. A tap on it
            // reaches the card's clickable and calls onClick, the same as a tap anywhere else on
            // the card.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(accentColor.copy(alpha = 0.22f), RoundedCornerShape(10.dp))
                    .border(1.dp, accentColor.copy(alpha = 0.6f), RoundedCornerShape(10.dp))
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                // The label uses the full accent colour on the same colour at 22% alpha, which
                // keeps it readable inside the button frame.
                Text(
                    stringResource(R.string.salontype_enter),
                    color      = accentColor,
                    fontSize   = 12.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
}
