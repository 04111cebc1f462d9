/*
 * Walks the activity chain from the manifest's launcher intent, building each activity with the
 * intent that led to it. It stops after five screens or when a screen starts no further activity
 * of the app.
 */
package com.fenrilia.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the launcher activity of the manifest, then each activity
 * that the shown one starts. Each screen is saved under target/screens/ and its text printed.
 * Not part of the default test run: `mvn test -Dtest=AppStart` (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The cap of 5 keeps activities that start each other from looping forever.
        for (int step = 1; next != null && step <= 5; step++) {
            // The class is loaded by name from the intent's component; asSubclass throws
            // ClassCastException if it is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Waits up to 8 seconds for the next start before capturing, so the screenshot shows
            // the screen after that wait.
            Intent opened = AppHost.nextActivity(activity, 8000);
            System.out.println("== " + type.getSimpleName() + " -> " + AppHost.screenshot(activity, step + "-" + type.getSimpleName()));
            System.out.print(AppHost.screenText(activity.getWindow().getDecorView()));
            next = opened;
        }
    }
}
