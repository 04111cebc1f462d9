package androidx.profileinstaller;

import com.fenrilia.myapplication.DownloadService;

/**
 * Shows the download progress in the download notification; posted by the download thread.
 */
public final class a_2 implements Runnable {
    public final DownloadService service;
    public final String version;
    public final int progress;

    public a_2(DownloadService service, String version, int progress, int kind) {
        this.service = service;
        this.version = version;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (service.notificationBuilder != null) {
            service.notificationBuilder
                    .setContentText("版本 " + version + " 下载中... " + progress + "%")
                    .setProgress(100, progress, false);
            service.notificationManager.notify(1001, service.notificationBuilder.build());
        }
    }
}
