package com.bumptech.glide.load.resource.bitmap;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Builds the notification channel of the APK download (DownloadService).
 */
public final class a_2 {
    public static NotificationChannel b() {
        return new NotificationChannel("app_upgrade_channel", "应用升级", NotificationManager.IMPORTANCE_LOW);
    }

    public static void r(NotificationChannel channel) {
        channel.setDescription("新版本下载进度");
    }

    public static void D(NotificationChannel channel) {
        channel.setShowBadge(false);
    }
}
