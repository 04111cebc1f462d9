/*
 * Serves two callback roles. For movie item clicks it opens PlayerActivity from a ChannelActivity,
 * ChannelFragment or SearchActivity, chosen by kind. For version checks it hands the result to a
 * SplashActivity. Every launch passes the same four extras (title, type, video URL and poster), so
 * PlayerActivity reads the same keys whichever screen started it. The target must match the type
 * its kind casts to, otherwise a ClassCastException is thrown.
 */
package com.fenrilia.myapplication;

import android.content.Intent;

public final class MovieClickCallback implements MovieAdapter.OnItemClickListener, VersionManager.VersionCheckCallback {
    public final int kind;
    public final Object target;

    public MovieClickCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // com.fenrilia.myapplication.MovieAdapter.OnItemClickListener
    public final void onItemClick(Movie movie) {
            switch (kind) {
                case 0:
                    ChannelActivity channelActivity = (ChannelActivity) target;
                    Intent intent = new Intent(channelActivity, PlayerActivity.class);
                    intent.putExtra("MOVIE_TITLE", movie.getTitle());
                    intent.putExtra("MOVIE_TYPE", movie.getType());
                    intent.putExtra("VIDEO_URL", movie.getVideoUrl());
                    intent.putExtra("POSTER_URL", movie.getPoster());
                    channelActivity.startActivity(intent);
                    return;
                case 1:
                    ChannelFragment channelFragment = (ChannelFragment) target;
                    // A fragment that is not attached to a host has no context, so the click is
                    // dropped instead of building an Intent with a null context.
                    if (channelFragment.getContext() != null) {
                        Intent intent2 = new Intent(channelFragment.getContext(), PlayerActivity.class);
                        intent2.putExtra("MOVIE_TITLE", movie.getTitle());
                        intent2.putExtra("MOVIE_TYPE", movie.getType());
                        intent2.putExtra("VIDEO_URL", movie.getVideoUrl());
                        intent2.putExtra("POSTER_URL", movie.getPoster());
                        channelFragment.startActivity(intent2);
                        return;
                    }
                    return;
                default:
                    SearchActivity searchActivity = (SearchActivity) target;
                    Intent intent3 = new Intent(searchActivity, PlayerActivity.class);
                    intent3.putExtra("MOVIE_TITLE", movie.getTitle());
                    intent3.putExtra("MOVIE_TYPE", movie.getType());
                    intent3.putExtra("VIDEO_URL", movie.getVideoUrl());
                    intent3.putExtra("POSTER_URL", movie.getPoster());
                    searchActivity.startActivity(intent3);
                    return;
            }
    }

    /**
     * Requires target to be a SplashActivity whatever the kind. The result, which
     * VersionCheckHandler sets to null when no upgrade applies, goes to MultiTaskRunnable kind 4.
     * runOnUiThread runs it at once on the UI thread and posts it there from any other thread.
     */
    public final void onVersionChecked(VersionManager.VersionCheckResult versionCheckResult) {
            SplashActivity splashActivity = (SplashActivity) this.target;
            splashActivity.runOnUiThread(new MultiTaskRunnable(splashActivity, 4, versionCheckResult));
    }
}
