/*
 * Holds the app-wide VersionManager singleton and the VersionCheckResult model, whose private
 * fields Gson fills from the JSON keys named in SerializedName. VersionCheckHandler calls
 * isNewerThan on a result to decide whether an upgrade is offered.
 */
package com.fenrilia.myapplication;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class VersionManager {
    public static VersionManager instance;
    public Context context;

    public static class VersionCheckResult {
        @SerializedName("latest_version")
        private String latestVersion;

        @SerializedName("apk_size")
        private String apkSize;

        @SerializedName("force_upgrade")
        private boolean forceUpgrade;

        @SerializedName("download_url")
        private String downloadUrl;

        @SerializedName("version_description")
        private String versionDescription;

        public String getLatestVersion() {
            return latestVersion;
        }

        public boolean isForceUpgrade() {
            return forceUpgrade;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getVersionDescription() {
            return versionDescription;
        }

        /**
         * Compares dot-separated parts as numbers from left to right and treats missing parts as
         * 0. It returns false for a null side or for equal versions. Example: "1.2" against "1.10"
         * compares 1 with 1, then 2 with 10, so it returns true. "1.0" against "1" pads the second
         * to 0, compares 0 with 0 and returns false.
         */
        public boolean isNewerThan(String currentVersion) {
            if (currentVersion == null || latestVersion == null) return false;

            String[] currentParts = currentVersion.split("\\.");
            String[] latestParts = latestVersion.split("\\.");
            int maxLength = Math.max(currentParts.length, latestParts.length);

            for (int i = 0; i < maxLength; i++) {
                int current = (i < currentParts.length) ? parseVersionPart(currentParts[i]) : 0;
                int latest = (i < latestParts.length) ? parseVersionPart(latestParts[i]) : 0;

                if (current < latest) return true;
                if (current > latest) return false;
            }
            return false;
        }

        private int parseVersionPart(String part) {
            try {
                // Non-digits are stripped, so "3-beta" reads as 3 and a part with no digits reads
                // as 0. A digit run too large for an int throws NumberFormatException and also
                // gives 0.
                String numStr = part.replaceAll("[^0-9]", "");
                return numStr.isEmpty() ? 0 : Integer.parseInt(numStr);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public void setLatestVersion(String v) { this.latestVersion = v; }
        public void clearApkSize() { this.apkSize = ""; }
        public void setForceUpgrade(boolean f) { this.forceUpgrade = f; }
        public void setDownloadUrl(String u) { this.downloadUrl = u; }
        public void setDefaultDescription() { this.versionDescription = "有新版本可用，请升级以获得更好的体验"; }
    }

    public interface VersionCheckCallback {
    }

    /**
     * Creates the instance lazily under the class lock and keeps only the application context, so
     * no Activity is held. Later calls ignore their context argument.
     */
    public static synchronized VersionManager getInstance(Context context) {
        if (instance == null) {
            instance = new VersionManager();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }
}
