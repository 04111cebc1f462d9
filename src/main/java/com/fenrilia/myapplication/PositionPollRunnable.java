/*
 * Polls the full-screen player once a second, passing the current position to a UI runnable only
 * while playing, and always reposts itself; stopping it takes removing its messages from
 * progressHandler.
 */
package com.fenrilia.myapplication;

class PositionPollRunnable implements Runnable {
        public final FullScreenPlayerNewActivity activity;

        public PositionPollRunnable(FullScreenPlayerNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            if (activity.player != null && activity.player.isPlaying()) {
                long currentPosition = activity.player.getCurrentPosition();
                activity.runOnUiThread(new PlayerProgressRunnable(this, currentPosition, 2));
            }
            activity.progressHandler.postDelayed(this, 1000);
        }
    }
