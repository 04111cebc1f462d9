/*
 * Carries one progress snapshot to the thread it is posted to. Each run rebuilds the notification
 * and re-posts it under the same ID, so it replaces the previous one.
 */
package com.fenrilia.myapplication;

/**
 * Shows the download progress in the download notification; posted by the download thread.
 */
public final class DownloadProgressRunnable implements Runnable {
    public final DownloadService service;
    public final String version;
    public final int progress;

    public DownloadProgressRunnable(DownloadService service, String version, int progress) {
        this.service = service;
        this.version = version;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // Updates posted before the builder exists are dropped.
        if (service.notificationBuilder != null) {
            // progress is read as a percentage: the maximum is fixed at 100 and the bar is
            // determinate.
            service.notificationBuilder
                    .setContentText("版本 " + version + " 下载中... " + progress + "%")
                    .setProgress(100, progress, false);
            service.notificationManager.notify(DownloadService.NOTIFICATION_ID, service.notificationBuilder.build());
        }
    }
}
