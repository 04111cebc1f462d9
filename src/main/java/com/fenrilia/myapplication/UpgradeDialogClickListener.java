/*
 * Handles the two buttons of UpgradeDialog. Kind 0 dismisses the dialog and reports a cancel to
 * the optional listener; any other kind starts the APK download in DownloadService. Both are
 * ignored once downloading is true, so the dialog can't be cancelled or the download restarted
 * partway through.
 */
package com.fenrilia.myapplication;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

public final class UpgradeDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final UpgradeDialog dialog;

	public UpgradeDialogClickListener(UpgradeDialog dialog, int kind) {
		this.kind = kind;
		this.dialog = dialog;
	}

	@Override
    public final void onClick(View view) {
		switch (this.kind) {
			case 0: {
				if(!this.dialog.downloading) {
					this.dialog.dismiss();
					UpgradeDialog.OnUpgradeListener listener = this.dialog.listener;
					if(listener != null) {
						listener.onCancel();
					}
				}
				return;
			}
			default: {
				UpgradeDialog dialog = this.dialog;
				if(!dialog.downloading) {
					VersionManager.VersionCheckResult result = dialog.versionResult;
					Context context = dialog.context;
					// Setting the flag before the service starts makes repeated taps no-ops, and
					// the disabled buttons show the same state.
					dialog.downloading = true;
					dialog.confirmButton.setEnabled(false);
					dialog.laterButton.setEnabled(false);
					dialog.progressContainer.setVisibility(View.VISIBLE);
					dialog.progressBar.setVisibility(View.VISIBLE);
					dialog.messageText.setText("正在准备下载...");
					String downloadUrl = result.getDownloadUrl();
					// A null or empty download URL in the result falls back to a fixed default
					// URL.
					String url = downloadUrl == null || downloadUrl.isEmpty() ? "https://update.example.com/app/latest.apk" : downloadUrl;
					Intent intent = new Intent(context, DownloadService.class);
					intent.setAction("com.fenrilia.myapplication.ACTION_START_DOWNLOAD");
					intent.putExtra("download_url", url);
					intent.putExtra("version_name", result.getLatestVersion());
					// From Android O on, apps in the background may not start plain services, so
					// startForegroundService is used there. The service must then call
					// startForeground promptly.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						context.startForegroundService(intent);
					} else {
						context.startService(intent);
					}
					dialog.messageText.setText("后台下载中...");
					dialog.progressBar.setIndeterminate(true);
				}
				return;
			}
		}

	}
}
