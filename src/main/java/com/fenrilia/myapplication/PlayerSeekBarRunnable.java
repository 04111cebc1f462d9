package com.fenrilia.myapplication;

import android.view.View;

/**
 * 播放状态变化时更新进度条、时长与加载提示
 */
public final class PlayerSeekBarRunnable implements Runnable {
    /**
     * Action 0 sets the seek range and hides loading, 1 shows loading, and any other value sets
     * the button image.
     */
    public final int action;
    public final PlayerEventListener activity;

    public PlayerSeekBarRunnable(PlayerEventListener activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // Duration is cast to int milliseconds, the same unit PlayerProgressRunnable uses
                // for progress. It holds up to about 24.8 days.
                activity.activity.seekBar.setMax((int) activity.activity.player.getDuration());
                activity.activity.durationText.setText(FullScreenPlayerNewActivity.formatTime(activity.activity.player.getDuration()));
                if (activity.activity.loadingBar != null) {
                    activity.activity.loadingBar.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (activity.activity.loadingBar != null) {
                    activity.activity.loadingBar.setVisibility(View.VISIBLE);
                }
                break;
            default:
                activity.activity.fastSeekBackButton.setImageResource(R.drawable.baseline_play_arrow_white_24);
                break;
        }
    }
}
