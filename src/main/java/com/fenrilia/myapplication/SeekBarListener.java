package com.fenrilia.myapplication;

import android.annotation.SuppressLint;
import android.widget.SeekBar;

/**
 * Progress is in milliseconds. While dragging, only the time label changes. The player seeks once,
 * when the finger lifts.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public final FullScreenPlayerNewActivity activity;

        public SeekBarListener(FullScreenPlayerNewActivity activity) {
            this.activity = activity;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                activity.currentTimeText.setText(FullScreenPlayerNewActivity.formatTime(progress));
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
            // Controls stay visible during a drag.
            activity.hideControlsHandler.removeCallbacks(activity.hideControlsRunnable);
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            activity.player.seekTo(seekBar.getProgress());
            // Restart the hide controls timer
            activity.hideControlsHandler.removeCallbacks(activity.hideControlsRunnable);
            // Restarts the 15 s hide timer after the seek.
            activity.hideControlsHandler.postDelayed(activity.hideControlsRunnable, 15000);
        }
    }
