// Stand-in for androidx.activity.compose's activity-result launcher (Google Maven only). Android
// asks the user; here a launch asks the activity for the permission through
// Activity.requestPermissions, and the answer given is what the activity holds at that moment
// (Robolectric's grantPermissions decides it).
package androidx.activity.compose

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

class ManagedActivityResultLauncher<I, O>(private val onLaunch: (I) -> Unit) {
    fun launch(input: I) = onLaunch(input)
}

@Composable
fun rememberLauncherForActivityResult(
    contract: ActivityResultContracts.RequestPermission,
    onResult: (Boolean) -> Unit
): ManagedActivityResultLauncher<String, Boolean> {
    val activity = LocalContext.current as Activity
    val callback = rememberUpdatedState(onResult)
    return remember(contract) {
        ManagedActivityResultLauncher { permission: String ->
            activity.requestPermissions(arrayOf(permission), 0)
            callback.value(activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
        }
    }
}
