/*
 * Handles every full-screen player button with one class; the action fixed at construction picks
 * the behaviour. Actions 0 and 1 go back, 2 and 3 seek 20 seconds, 4 toggles playback, 5 cycles
 * the speed, and any other value toggles the control overlay.
 */
package com.fenrilia.myapplication;

import android.view.View;

import com.google.android.exoplayer2.PlaybackParameters;

/**
 * 全屏播放器控制按钮的点击处理
 */
public final class PlayerControlClickListener implements View.OnClickListener {
    public final int action;
    public final FullScreenPlayerNewActivity activity;

    /**
     * The action must match the button this instance is attached to.
     */
    public PlayerControlClickListener(FullScreenPlayerNewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // 返回
                activity.onBackPressed();
                break;
            }
            case 1: {
                // 返回
                activity.onBackPressed();
                break;
            }
            case 2: {
                // 快退20秒
                activity.seekBy(-20000);
                break;
            }
            case 3: {
                // 快进20秒
                activity.seekBy(20000);
                break;
            }
            case 4: {
                // 播放/暂停
                activity.togglePlayPause();
                break;
            }
            case 5: {
                // 切换倍速
                activity.speedIndex = (activity.speedIndex + 1) % activity.speedValues.length;
                float newSpeed = activity.speedValues[activity.speedIndex];
                activity.player.setPlaybackParameters(new PlaybackParameters(newSpeed));
                // Float-to-string gives labels such as "1.5x" and "2.0x".
                activity.speedText.setText(newSpeed + "x");
                break;
            }
            default: {
                // 切换控制层显示/隐藏
                activity.runOnUiThread(new PlayerUiRunnable(activity, 3));
                break;
            }
        }
    }
}
