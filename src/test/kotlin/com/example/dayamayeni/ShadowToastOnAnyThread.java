package com.example.dayamayeni;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's Toast (registered for every run in robolectric.properties): the Compose test host
 * resumes effects and listeners on threads without an Android Looper, where a device uses the main
 * thread, so a toast made there is built on the main Looper. Java, as Kotlin cannot hide the static
 * ShadowToast.makeText.
 */
@Implements(Toast.class)
public class ShadowToastOnAnyThread extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Looper looper = Looper.myLooper();
        Toast toast = new Toast(context, looper != null ? looper : Looper.getMainLooper());
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}
