/*
 * Test helpers that drive the app under Robolectric. idleUntil advances the main looper's clock in
 * 50 ms steps while polling a condition, and the waiting helpers build on it to catch started
 * activities or a loaded MainActivity. newProcess resets static state so a test starts as a fresh
 * process would. findText, screenText and screenshot read the view tree of a shown activity.
 */
package com.fenrilia.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part under Robolectric: runs the main looper while the app works, and reads its screens. */
final class AppHost {
    /** Runs the main looper (its clock moving 50 ms a step) until cond holds or timeoutMs real time has passed. */
    static boolean idleUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        // counted in steps of at least 5 ms real time: the app's clock is Robolectric's, not the wall's
        for (long step = 0; !cond.getAsBoolean(); step++) {
            // step * 5 is only a lower bound on real time, since looper work adds to each step.
            // Example: timeoutMs 15000 allows steps 0 to 3000, about 150 virtual seconds.
            if (step * 5 > timeoutMs) return false;
            // Moves the virtual clock 50 ms and runs every message due by then, so the app's
            // delayed posts fire in order.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep lets other threads, which run on the wall clock, make progress before
            // the next check.
            Thread.sleep(5);
        }
        return true;
    }

    /** The next activity of this app that the given one starts (intents for other apps are passed over), or null. */
    static Intent nextActivity(Activity activity, long timeoutMs) throws InterruptedException {
        // A one-element array lets the lambda write the result, since captured locals must be
        // effectively final.
        Intent[] opened = {null};
        idleUntil(() -> {
            // Each pass drains every queued start and keeps the last one with an explicit
            // component; implicit intents have none and are skipped.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) opened[0] = i;
            }
            return opened[0] != null;
        }, timeoutMs);
        // null when nothing qualifying started before the timeout; idleUntil's result is not
        // checked.
        return opened[0];
    }

    /** Static state of the app that outlives one test in Robolectric's sandbox; a new process has none of it. */
    static void newProcess() {
        // Every static field the app keeps across tests must be reset here, or its value leaks
        // into the next test.
        DataManager.sessionId = null;
        ChannelConfigManager.channelMap = null;
        ChannelConfigManager.initializing = false;
        ChannelConfigManager.pendingListeners.clear();
        SearchDataManager.index = null;
        VersionManager.instance = null;
        AnalyticsManager.instance = null;
    }

    /** MainActivity started, with its tabs built and the home feed loaded. */
    static MainActivity startMain() throws InterruptedException {
        // setup() drives the activity through create, start, resume and visible, so the layout
        // exists before the wait.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = activity.findViewById(R.id.moviesRecyclerView);
        // Counts as loaded once more than one tab exists and the feed's adapter has at least one
        // item.
        if (!idleUntil(() -> activity.tabViews.size() > 1 && feed != null && feed.getAdapter().getItemCount() > 0, 15000)) {
            throw new AssertionError("MainActivity did not load");
        }
        return activity;
    }

    /** The first shown view under root whose text is the given one. */
    static TextView findText(View root, String text) {
        // Searches depth-first, so the first match in layout order wins; contentEquals compares
        // text by content, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews (buttons too), in layout order, one per line. */
    static String screenText(View view) {
        // A hidden view hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        // Empty TextViews add no blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(screenText(group.getChildAt(i)));
        }
        return out.toString();
    }

    /** Draws the activity's window into target/screens/NAME.png (real pixels under GraphicsMode NATIVE). */
    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from failing on a window not yet laid out, whose
        // width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
