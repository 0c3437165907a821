// Stand-in for Android Compose's LocalContext (androidx.compose.ui.platform, Android-only): the
// Context a composition runs in, provided by setContent's host.
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }
