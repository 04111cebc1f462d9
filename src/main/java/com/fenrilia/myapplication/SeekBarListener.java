/*
 * Handles seek-bar drags for either player screen. The constructor sets exactly one activity
 * field, and a non-null playerActivity routes every callback to its own branch. During a drag, the
 * time label follows the thumb; the seek itself happens once, on release, using the bar's progress
 * as a millisecond position.
 */
package com.fenrilia.myapplication;

import android.annotation.SuppressLint;
import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public final FullScreenPlayerNewActivity activity;
        public final PlayerActivity playerActivity;

        public SeekBarListener(FullScreenPlayerNewActivity activity) {
            this.activity = activity;
            this.playerActivity = null;
        }

        public SeekBarListener(PlayerActivity playerActivity) {
            this.activity = null;
            this.playerActivity = playerActivity;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (playerActivity != null) {
                PlayerActivity activity = playerActivity;
                // Progress set from code is ignored; only thumb moves rewrite the label and
                // restart the hide timer.
                if (fromUser) {
                  activity.currentTimeView.setText(PlayerActivity.formatTime(progress));
                  // 拖动进度条时重置隐藏定时器
                  activity.resetHideTimer();
                }
                return;
            }
            // fromUser excludes the progress that seekBy sets, so only real drags change the label
            // here.
            if (fromUser) {
                activity.currentTimeText.setText(FullScreenPlayerNewActivity.formatTime(progress));
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
            if (playerActivity != null) {
                PlayerActivity activity = playerActivity;
                // Progress updates stop for the drag and restart on release only if the player is
                // playing.
                activity.stopProgressUpdates();
                // 开始拖动时重置隐藏定时器
                activity.resetHideTimer();
                return;
            }
            // Cancels the 15 s hide timer for the whole drag; onStopTrackingTouch posts it again,
            // so the controls stay up while dragging.
            activity.hideControlsHandler.removeCallbacks(activity.hideControlsRunnable);
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            if (playerActivity != null) {
                PlayerActivity activity = playerActivity;
                activity.player.seekTo(seekBar.getProgress());
                if (activity.player.isPlaying()) {
                  activity.startProgressUpdates();
                }
                // 结束拖动时重置隐藏定时器
                activity.resetHideTimer();
                return;
            }
            // The seek happens once on release, not on every progress change during the drag.
            activity.player.seekTo(seekBar.getProgress());
            // Restart the hide controls timer
            activity.hideControlsHandler.removeCallbacks(activity.hideControlsRunnable);
            activity.hideControlsHandler.postDelayed(activity.hideControlsRunnable, 15000);
        }
    }
