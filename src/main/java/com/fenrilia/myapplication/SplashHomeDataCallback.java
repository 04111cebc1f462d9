/*
 * Decides what happens after the home data request. An enabled splash ad stores its link on the
 * activity and hands the ad to a runnable on the UI thread. No ad, a disabled ad or an error sends
 * the user straight to the main screen.
 */
package com.fenrilia.myapplication;

class SplashHomeDataCallback implements DataManager.HomeDataCallback {
    public final SplashActivity activity;

    public SplashHomeDataCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(HomeData result) {
        HomeData.AdData adData = result.getSplash_ad();
        if (adData == null) {
            activity.navigateToMain();
            return;
        }
        if (adData.isEnabled()) {
            activity.adLink = adData.getLink_url();
            // runOnUiThread runs the task at once when already on the main thread and posts it
            // otherwise.
            activity.runOnUiThread(new MultiTaskRunnable(this, 5, adData));
        } else {
            activity.navigateToMain();
        }
    }

    @Override
    public final void onError(String error) {
        // Errors do not retry; the error text is not used.
        activity.navigateToMain();
    }
}
