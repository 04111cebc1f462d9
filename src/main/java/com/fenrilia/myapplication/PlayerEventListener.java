package com.fenrilia.myapplication;

import com.google.android.exoplayer2.Player;

/**
 * Copies player state into the activity's fields and posts UI changes through runOnUiThread.
 * STATE_ENDED sets playbackEnded, so the next toggle rewinds to the start.
 */
class PlayerEventListener implements Player.Listener {
        public final FullScreenPlayerNewActivity activity;

        public PlayerEventListener(FullScreenPlayerNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY) {
                activity.runOnUiThread(new PlayerSeekBarRunnable(this, 0));
            } else if (state == Player.STATE_BUFFERING) {
                activity.runOnUiThread(new PlayerSeekBarRunnable(this, 1));
            } else if (state == Player.STATE_ENDED) {
                activity.playbackEnded = true;
                activity.isPlaying = false;
                activity.runOnUiThread(new PlayerSeekBarRunnable(this, 2));
            }
        }

        @Override
        public final void onIsPlayingChanged(boolean isPlaying) {
            // Keeps the field in step with every play state change, including ones the activity
            // did not start.
            activity.isPlaying = isPlaying;
            activity.runOnUiThread(new PlayerStateRunnable(0, this, isPlaying));
        }
    }
