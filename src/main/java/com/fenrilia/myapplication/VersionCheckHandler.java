/*
 * Receives a version check result and stores the current time under "last_version_check" in the
 * private "version_prefs" preferences. It then passes the result on to the MovieClickCallback only
 * when it is newer than the stored version string, and passes null otherwise.
 */
package com.fenrilia.myapplication;

import android.content.Context;

public final class VersionCheckHandler implements VersionManager.VersionCheckCallback {
	public final MovieClickCallback callback;
	public final VersionManager manager;
	public final String version;

	public VersionCheckHandler(final VersionManager manager, final String version, final MovieClickCallback callback) {
		this.manager = manager;
		this.version = version;
		this.callback = callback;
	}

	public final void onVersionCheckResult(final VersionManager.VersionCheckResult result) {
		this.manager.context.getSharedPreferences("version_prefs", Context.MODE_PRIVATE).edit().putLong("last_version_check", System.currentTimeMillis()).apply();
		final MovieClickCallback callback = this.callback;
		// A null result, an equal version or an older version all count as no update.
		if(result != null && result.isNewerThan(this.version)) {
			callback.onVersionChecked(result);
		} else {
			callback.onVersionChecked(null);
		}
	}
}
