/*
 * Periodic UI tick started by PlayerActivity.startProgressUpdates. It copies the player's current
 * and buffered positions into the seek bar and the current-time label, then posts itself again on
 * mainHandler one second later, until stopProgressUpdates removes it.
 */
package com.fenrilia.myapplication;

/**
 * 进度更新Runnable
 */
class ProgressRunnable implements Runnable {
  public final PlayerActivity activity;

  public ProgressRunnable(PlayerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // Positions are in milliseconds and are cast to int for the SeekBar, so the bar stays in step
    // only with a maximum that is also set in milliseconds. The player must be non-null whenever
    // this runs.
    long currentPosition = activity.player.getCurrentPosition();
    activity.seekBar.setProgress((int) currentPosition);
    activity.currentTimeView.setText(PlayerActivity.formatTime(currentPosition));

    // Update buffer progress
    long bufferedPosition = activity.player.getBufferedPosition();
    activity.seekBar.setSecondaryProgress((int) bufferedPosition);

    // Schedule next update
    activity.mainHandler.postDelayed(this, 1000);
  }
}
