// Stand-in for androidx.activity.compose.setContent (Android Compose, Google Maven only): keeps
// the content on the activity, wrapped so that it reads the activity as LocalContext and
// LocalLifecycleOwner, for a host to compose and draw.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val activity = this
    this.content = {
        CompositionLocalProvider(LocalContext provides activity, LocalLifecycleOwner provides activity) {
            content()
        }
    }
}
