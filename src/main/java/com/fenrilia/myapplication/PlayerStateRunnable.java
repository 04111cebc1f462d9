/*
 * Runs one of three jobs keyed by action, and the visible flag means something different in each.
 * In action 0 it picks the pause or play icon, in action 1 it decides whether playback runs, and
 * for any other action it shows or hides the HomeFragment status layout.
 */
package com.fenrilia.myapplication;

import android.view.View;

/**
 * 播放按钮图标、播放状态及首页状态视图的更新任务
 */
public final class PlayerStateRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final boolean visible;

    /**
     * The action comes first here, unlike in the sibling runnables.
     */
    public PlayerStateRunnable(int action, Object target, boolean visible) {
        this.action = action;
        this.target = target;
        this.visible = visible;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                FullScreenPlayerNewActivity activity = ((PlayerEventListener) target).activity;
                if (visible) {
                    activity.playPauseButton.setImageResource(R.drawable.baseline_pause_white_18);
                } else {
                    activity.playPauseButton.setImageResource(R.drawable.baseline_play_arrow_white_24);
                }
                break;
            }
            case 1: {
                FullScreenPlayerNewActivity activity = (FullScreenPlayerNewActivity) target;
                // loadingBar is used without a null check on this path, so it must exist.
                activity.loadingBar.setVisibility(View.GONE);
                if (visible) {
                    activity.player.setPlayWhenReady(true);
                    activity.isPlaying = true;
                    // PlayerUiRunnable kind 4 sets the pause icon and kind 5 the play icon; on the
                    // UI thread runOnUiThread runs them immediately.
                    activity.runOnUiThread(new PlayerUiRunnable(activity, 4));
                } else {
                    activity.player.setPlayWhenReady(false);
                    activity.isPlaying = false;
                    activity.runOnUiThread(new PlayerUiRunnable(activity, 5));
                }
                // Seek and play buttons are enabled only after the play state has been applied.
                activity.rewindLayout.setEnabled(true);
                activity.forwardLayout.setEnabled(true);
                activity.playPauseButton.setEnabled(true);
                break;
            }
            default: {
                View statusLayout = ((HomeFragment) target).statusLayout;
                if (statusLayout != null) {
                    statusLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
                break;
            }
        }
    }
}
