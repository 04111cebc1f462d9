/*
 * A Runnable that dispatches on kind to eleven jobs, casting target and payload to the types each
 * job expects. Kinds 0–3 deliver a channel page or its error to a ChannelActivity or
 * ChannelFragment. Kind 4 turns a version check into either an upgrade dialog or a home-data
 * fetch, and kind 5 shows the splash ad and starts the countdown. Kind 6 reports a download
 * failure in the upgrade dialog, while kinds 7 and 8 report completion or failure through a
 * broadcast and a shared notification. Kind 9 searches on the current thread and passes results to
 * the default branch on the UI thread, or to MiscTaskRunnable kind 5 on failure.
 */
package com.fenrilia.myapplication;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedDispatcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

/**
 * 按 kind 分派的页面回调、下载通知与搜索任务
 */
public final class MultiTaskRunnable implements Runnable {
    /**
     * Kinds 0 to 9 are explicit; any other value takes the search-results branch.
     */
    public final int kind;
    public final Object target;
    /**
     * The type depends on the kind: PageResult, Exception, VersionCheckResult, AdData, String,
     * File or ArrayList.
     */
    public final Object payload;

    public MultiTaskRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChannelActivityPageCallback parent = (ChannelActivityPageCallback) target;
                PageResult result = (PageResult) payload;
                parent.activity.showPage(result);
                break;
            }
            case 1: {
                ChannelActivityPageCallback parent = (ChannelActivityPageCallback) target;
                Exception e = (Exception) payload;
                ChannelActivity activity = parent.activity;
                // A null exception message appears as the text "null" through string
                // concatenation.
                String message = "加载数据失败: " + e.getMessage();
                // Each view is null-checked on its own, so the error still shows when only some
                // views exist.
                if (activity.errorText != null) {
                    activity.errorText.setText(message);
                    activity.errorText.setVisibility(View.VISIBLE);
                }
                if (activity.loadingView != null) {
                    activity.loadingView.setVisibility(View.GONE);
                }
                if (activity.contentView != null) {
                    activity.contentView.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                ChannelFragmentPageCallback parent = (ChannelFragmentPageCallback) target;
                Exception e = (Exception) payload;
                // The adapter's loading flag is cleared and the list refreshed before the error is
                // shown; the refresh spinner is stopped last.
                if (parent.fragment.adapter != null) {
                    parent.fragment.adapter.loading = false;
                    parent.fragment.adapter.notifyDataSetChanged();
                }
                parent.fragment.showContent();
                parent.fragment.showError("加载数据失败: " + e.getMessage());
                if (parent.fragment.refreshLayout != null) {
                    parent.fragment.refreshLayout.setRefreshing(false);
                }
                break;
            }
            case 3: {
                ChannelFragmentPageCallback parent = (ChannelFragmentPageCallback) target;
                PageResult result = (PageResult) payload;
                if (parent.fragment.adapter != null) {
                    parent.fragment.adapter.loading = false;
                    parent.fragment.adapter.notifyDataSetChanged();
                }
                parent.fragment.showPage(result);
                break;
            }
            case 4: {
                SplashActivity activity = (SplashActivity) target;
                VersionManager.VersionCheckResult result = (VersionManager.VersionCheckResult) payload;
                // A null result, meaning no check result, skips the upgrade path and goes straight
                // to the home-data fetch.
                if (result != null) {
                    Context context = activity.versionManager.context;
                    // Stays "1.0" only when the package lookup fails; otherwise it is replaced by
                    // the installed versionName.
                    String currentVersion = "1.0";
                    try {
                        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        currentVersion = pi.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        // 忽略
                    }
                    if (result.isNewerThan(currentVersion)) {
                        // 有新版本
                        SplashRunnable onConfirm = new SplashRunnable(activity, 2);
                        SplashRunnable onCancel = new SplashRunnable(activity, 0);
                        SplashUpgradeListener listener = new SplashUpgradeListener(onConfirm, onCancel);
                        UpgradeDialog dialog = new UpgradeDialog(activity, R.style.UpgradeDialogTheme);
                        dialog.downloading = false;
                        // A handler bound to the main looper is given to the dialog before it is
                        // shown.
                        dialog.handler = new Handler(Looper.getMainLooper());
                        // 创建返回键分发器，不保留引用
                        new OnBackPressedDispatcher(new MiscTaskRunnable(dialog, 3));
                        dialog.context = activity;
                        dialog.versionResult = result;
                        dialog.listener = listener;
                        dialog.show();
                        // This break means that when a newer version exists, home data is not
                        // fetched; the fetch runs only for a null result or when no newer version
                        // is found.
                        break;
                    }
                }
                // 无新版本时加载广告数据
                DataManager.fetchHomeData(activity, new SplashHomeDataCallback(activity));
                break;
            }
            case 5: {
                SplashHomeDataCallback parent = (SplashHomeDataCallback) target;
                SplashActivity act = parent.activity;
                HomeData.AdData adData = (HomeData.AdData) payload;
                try {
                    // The same placeholder is used while loading and on error.
                    // DiskCacheStrategy.ALL caches both the source and the transformed image.
                    Glide.with(act)
                            .load(adData.getImage_url())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .placeholder(R.drawable.splash_ad_placeholder)
                            .error(R.drawable.splash_ad_placeholder)
                            .into(act.logoView);
                    // After one second, MiscTaskRunnable kind 2 runs through the logo view's
                    // handler.
                    act.logoView.postDelayed(new MiscTaskRunnable(parent, 2), 1000);
                    act.logoView.setClickable(true);
                    act.logoView.setEnabled(true);
                    SplashActivity.startCountdown(act);
                } catch (Exception e) {
                    // Any exception while setting up the ad sends the user straight to the main
                    // screen.
                    act.navigateToMain();
                }
                break;
            }
            case 6: {
                UpgradeDialog.DownloadBroadcastReceiver receiver = (UpgradeDialog.DownloadBroadcastReceiver) target;
                String error = (String) payload;
                UpgradeDialog dialog = receiver.dialog;
                // Confirm is re-enabled so the download can be retried; for a forced upgrade the
                // later button stays disabled.
                dialog.confirmButton.setEnabled(true);
                if (!dialog.versionResult.isForceUpgrade()) {
                    dialog.laterButton.setEnabled(true);
                }
                dialog.messageText.setText("下载失败: " + error);
                dialog.progressBar.setVisibility(View.GONE);
                break;
            }
            case 7: {
                DownloadService service = (DownloadService) target;
                File apkFile = (File) payload;
                try {
                    String apkPath = apkFile.getAbsolutePath();
                    try {
                        // setPackage limits delivery to this app. A send failure is ignored, so
                        // the notification is still updated.
                        Intent completeIntent = new Intent("com.fenrilia.myapplication.ACTION_DOWNLOAD_COMPLETE");
                        completeIntent.putExtra("apk_path", apkPath);
                        completeIntent.setPackage(service.getPackageName());
                        service.sendBroadcast(completeIntent);
                    } catch (Exception e) {
                        // 忽略
                    }
                    // setProgress(0, 0, false) removes the progress bar, and auto-cancel clears
                    // the notification when it is tapped.
                    if (service.notificationBuilder != null) {
                        service.notificationBuilder
                                .setContentTitle("下载完成")
                                .setContentText("点击安装新版本")
                                .setProgress(0, 0, false)
                                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                .setOngoing(false)
                                .setAutoCancel(true);
                        Intent installIntent = service.createInstallIntent(apkFile);
                        // Without an install intent, neither the completion notification nor
                        // cleanupApk runs.
                        if (installIntent != null) {
                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                            // refreshes its extras; FLAG_IMMUTABLE is required when targeting
                            // Android 12 or later.
                            PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, installIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            service.notificationBuilder.setContentIntent(pendingIntent);
                            // NOTIFICATION_ID is shared with the failure notification in kind 8, so each
                            // replaces the other.
                            service.notificationManager.notify(DownloadService.NOTIFICATION_ID, service.notificationBuilder.build());
                            service.cleanupApk(apkFile);
                        }
                    }
                } catch (Exception e) {
                    // 忽略
                }
                break;
            }
            case 8: {
                DownloadService service = (DownloadService) target;
                String errorMsg = (String) payload;
                try {
                    if (service.notificationBuilder != null) {
                        service.notificationBuilder
                                .setContentTitle("下载失败")
                                .setContentText(errorMsg)
                                .setProgress(0, 0, false)
                                .setSmallIcon(android.R.drawable.stat_notify_error)
                                .setOngoing(false);
                        // The failure notification is neither ongoing nor auto-cancelled, so the
                        // user dismisses it by swiping.
                        service.notificationManager.notify(DownloadService.NOTIFICATION_ID, service.notificationBuilder.build());
                    }
                } catch (Exception e) {
                    // 忽略
                }
                break;
            }
            case 9: {
                SearchActivity activity = (SearchActivity) target;
                String keyword = (String) payload;
                try {
                    // The search blocks whatever thread runs this task, and its results come back
                    // as kind 10 on the UI thread.
                    ArrayList results = SearchDataManager.search(keyword);
                    activity.runOnUiThread(new MultiTaskRunnable(activity, 10, results));
                } catch (Exception e) {
                    // Kind 5 in MiscTaskRunnable falls to its default branch, which shows the
                    // failure toast.
                    activity.runOnUiThread(new MiscTaskRunnable(activity, 5));
                }
                break;
            }
            default: {
                SearchActivity activity = (SearchActivity) target;
                ArrayList results = (ArrayList) payload;
                // Results are appended to the existing list, and the empty check runs on the
                // combined list. The toast therefore shows only when the list was empty before and
                // the search added nothing.
                activity.results.addAll(results);
                activity.adapter.notifyDataSetChanged();
                if (activity.results.isEmpty()) {
                    Toast.makeText(activity, "未找到相关内容", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
