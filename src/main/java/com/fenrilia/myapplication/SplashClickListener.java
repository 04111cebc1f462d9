/*
 * Handles clicks on the splash screen. Every kind moves on to the main screen through
 * navigateToMain, except kind 2, which first tries to open the advertisement link in
 * activity.adLink in an external browser.
 */
package com.fenrilia.myapplication;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class SplashClickListener implements View.OnClickListener {
    public final int kind;
    public final SplashActivity activity;

    public SplashClickListener(SplashActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
            switch (kind) {
                case 0: {
                    activity.navigateToMain();
                    return;
                }
                case 1: {
                    activity.navigateToMain();
                    return;
                }
                case 2: {
                    String adLink = activity.adLink;
                    // A null or empty link skips the browser and continues to the main screen
                    // below.
                    if(adLink!=null&&!adLink.isEmpty()) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(activity.adLink));
                            intent.addCategory("android.intent.category.BROWSABLE");
                            // NEW_TASK starts the browser in its own task. SplashRunnable kind 1
                            // then finishes the splash activity 500 ms later, so the splash closes
                            // after the browser launch and not at the same moment.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            (new Handler(Looper.getMainLooper())).postDelayed(new SplashRunnable(activity, 1), 500L);
                        } catch (Exception e) {
                            // Any failure here, such as no installed app being able to handle the
                            // link, falls back to the main screen, so the user is never left on
                            // the splash.
                            activity.navigateToMain();
                        }
                        return;
                    }

                    activity.navigateToMain();
                    return;
                }
                case 3: {
                    activity.navigateToMain();
                    return;
                }
                default: {
                    activity.navigateToMain();
                    return;
                }
            }

    }
}
