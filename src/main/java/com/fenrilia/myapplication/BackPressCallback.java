/*
 * Back-button handler that PlayerActivity registers in onCreate; it pauses playback if a player
 * exists and then finishes the activity, the same steps as the exit text.
 */
package com.fenrilia.myapplication;

import androidx.activity.OnBackPressedCallback;

/**
 * 返回按钮回调
 */
class BackPressCallback extends OnBackPressedCallback {
  public final PlayerActivity activity;

  public BackPressCallback(PlayerActivity activity) {
    // Passing true enables the callback at once, so it intercepts back presses from the moment it
    // is registered.
    super(true);
    this.activity = activity;
  }

  @Override
  public void handleOnBackPressed() {
    // 处理返回按钮事件
    if (activity.player != null) {
      activity.player.setPlayWhenReady(false);
    }
    activity.finish();
  }
}
