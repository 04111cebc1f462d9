package com.fenrilia.myapplication;

import android.widget.SeekBar;

/**
 * SeekBar监听器
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
  public final PlayerActivity activity;

  public SeekBarListener(PlayerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser) {
      activity.currentTimeView.setText(PlayerActivity.formatTime(progress));
      // 拖动进度条时重置隐藏定时器
      activity.resetHideTimer();
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    activity.stopProgressUpdates();
    // 开始拖动时重置隐藏定时器
    activity.resetHideTimer();
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    activity.player.seekTo(seekBar.getProgress());
    if (activity.player.isPlaying()) {
      activity.startProgressUpdates();
    }
    // 结束拖动时重置隐藏定时器
    activity.resetHideTimer();
  }
}
