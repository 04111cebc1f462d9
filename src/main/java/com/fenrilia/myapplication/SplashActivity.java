package com.fenrilia.myapplication;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Launch screen: it goes fullscreen, hides the countdown and skip views, and asks for notification
 * permission on Android 13 and later. If a network is connected it starts a version check;
 * otherwise it reports an empty result at once. startCountdown later shows the countdown and skip
 * views and ticks once a second before leaving for the main screen. countdown, navigated and
 * adLink are public because helper classes outside the activity read or set them. navigateToMain
 * runs at most once, whether the countdown, a skip tap or a data callback triggers it.
 */
public class SplashActivity extends AppCompatActivity {
    public TextView countdownView;
    public ImageView logoView;
    /**
     * Starting at 5, the countdown shows 5, 4, 3, 2, 1 at one-second steps, then navigates about 5
     * s after it starts.
     */
    public int countdown = 5;
    /**
     * Set by the first navigateToMain call; the countdown checks it to stop ticking after a skip.
     */
    public boolean navigated = false;
    /**
     * Filled by SplashHomeDataCallback from an enabled splash ad.
     */
    public String adLink = "";

    public final void navigateToMain() {
        if (navigated) {
            return;
        }
        navigated = true;
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Hides the status bar for the whole splash, so the layout can fill the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);

        countdownView = findViewById(R.id.countdownTextView);
        logoView = findViewById(R.id.logo);

        // Hidden until startCountdown shows it together with the skip view.
        countdownView.setVisibility(View.GONE);
        View skipBtn = findViewById(R.id.skip);
        if (skipBtn != null) {
            skipBtn.setVisibility(View.GONE);
        }

        // Looks up the same skip view again. setOnClickListener replaces any earlier listener, so
        // the ones set in startCountdown take over from these.
        View skipClickView = findViewById(R.id.skip);
        if (skipClickView != null) {
            skipClickView.setOnClickListener(new SplashClickListener(this, 0));
        }
        View countdownClickView = findViewById(R.id.countdownTextView);
        if (countdownClickView != null) {
            countdownClickView.setOnClickListener(new SplashClickListener(this, 1));
        }

        // A disabled view does not run its click listener, so the logo listener set below works
        // only after something enables the view.
        logoView.setClickable(false);
        logoView.setEnabled(false);

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
        // releases skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) 
                != PackageManager.PERMISSION_GRANTED) {
                // Request code 1001 is the code onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        1001);
            }
        }

        if (logoView != null) {
            logoView.setOnClickListener(new SplashClickListener(this, 2));
        }

        versionManager = VersionManager.getInstance(this);
        MovieClickCallback versionCallback = new MovieClickCallback(this, 3);
        Context context = versionManager.context;
        // Default used when the package lookup throws NameNotFoundException.
        String versionName = "1.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 取不到时使用默认版本号
        }
        // Also called with null when offline, so the callback must handle a missing result.
        VersionCheckHandler resultHandler = new VersionCheckHandler(versionManager, versionName, versionCallback);
        ConnectivityManager connectivityManager =
                (ConnectivityManager) versionManager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // The check runs in the background; the return keeps the offline call below from
                // also firing.
                new VersionCheckTask(versionManager, resultHandler).execute(new Void[0]);
                return;
            }
        }
        // 无网络时直接以空结果回调
        resultHandler.onVersionCheckResult(null);
    }

    /**
     * Set in onCreate; its context serves both the package lookup and the connectivity service.
     */
    public VersionManager versionManager;

    /**
     * Static, and takes the activity as a parameter. The handler uses the main looper, so every
     * tick updates views on the UI thread.
     */
    public static void startCountdown(final SplashActivity activity) {
        activity.countdownView.setVisibility(View.VISIBLE);
        View skipBtn = activity.findViewById(R.id.skip);
        if (skipBtn != null) {
            skipBtn.setVisibility(View.VISIBLE);
        }
        
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Checking navigated stops the loop once a skip or callback has already left the
                // screen.
                if (activity.countdown > 0 && !activity.navigated) {
                    activity.countdownView.setText(String.valueOf(activity.countdown));
                    activity.countdown--;
                    handler.postDelayed(this, 1000L);
                } else if (!activity.navigated) {
                    activity.navigateToMain();
                }
            }
        };
        // A zero delay shows the first number right away instead of after one second.
        handler.postDelayed(countdownRunnable, 0L);

        View skipClickView = activity.findViewById(R.id.skip);
        if (skipClickView != null) {
            // Replaces the listeners set in onCreate now that the countdown is visible.
            skipClickView.setOnClickListener(new SplashClickListener(activity, 3));
        }
        View countdownClickView = activity.findViewById(R.id.countdownTextView);
        if (countdownClickView != null) {
            countdownClickView.setOnClickListener(new SplashClickListener(activity, 4));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, 
                                            String[] permissions, 
                                            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made in onCreate uses code 1001; an empty result array is ignored.
        if (requestCode == 1001 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }
}
