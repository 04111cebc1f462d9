/*
 * Drives the splash screen under Robolectric from launch to MainActivity, covering the countdown
 * and skip path, then the upgrade dialog shown when the installed version name is older than the
 * one the version check reports. Each test starts after a fresh AppHost process. It builds
 * SplashActivity and polls the main looper through AppHost.idleUntil or nextActivity, each with a
 * millisecond budget, until the expected state appears. The download tests take the service intent
 * the dialog started and run DownloadService by hand, then wait for the dialog's message to show
 * the outcome.
 */
package com.fenrilia.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Start (splash ad, countdown, skip) and the upgrade that the version check offers. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test so none depends on state left by the test before it.
        AppHost.newProcess();
    }

    @Test
    public void launcherReachesMainActivityWithItsTabsWhenTheCountdownRunsOut() throws Exception {
        // Builds the splash with the same intent a launcher would send, so the launch action and
        // categories are part of what is exercised.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Nothing is clicked, so the whole countdown must elapse within 15000 ms before the splash
        // starts its next activity and finishes.
        Intent next = AppHost.nextActivity(splash, 15000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Tabs appear asynchronously, so the test idles until all 11 exist before reading labels
        // at indices 0, 1 and the last, 10.
        assertTrue(AppHost.idleUntil(() -> main.tabViews.size() == 11, 15000));
        assertEquals("首页", main.tabViews.get(0).getText().toString());
        assertEquals("电影", main.tabViews.get(1).getText().toString());
        assertEquals("少儿", main.tabViews.get(10).getText().toString());
    }

    @Test
    public void splashAdShowsWithItsCountdownAndSkipOpensMainAtOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> "5".contentEquals(splash.countdownView.getText()), 10000));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.skip).getVisibility());
        assertTrue(splash.logoView.isClickable());
        assertEquals("https://config.example/ad/splash", splash.adLink);

        splash.findViewById(R.id.skip).performClick();
        // Only 1000 ms is allowed here, far below the countdown, so reaching MainActivity shows
        // that skip bypasses the timer.
        Intent next = AppHost.nextActivity(splash, 1000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The countdown still reads 5, so no tick ran between the click and navigation.
        assertEquals("5", splash.countdownView.getText().toString());
    }

    private UpgradeDialog upgradeOfferedTo(String installedVersion) throws Exception {
        // Rewrites the versionName Robolectric reports for this package, which is the value the
        // version check compares against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = installedVersion;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog appears only after the version check completes, so this polls until the
        // latest dialog is an UpgradeDialog.
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog, 15000));
        return (UpgradeDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void olderInstalledVersionIsOfferedTheUpgradeAndLaterGoesOnToMain() throws Exception {
        UpgradeDialog dialog = upgradeOfferedTo("0.9");
        assertTrue(dialog.isShowing());
        // Installed 0.9 is older than the offered 1.0, and because the upgrade is not forced,
        // later stays visible.
        assertEquals("version：1.0", dialog.versionText.getText().toString());
        assertEquals("有新版本可用，请升级以获得更好的体验", dialog.notesText.getText().toString());
        assertEquals(View.VISIBLE, dialog.laterButton.getVisibility());

        dialog.laterButton.performClick();
        assertFalse(dialog.isShowing());
        Intent next = AppHost.nextActivity((Activity) dialog.context, 15000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void upgradeDownloadsTheApkFromTheStandInAndEndsComplete() throws Exception {
        UpgradeDialog dialog = upgradeOfferedTo("0.9");
        dialog.confirmButton.performClick();
        assertEquals("后台下载中...", dialog.messageText.getText().toString());
        assertFalse(dialog.laterButton.isEnabled());

        // Robolectric records a service start instead of running it, so the test takes the intent
        // and drives DownloadService itself with startId 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("https://update.example.com/app/latest.apk", start.getStringExtra("download_url"));
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        assertTrue(AppHost.idleUntil(() -> "下载完成".contentEquals(dialog.messageText.getText()), 15000));
        // The file name comes from the offered version, so 1.0 gives app_v1.0.apk. On success the
        // dialog also closes itself.
        assertTrue(new File(app.getFilesDir(), "downloads/app_v1.0.apk").length() > 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpgradeHidesLaterAndAnApkTheStandInLacksEndsInFailure() throws Exception {
        // Builds the dialog by hand on a plain activity, with no version check. Handler, context
        // and versionResult are all set before show(), and by then later is already hidden.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VersionManager.VersionCheckResult result = new VersionManager.VersionCheckResult();
        result.setLatestVersion("2.0");
        result.setForceUpgrade(true);
        result.setDownloadUrl("https://update.example.com/app/missing.apk");
        UpgradeDialog dialog = new UpgradeDialog(activity, R.style.UpgradeDialogTheme);
        dialog.handler = new Handler(Looper.getMainLooper());
        dialog.context = activity;
        dialog.versionResult = result;
        dialog.show();
        assertEquals(View.GONE, dialog.laterButton.getVisibility());

        dialog.confirmButton.performClick();
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The service reports failure for an APK the server does not have. Confirm is enabled
        // again so the user can retry, while later stays disabled.
        assertTrue(AppHost.idleUntil(() -> dialog.messageText.getText().toString().startsWith("下载失败"), 15000));
        assertEquals("下载失败: 服务器响应异常", dialog.messageText.getText().toString());
        assertTrue(dialog.confirmButton.isEnabled());
        assertFalse(dialog.laterButton.isEnabled());
    }
}
