/*
 * Runs one deferred step of SplashActivity, chosen by kind: start loading home data with a
 * SplashHomeDataCallback, finish the activity, or move on to the main screen.
 */
package com.fenrilia.myapplication;

public final class SplashRunnable implements Runnable {
    public final int kind;
    public final SplashActivity activity;

    public SplashRunnable(SplashActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
            switch (kind) {
                case 0: {
                    DataManager.fetchHomeData(activity, new SplashHomeDataCallback(activity));
                    return;
                }
                case 1: {
                    activity.finish();
                    return;
                }
                default: {
                    // The navigated flag stops this delayed step from navigating a second time
                    // when the splash has already left by another path.
                    if (!activity.navigated) {
                        activity.navigateToMain();
                    }

                    return;
                }
            }

    }
}
