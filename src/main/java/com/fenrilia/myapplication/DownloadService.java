/*
 * Runs as a foreground service that downloads an APK update on a background thread and hands the
 * file to the system installer. An ACTION_START_DOWNLOAD intent with a non-empty download_url
 * posts an ongoing progress notification and starts a thread running ApkTaskRunnable, which is
 * given this service instance. ACTION_CANCEL_DOWNLOAD sets the cancelled flag, interrupts that
 * thread and stops the service. The helpers for choosing the target file, deleting older APKs,
 * building the install intent and reporting failure are public. The cancelled flag and
 * notification fields are shared with the download thread.
 */
package com.fenrilia.myapplication;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;

public class DownloadService extends Service {
    public static final int DEFAULT_FLAGS = 0;
    /**
     * The same id is used by startForeground and by the cancel action, so cancelling removes the
     * progress notification.
     */
    static final int NOTIFICATION_ID = 1001;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    public Thread downloadThread;
    /**
     * Written on the main thread by the start and cancel actions and by onDestroy, and reset to
     * false for each new download.
     */
    public boolean cancelled = false;
    /**
     * Lets other threads post work to the main thread, as sendDownloadFailed does.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by start
        // intents.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.notificationManager = (NotificationManager) this.getSystemService("notification");
        // On API 26+ the channel must exist before startForeground is called, and onCreate runs
        // before the first onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("app_upgrade_channel", "应用升级", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("新版本下载进度");
            channel.setShowBadge(false);
            this.notificationManager.createNotificationChannel(channel);
        }

    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent or action there is nothing to do, and START_NOT_STICKY asks the
        // system not to recreate the service.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        } else {
            String action = intent.getAction();
            switch (action) {
                case "com.fenrilia.myapplication.ACTION_START_DOWNLOAD":
                    String downloadUrl = intent.getStringExtra("download_url");
                    String versionName = intent.getStringExtra("version_name");
                    if (downloadUrl != null && !downloadUrl.isEmpty()) {
                        this.cancelled = false;
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "app_upgrade_channel");
                        builder.setSmallIcon(android.R.drawable.stat_sys_download);
                        builder.setContentTitle("正在下载新版本");
                        builder.setContentText("版本 " + versionName + " 下载中...");
                        builder.setPriority(NotificationCompat.PRIORITY_LOW);
                        // Shows an indeterminate bar (max 100, progress 0, indeterminate true)
                        // rather than a percentage.
                        builder.setProgress(100, 0, true);
                        builder.setOngoing(true);
                        this.notificationBuilder = builder;
                        // Goes foreground before the worker thread starts, so the download runs
                        // while the service is foreground.
                        this.startForeground(NOTIFICATION_ID, builder.build());
                        this.downloadThread = new Thread(new ApkTaskRunnable(2, versionName, this, downloadUrl));
                        this.downloadThread.start();
                    } else {
                        // Without a URL the service stops at once.
                        this.stopSelf();
                    }
                    break;
                case "com.fenrilia.myapplication.ACTION_CANCEL_DOWNLOAD":
                    // Both the flag and the interrupt signal the download thread. The notification
                    // is removed and the service stopped without waiting for the thread.
                    this.cancelled = true;
                    if (this.downloadThread != null && this.downloadThread.isAlive()) {
                        this.downloadThread.interrupt();
                    }

                    this.notificationManager.cancel(NOTIFICATION_ID);
                    this.stopSelf();
                    return START_NOT_STICKY;
            }

            return START_NOT_STICKY;
        }
    }

    public final File getDownloadFile(String fileName) {
        try {
            File downloadDir;
            // On Android 10+ the file goes to a private downloads folder under getFilesDir().
            // Earlier releases use the public Downloads folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                downloadDir = new File(this.getFilesDir(), "downloads");
            } else {
                downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            }

            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }

            File apkFile = new File(downloadDir, fileName);
            // An existing file with the same name is deleted, so the download starts from an empty
            // file.
            if (apkFile.exists()) {
                apkFile.delete();
            }

            return apkFile;
        } catch (Exception e) {
            // Null tells the caller that no target file could be prepared.
            return null;
        }
    }

    /**
     * Deletes the APKs of earlier downloads; the given file is kept for installing.
     */
    public final void cleanupApk(File apkFile) {
        // Scans the APK's own folder. A null listing means nothing is deleted.
        File[] files = apkFile.getParentFile().listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.getName().endsWith(".apk") && !file.equals(apkFile)) {
                file.delete();
            }
        }
    }

    public final void installApk(File apkFile) {
        try {
            // On API 26+ without install permission, the settings screen opens instead and no
            // install starts. installApk must be called again once permission is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageManager pm = this.getPackageManager();
                if (!pm.canRequestPackageInstalls()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent settingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                        settingsIntent.setData(Uri.parse("package:" + this.getPackageName()));
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivity(settingsIntent);
                    }
                    return;
                }
            }

            Intent installIntent = this.createInstallIntent(apkFile);
            if (installIntent == null) {
                return;
            }

            this.startActivity(installIntent);
        } catch (Exception e) {
        }

    }

    public final Intent createInstallIntent(File apkFile) {
        try {
            Uri apkUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24+ a content URI is used. The authority packageName + ".fileprovider"
                // must match a FileProvider declared in the manifest, otherwise getUriForFile
                // throws and null is returned.
                apkUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", apkFile);
            } else {
                apkUri = Uri.fromFile(apkFile);
            }

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    public final void sendDownloadFailed(String errorMsg) {
        try {
            Intent intent = new Intent("com.fenrilia.myapplication.ACTION_DOWNLOAD_FAILED");
            intent.putExtra("error_reason", errorMsg);
            // setPackage limits delivery of the broadcast to receivers in this app.
            intent.setPackage(this.getPackageName());
            this.sendBroadcast(intent);
        } catch (Exception e) {
        }

        // Runs on the main thread after the broadcast has been sent.
        MultiTaskRunnable runnable = new MultiTaskRunnable(this, 8, errorMsg);
        this.mainHandler.post(runnable);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Sets the same cancelled flag as the cancel action when the service is destroyed.
        this.cancelled = true;
    }
}
