/*
 * Applies one of three playback UI changes to the listener's activity. Action 0 sizes the seek bar
 * and duration label from the player's duration and hides the spinner, action 1 shows the spinner,
 * and any other value resets the button to the play icon.
 */
package com.fenrilia.myapplication;

import android.view.View;

/**
 * 播放状态变化时更新进度条、时长与加载提示
 */
public final class PlayerSeekBarRunnable implements Runnable {
    public final int action;
    public final PlayerEventListener listener;

    public PlayerSeekBarRunnable(PlayerEventListener listener, int action) {
        this.action = action;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // The duration in milliseconds is cast to int for the seek bar maximum, so seek
                // bar positions share that unit.
                listener.activity.seekBar.setMax((int) listener.activity.player.getDuration());
                listener.activity.durationText.setText(FullScreenPlayerNewActivity.formatTime(listener.activity.player.getDuration()));
                // The spinner is optional here and is touched only when it exists.
                if (listener.activity.loadingBar != null) {
                    listener.activity.loadingBar.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (listener.activity.loadingBar != null) {
                    listener.activity.loadingBar.setVisibility(View.VISIBLE);
                }
                break;
            default:
                listener.activity.playPauseButton.setImageResource(R.drawable.baseline_play_arrow_white_24);
                break;
        }
    }
}
