/*
 * Runs one of three unrelated jobs chosen by mode, and casts owner, arg1 and arg2 to whatever
 * types that mode reads. Mode 0 pushes two lists into a HomeFragment adapter. Mode 1 finishes an
 * upgrade dialog after its APK download: it saves the downloaded version and path to preferences
 * and starts the installer. Any other mode streams an APK from a URL into a DownloadService file
 * and posts progress and completion back through the service's main-thread handler. The casts
 * succeed only if the caller passes the argument types the chosen mode expects; a mismatched mode
 * throws ClassCastException inside run.
 */
package com.fenrilia.myapplication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 多用途后台/主线程任务
 * mode=0 → owner=HomeFragment, arg1=ArrayList, arg2=ArrayList，刷新首页列表
 * mode=1 → owner=UpgradeDialog.DownloadBroadcastReceiver, arg1=Context, arg2=APK 路径，下载完成后安装
 * 其他   → owner=DownloadService, arg1=下载地址, arg2=版本号，下载 APK
 */
public final class ApkTaskRunnable implements Runnable {

    /**
     * Selects the branch in run. Only 0 and 1 are explicit; every other value downloads.
     */
    public final int mode;

    /**
     * Untyped arguments whose meaning depends on mode, as cast at the start of each branch in run.
     */
    public final Object owner;
    public final Object arg1;
    public final Serializable arg2;

    /**
     * Parameter order differs from field order: arg2 comes first, then owner and arg1.
     */
    public ApkTaskRunnable(int mode, Serializable arg2, Object owner, Object arg1) {
        this.mode = mode;
        this.owner = owner;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1: {
                UpgradeDialog.DownloadBroadcastReceiver receiver = (UpgradeDialog.DownloadBroadcastReceiver) owner;
                Context context = (Context) arg1;
                String apkPath = (String) arg2;
                // The receiver carries the dialog, which holds the version result and the views
                // updated below.
                UpgradeDialog dialog = receiver.dialog;
                VersionManager.VersionCheckResult versionResult = dialog.versionResult;
                // Progress, saving and install happen only while the dialog is still showing.
                // Either way, a non-forced upgrade ends by calling the listener's onConfirm.
                if (dialog.isShowing()) {
                    dialog.messageText.setText("下载完成");
                    dialog.progressBar.setIndeterminate(false);
                    dialog.progressBar.setProgress(100);
                    VersionManager manager = VersionManager.getInstance(context);
                    String latestVersion = versionResult.getLatestVersion();
                    // Records the downloaded version and file under version_prefs through the
                    // manager's context, not the passed one. apply writes asynchronously.
                    manager.context.getSharedPreferences("version_prefs", Context.MODE_PRIVATE).edit()
                        .putString("downloaded_version", latestVersion)
                        .putString("downloaded_apk_path", apkPath).apply();
                    dialog.dismiss();
                    // If the file is missing, no install is attempted, but onConfirm still runs
                    // below.
                    File apkFile = new File(apkPath);
                    if (apkFile.exists()) {
                        try {
                            Uri apkUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                apkUri = FileProvider.getUriForFile(context,
                                    context.getPackageName() + ".fileprovider", apkFile);
                            } else {
                                apkUri = Uri.fromFile(apkFile);
                            }
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            // NEW_TASK lets a non-Activity context start the installer, and the
                            // read grant lets it open the content URI.
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // resolveActivity returns null when no app handles this MIME type; in
                            // that case a chooser is tried instead.
                            if (installIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(installIntent);
                            } else {
                                // 没有可直接处理的安装程序时改用选择器，失败则忽略
                                try {
                                    installIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    context.startActivity(Intent.createChooser(installIntent, "安装APK"));
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e2) {
                            // Only a failure whose message mentions the missing read-permission
                            // grant is retried, with a content URI and no MIME type. All other
                            // failures are dropped.
                            if (e2.getMessage() != null && e2.getMessage().contains("requires the FLAG_GRANT_READ_URI_PERMISSION")) {
                                try {
                                    Uri altUri = FileProvider.getUriForFile(context,
                                        context.getPackageName() + ".fileprovider", apkFile);
                                    Intent altIntent = new Intent(Intent.ACTION_VIEW);
                                    altIntent.setData(altUri);
                                    altIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    context.startActivity(altIntent);
                                } catch (Exception e3) {
                                }
                            }
                        }
                    }
                    // onConfirm is called only for non-forced upgrades that have a listener set.
                    if (!versionResult.isForceUpgrade() && dialog.listener != null) {
                        dialog.listener.onConfirm();
                    }
                } else {
                    if (!versionResult.isForceUpgrade() && dialog.listener != null) {
                        dialog.listener.onConfirm();
                    }
                }
                break;
            }
            case 0: {
                HomeFragment fragment = (HomeFragment) owner;
                ArrayList items = (ArrayList) arg1;
                ArrayList cards = (ArrayList) arg2;
                // arg1 becomes the item list and arg2 the card list. HomeLoadCallback posts this
                // mode with runOnUiThread.
                fragment.adapter.setData(items, cards);
                break;
            }
            default: {
                DownloadService service = (DownloadService) owner;
                String downloadUrl = (String) arg1;
                String version = (String) arg2;
                HttpURLConnection connection = null;
                try {
                    // Network I/O happens on whichever thread runs this. Every outcome, including
                    // cancel, reaches stopSelf in the finally block.
                    URL url = new URL(downloadUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // 30-second limits apply both to connecting and to each read.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36");
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    // Any status other than 200 is reported as a server error, and no file is
                    // written.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The file name is built from the version; for example, version 1.2 gives
                        // app_v1.2.apk. A null file means the service could not create it.
                        File apkFile = service.getDownloadFile("app_v" + version + ".apk");
                        if (apkFile == null) {
                            service.sendDownloadFailed("无法创建下载文件");
                        } else {
                            // getContentLength returns -1 when the length is unknown; in that case
                            // no progress is posted at all.
                            long totalSize = connection.getContentLength();
                            long downloadedSize = 0;
                            int lastProgress = 0;
                            // 取消或读写出错时也关闭两个流
                            try (InputStream inputStream = connection.getInputStream();
                                 FileOutputStream outputStream = new FileOutputStream(apkFile)) {
                                byte[] buffer = new byte[8192];
                                int bytesRead;
                                // cancelled is checked before each write of up to 8192 bytes. On
                                // cancel, the partial file is deleted and the method returns; both
                                // streams still close and the finally block still disconnects.
                                while ((bytesRead = inputStream.read(buffer)) != -1) {
                                    if (service.cancelled) {
                                        try { if (apkFile.exists()) apkFile.delete(); } catch (Exception e) {}
                                        service.stopSelf();
                                        return;
                                    }
                                    outputStream.write(buffer, 0, bytesRead);
                                    downloadedSize += bytesRead;
                                    if (totalSize > 0) {
                                        // Progress is a whole percent; for example, 4,915,200 of
                                        // 9,830,400 bytes gives 50. It is posted only when it
                                        // rises, so at most 100 posts reach the main thread, and
                                        // values above 100 are dropped.
                                        int progress = (int) (downloadedSize * 100 / totalSize);
                                        if (progress > lastProgress && progress <= 100) {
                                            lastProgress = progress;
                                            service.mainHandler.post(new DownloadProgressRunnable(service, version, progress));
                                        }
                                    }
                                }
                                outputStream.flush();
                            }
                            // Posted after both streams have closed, so MultiTaskRunnable mode 7
                            // receives a fully flushed file.
                            service.mainHandler.post(new MultiTaskRunnable(service, 7, apkFile));
                        }
                    } else {
                        service.sendDownloadFailed("服务器响应异常");
                    }
                } catch (Exception e) {
                    // Any exception, such as a malformed URL or a read failure, becomes a failure
                    // message with the exception text appended.
                    service.sendDownloadFailed("网络异常: " + e.getMessage());
                } finally {
                    if (connection != null) connection.disconnect();
                    service.stopSelf();
                }
                break;
            }
        }
    }
}
