/*
 * Handles the system back action for the full-screen player. When a player exists, it pauses
 * playback and returns the current position and the prior playing state as an OK result, then
 * finishes the activity. The callback is registered as enabled, so it takes every back press.
 */
package com.fenrilia.myapplication;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

class ExitOnBackCallback extends OnBackPressedCallback {
        public final FullScreenPlayerNewActivity activity;

        public ExitOnBackCallback(FullScreenPlayerNewActivity activity) {
            super(true);
            this.activity = activity;
        }

        @Override
        public final void handleOnBackPressed() {
            if (activity.player != null) {
                // Read before the pause below, so the result carries the state the user left
                // rather than the paused state.
                boolean isPlaying = activity.player.isPlaying();
                activity.player.setPlayWhenReady(false);
                Intent resultIntent = new Intent();
                long currentPosition = activity.player.getCurrentPosition();
                System.out.println("FullScreenPlayerNewActivity: returning to PlayerActivity with position=" + currentPosition + ", isPlaying=" + isPlaying);
                resultIntent.putExtra("playbackPosition", currentPosition);
                resultIntent.putExtra("isPlaying", isPlaying);
                activity.setResult(Activity.RESULT_OK, resultIntent);
            }
            // Runs even when the player is null, in which case the activity finishes without
            // setting any result.
            activity.finish();
        }
    }
