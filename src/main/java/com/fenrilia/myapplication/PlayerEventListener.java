/*
 * Forwards ExoPlayer state changes to one of two screens, chosen by the constructor used: exactly
 * one of the two activity fields is non-null. When playerActivity is set, each callback updates
 * that activity's views directly and returns. For the full-screen activity, the listener records
 * the ended and playing state in the activity's fields and hands view work to runnables run on the
 * UI thread.
 */
package com.fenrilia.myapplication;

import android.view.View;

import com.google.android.exoplayer2.Player;

class PlayerEventListener implements Player.Listener {
        public final FullScreenPlayerNewActivity activity;
        public final PlayerActivity playerActivity;

        public PlayerEventListener(FullScreenPlayerNewActivity activity) {
            this.activity = activity;
            this.playerActivity = null;
        }

        public PlayerEventListener(PlayerActivity playerActivity) {
            this.activity = null;
            this.playerActivity = playerActivity;
        }

        @Override
        public final void onPlaybackStateChanged(int state) {
            // This check picks the screen; the full-screen code further down runs only when
            // playerActivity is null.
            if (playerActivity != null) {
                PlayerActivity activity = playerActivity;
                int playbackState = state;
                if (playbackState == Player.STATE_READY) {
                  // 更新总时长
                  if (activity.player.getDuration() > 0) {
                    activity.seekBar.setMax((int) activity.player.getDuration());
                    activity.durationView.setText(PlayerActivity.formatTime(activity.player.getDuration()));
                  }

                  // 如果有保存的位置，则恢复播放位置
                  if (activity.savedPosition > 0) {
                    activity.player.seekTo(activity.savedPosition);
                    // Cleared right after the seek, so the STATE_READY that follows this seek does
                    // not restore the position again.
                    activity.savedPosition = 0; // 重置保存的位置
                  }

                  activity.loadingBar.setVisibility(View.GONE);

                  // 覆盖层未显示时显示重播按钮
                  if (activity.overlayLayout != null && activity.overlayLayout.getVisibility() != View.VISIBLE) {
                    if (activity.replayButton != null) {
                      activity.replayButton.setVisibility(View.VISIBLE);
                    }
                  }
                } else if (playbackState == Player.STATE_ENDED) {
                  // 播放结束
                  activity.playbackEnded = true;
                  if (activity.playPauseButton != null) {
                    activity.playPauseButton.setImageResource(R.drawable.baseline_play_arrow_white_24);
                  }
                  // Ending stops progress updates and forces the controller visible, keeping
                  // controlsVisible in step.
                  activity.stopProgressUpdates();
                  activity.loadingBar.setVisibility(View.GONE);

                  // 播放结束时显示控制栏
                  if (activity.controllerView != null) {
                    activity.controllerView.setVisibility(View.VISIBLE);
                    activity.controlsVisible = true;
                  }
                } else if (playbackState == Player.STATE_BUFFERING) {
                  // 缓冲中时显示加载动画
                  activity.loadingBar.setVisibility(View.VISIBLE);
                } else if (playbackState == Player.STATE_IDLE) {
                  // 空闲状态时隐藏加载动画
                  activity.loadingBar.setVisibility(View.GONE);
                }
                return;
            }
            if (state == Player.STATE_READY) {
                // The full-screen path passes codes 0, 1 and 2 for READY, BUFFERING and ENDED;
                // IDLE does nothing here.
                activity.runOnUiThread(new PlayerSeekBarRunnable(this, 0));
            } else if (state == Player.STATE_BUFFERING) {
                activity.runOnUiThread(new PlayerSeekBarRunnable(this, 1));
            } else if (state == Player.STATE_ENDED) {
                // The fields are set before posting, so the runnable and a later togglePlayPause
                // see the ended state.
                activity.playbackEnded = true;
                activity.isPlaying = false;
                activity.runOnUiThread(new PlayerSeekBarRunnable(this, 2));
            }
        }

        @Override
        public final void onIsPlayingChanged(boolean isPlaying) {
            if (playerActivity != null) {
                PlayerActivity activity = playerActivity;
                // 更新播放按钮图标
                if (activity.playPauseButton != null) {
                  if (isPlaying) {
                    activity.playPauseButton.setImageResource(R.drawable.baseline_pause_white_18);
                  } else {
                    activity.playPauseButton.setImageResource(R.drawable.baseline_play_arrow_white_24);
                  }
                }

                // Progress updates run only while playing: started here on play and stopped on
                // pause or end.
                if (isPlaying) {
                  activity.startProgressUpdates();
                  // 播放开始时隐藏重播按钮、海报和加载动画
                  if (activity.replayButton != null) {
                    activity.replayButton.setVisibility(View.GONE);
                  }
                  if (activity.posterView != null) {
                    activity.posterView.setVisibility(View.GONE);
                  }
                  if (activity.loadingBar != null) {
                    activity.loadingBar.setVisibility(View.GONE);
                  }
                } else {
                  activity.stopProgressUpdates();
                }
                return;
            }
            // The field is updated right in the callback, while the view work is deferred to a
            // runnable on the UI thread.
            activity.isPlaying = isPlaying;
            activity.runOnUiThread(new PlayerStateRunnable(0, this, isPlaying));
        }
    }
