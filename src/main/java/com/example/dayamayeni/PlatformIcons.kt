/*
 * Turns SVG-style path strings into vector icons and shows them as a row of round, clickable
 * buttons that open external profile links. socialIcon parses each path into a white-filled 24×24
 * ImageVector, and the public icon values are built once, when the file's top-level properties are
 * first initialized. SocialLinksRow pairs each icon with a URL and a content description, sizes
 * the circle, glyph and gaps from its compact flag, and on tap hands the URL to the composition's
 * LocalUriHandler. Failures from opening a link are caught, so a tap that no app can handle does
 * nothing.
 */
package com.example.dayamayeni

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp

/**
 * Brand colours stored in each SocialLink's color field, one per platform in the link list below.
 */
private val YouTubeRed    = Color(0xFFFF0000)
private val SpotifyGreen  = Color(0xFF1DB954)
private val AppleMusicRed = Color(0xFFFA243C)
private val TikTokCyan    = Color(0xFF00F2EA)  // TikTok marka mavi/cyan
private val InstagramPink = Color(0xFFE4405F)

// Tüm ikonlar şeffaf dairenin içinde tek tip beyaz renkte gösterilir.
private val SocialIconColor = Color.White.copy(alpha = 0.70f)
/**
 * Alpha 0.22 keeps the 1 dp ring faint against the 0.28-alpha black circle fill behind each icon.
 */
private val SocialBorderColor = Color.White.copy(alpha = 0.22f)

/**
 * The viewport matches the 24 dp default size, so path coordinates map one-to-one onto dp before
 * Icon rescales the vector, for example to 17 dp. addPathNodes parses the string into path nodes,
 * so pathData must use valid SVG path syntax. The white fill is later recoloured by Icon's tint.
 */
private fun socialIcon(name: String, pathData: String): ImageVector =
    ImageVector.Builder(name, defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f)
        .addPath(pathData = addPathNodes(pathData), fill = SolidColor(Color.White))
        .build()

/** The Material "remove" (minus) glyph, which the core icon set lacks; the rounds stepper's decrease button shows it. */
val IcMinus: ImageVector = socialIcon("Minus", "M19 13H5v-2h14v2z")

/**
 * Each of these properties parses its path string when it is first initialized, not on every
 * recomposition.
 */
val IcYouTube: ImageVector = socialIcon("YouTube",
    "M23.498 6.186a3.016 3.016 0 0 0-2.122-2.136C19.505 3.545 12 3.545 12 3.545s-7.505 0-9.377.505A3.017 3.017 0 0 0 .502 6.186C0 8.07 0 12 0 12s0 3.93.502 5.814a3.016 3.016 0 0 0 2.122 2.136c1.871.505 9.376.505 9.376.505s7.505 0 9.377-.505a3.015 3.015 0 0 0 2.122-2.136C24 15.93 24 12 24 12s0-3.93-.502-5.814zM9.545 15.568V8.432L15.818 12l-6.273 3.568z")

val IcYouTubeMusic: ImageVector = socialIcon("YouTubeMusic",
    "M12 0C5.37 0 0 5.37 0 12s5.37 12 12 12 12-5.37 12-12S18.63 0 12 0zm0 17.25c-2.9 0-5.25-2.35-5.25-5.25S9.1 6.75 12 6.75s5.25 2.35 5.25 5.25-2.35 5.25-5.25 5.25zm0-9c-2.07 0-3.75 1.68-3.75 3.75s1.68 3.75 3.75 3.75 3.75-1.68 3.75-3.75-1.68-3.75-3.75-3.75zM11.25 12l3-1.87-3-1.88V12z")

val IcSpotify: ImageVector = socialIcon("Spotify",
    "M12 0C5.372 0 0 5.372 0 12s5.372 12 12 12 12-5.372 12-12S18.628 0 12 0zm5.508 17.302c-.223.367-.703.484-1.066.262-2.955-1.807-6.674-2.215-11.055-1.213-.418.095-.838-.17-.933-.588-.095-.419.17-.839.588-.934 4.808-1.1 8.918-.636 12.245 1.405.364.223.482.703.261 1.066zm1.467-3.262c-.28.455-.879.601-1.332.321-3.383-2.079-8.541-2.684-12.539-1.469-.512.155-1.050-.143-1.206-.655-.155-.512.143-1.05.655-1.206 4.569-1.387 10.252-.71 14.1 1.656.453.279.6.877.322 1.333zm.126-3.418C15.222 8.252 8.826 8.04 5.093 9.173a1.071 1.071 0 0 1-1.314-.73c-.198-.564.11-1.176.674-1.374 4.275-1.298 11.353-1.056 15.82 1.597a1.071 1.071 0 0 1-.366 2.01c-.266 0-.532-.085-.758-.254z".replace("-1.050-", "-1.05-"))

val IcAppleMusic: ImageVector = socialIcon("AppleMusic",
    "M12 0C5.373 0 0 5.373 0 12s5.373 12 12 12 12-5.373 12-12S18.627 0 12 0zm4.5 16.5c-1.31 0-2.43-.88-2.82-2.1l-.1-.31V8.25c0-.62.5-1.12 1.12-1.12.23 0 .44.07.62.19l.1.08c1.33.91 2.08 2.38 2.08 3.93 0 1.25-.43 2.4-1.150 3.32-.43.56-1.1 1-1.85 1zm-7.5 0c-1.31 0-2.43-.88-2.82-2.1l-.1-.31V8.25c0-.62.5-1.12 1.12-1.12.23 0 .44.07.62.19l.1.08c.55.37.98.88 1.25 1.48V14.1c-.21 1.35-1.37 2.4-2.82 2.4z".replace("-1.150 ", "-1.15 "))

val IcTikTok: ImageVector = socialIcon("TikTok",
    "M12.525.02c1.31-.02 2.61-.01 3.91-.02.08 1.53.63 3.09 1.75 4.17 1.12 1.11 2.7 1.62 4.24 1.79v4.03c-1.44-.17-2.81-.6-4.03-1.37-.01 2.13-.01 4.26-.01 6.39 0 2.02-.45 4.1-1.84 5.51-1.26 1.34-3.13 1.99-4.96 1.88-1.86-.06-3.7-.93-4.73-2.48-1.12-1.63-1.13-3.87-.21-5.58 1-1.86 3.12-2.91 5.21-2.61.12.01.24.03.35.05v4.14c-.39-.12-.8-.16-1.21-.11-.99.1-1.82.91-2 1.89-.25 1.38.68 2.87 2.03 3.13 1.13.25 2.51-.31 3.03-1.36.19-.38.25-.8.24-1.21-.01-3.66-.01-7.32-.01-10.98-.01-1.13.01-2.27.01-3.41z")

val IcInstagram: ImageVector = socialIcon("Instagram",
    "M12 2.163c3.204 0 3.584.012 4.85.07 1.366.062 2.633.332 3.608 1.308.975.975 1.245 2.242 1.308 3.608.058 1.266.07 1.646.07 4.85s-.012 3.584-.07 4.85c-.063 1.366-.333 2.633-1.308 3.608-.975.975-2.242 1.245-3.608 1.308-1.266.058-1.646.07-4.85.07s-3.584-.012-4.85-.07c-1.366-.063-2.633-.333-3.608-1.308-.975-.975-1.245-2.242-1.308-3.608-.058-1.266-.07-1.646-.07-4.85s.012-3.584.07-4.85c.062-1.366.332-2.633 1.308-3.608.975-.975 2.242-1.245 3.608-1.308 1.266-.058 1.646-.07 4.85-.07zM12 0C8.741 0 8.333.014 7.053.072 2.695.272.273 2.69.073 7.052.014 8.333 0 8.741 0 12s.014 3.667.072 4.947c.2 4.353 2.615 6.772 6.978 6.97.127.006 1.616.072 4.947.072s3.667-.014 4.947-.072c4.351-.2 6.772-2.615 6.97-6.977.058-1.28.072-1.688.072-4.947s-.014-3.667-.072-4.947c-.2-4.353-2.615-6.772-6.97-6.97C15.667.014 15.259 0 12 0zm0 5.838a6.162 6.162 0 1 0 0 12.324 6.162 6.162 0 0 0 0-12.324zM12 16a4 4 0 1 1 0-8 4 4 0 0 1 0 8zm6.406-11.845a1.44 1.44 0 1 0 0 2.881 1.44 1.44 0 0 0 0-2.881z")

/**
 * cd becomes the Icon's contentDescription, which accessibility services read aloud for an
 * otherwise textless button.
 */
private data class SocialLink(val icon: ImageVector, val color: Color, val url: String, val cd: String)

/**
 * İkonlar şeffaf dairenin içinde, tek tip beyaz renkte.
 */
@Composable
fun SocialLinksRow(modifier: Modifier = Modifier, compact: Boolean = false) {
    // The handler is read here because a CompositionLocal can only be read during composition, and
    // the clickable lambda runs outside it.
    val uriHandler = LocalUriHandler.current
    // The list order sets the left-to-right order of the buttons, and the list is rebuilt on each
    // recomposition.
    val links = listOf(
        SocialLink(IcYouTube,      YouTubeRed,    "https://www.youtube.com/@ExampleArtistMusic",                    "YouTube"),
        SocialLink(IcYouTubeMusic, YouTubeRed,    "https://music.youtube.com/channel/UC0000000000000000000000",     "YouTube Music"),
        SocialLink(IcSpotify,      SpotifyGreen,  "https://open.spotify.com/intl-tr/artist/0000000000000000000000", "Spotify"),
        SocialLink(IcAppleMusic,   AppleMusicRed, "https://music.apple.com/tr/artist/exampleartist/0000000000",      "Apple Music"),
        SocialLink(IcTikTok,       TikTokCyan,    "https://tiktok.com/@exampleartistmusic",                         "TikTok"),
        SocialLink(IcInstagram,    InstagramPink, "https://www.instagram.com/exampleartistmusic",                   "Instagram")
    )
    // With six links and five gaps, the compact row is 6×26 + 5×6 = 186 dp wide, while the default
    // row is 6×32 + 5×8 = 232 dp.
    val boxSize  = if (compact) 26.dp else 32.dp
    val iconSize = if (compact) 14.dp else 17.dp
    val spacing  = if (compact) 6.dp else 8.dp

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each link gets one fixed-size circle. The background is drawn first and the border over
        // it, and clicks are handled on the whole box.
        links.forEach { link ->
            Box(
                modifier = Modifier
                    .size(boxSize)
                    // Şeffaf daire içinde
                    .background(Color.Black.copy(alpha = 0.28f), CircleShape)
                    .border(1.dp, SocialBorderColor, CircleShape)
                    .clickable {
                        // Any exception from openUri, such as when no installed app can open the
                        // link, is swallowed, so the tap has no visible effect instead of crashing
                        // the app.
                        try { uriHandler.openUri(link.url) } catch (_: Exception) {}
                    },
                contentAlignment = Alignment.Center
            ) {
                // The tint replaces the vector's white fill with SocialIconColor, so every glyph
                // shows the same translucent white whatever link.color holds.
                Icon(
                    imageVector = link.icon,
                    contentDescription = link.cd,
                    modifier = Modifier.size(iconSize),
                    tint = SocialIconColor
                )
            }
        }
    }
}
