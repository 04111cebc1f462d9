/*
 * Applies one of several UI updates to the full-screen player, keyed by action: swapping the
 * play/pause icon, hiding the speed hint, toggling the control overlay with a 15-second auto-hide,
 * or hiding the overlay only when it is shown.
 */
package com.fenrilia.myapplication;

import android.view.View;

/**
 * 全屏播放器的界面更新任务
 */
public final class PlayerUiRunnable implements Runnable {
    public final int action;
    public final FullScreenPlayerNewActivity activity;

    public PlayerUiRunnable(FullScreenPlayerNewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            // Actions 0 and 5 both set the play icon; actions 1, 4 and the default branch all set
            // the pause icon.
            case 0: {
                activity.playPauseButton.setImageResource(R.drawable.baseline_play_arrow_white_24);
                break;
            }
            case 1: {
                activity.playPauseButton.setImageResource(R.drawable.baseline_pause_white_18);
                break;
            }
            case 2: {
                // 隐藏倍速提示
                activity.speedHintText.setVisibility(View.GONE);
                break;
            }
            case 3: {
                // 切换控制层显示/隐藏
                if (activity.controlsVisible) {
                    // INVISIBLE keeps each bar's size and position, so PlayerTouchListener still
                    // ignores touches over the hidden bars.
                    activity.controlsLayout.setVisibility(View.INVISIBLE);
                    activity.backLayout.setVisibility(View.INVISIBLE);
                } else {
                    activity.controlsLayout.setVisibility(View.VISIBLE);
                    activity.backLayout.setVisibility(View.VISIBLE);
                    // Removing the callback before posting keeps at most one pending hide, and
                    // each show restarts the 15-second timer.
                    activity.hideControlsHandler.removeCallbacks(activity.hideControlsRunnable);
                    activity.hideControlsHandler.postDelayed(activity.hideControlsRunnable, 15000);
                }
                // The flag is flipped only after the views change, so it always describes what is
                // on screen.
                activity.controlsVisible = !activity.controlsVisible;
                break;
            }
            case 4: {
                activity.playPauseButton.setImageResource(R.drawable.baseline_pause_white_18);
                break;
            }
            case 5: {
                activity.playPauseButton.setImageResource(R.drawable.baseline_play_arrow_white_24);
                break;
            }
            case 6: {
                // 隐藏控制层
                if (activity.controlsVisible) {
                    // Going through action 3 reuses the toggle, and the guard makes sure the
                    // toggle can only hide here.
                    activity.runOnUiThread(new PlayerUiRunnable(activity, 3));
                }
                break;
            }
            default: {
                activity.playPauseButton.setImageResource(R.drawable.baseline_pause_white_18);
                break;
            }
        }
    }
}
