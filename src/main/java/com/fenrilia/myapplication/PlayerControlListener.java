/*
 * Handles the player screen's buttons by mode, reading and changing PlayerActivity fields shared
 * with other code: player, playbackEnded, speedIndex, controlsVisible and the hide timer. Most
 * branches leave the player alone when it is null but still reset the hide timer. The fullscreen
 * branch releases the inline player and passes its position, play state and speed to the
 * fullscreen activity, started for result with request code 1.
 */
package com.fenrilia.myapplication;

import android.content.Intent;
import android.view.View;

/**
 * 播放器控制按钮的点击事件
 * 通过 mode 字段复用不同入口的逻辑：
 *   0: 开始播放
 *   1: 播放/暂停（播放结束后从头重播）
 *   2: 倍速按钮
 *   3: 全屏按钮
 *   4: 无操作
 *   其他: 控制条点击（显示/隐藏）
 */
public final class PlayerControlListener implements View.OnClickListener {

    public final int mode;

    public final PlayerActivity activity;

    public PlayerControlListener(PlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                // Shows the loading bar and hides the replay button and the optional poster before
                // asking the player to play.
                if (activity.player != null) {
                    activity.loadingBar.setVisibility(View.VISIBLE);
                    activity.replayButton.setVisibility(View.GONE);
                    if (activity.posterView != null) {
                        activity.posterView.setVisibility(View.GONE);
                    }
                    activity.player.setPlayWhenReady(true);
                }
                // adContainer's click is triggered even when there is no player.
                if (activity.adContainer != null) {
                    activity.adContainer.performClick();
                }
                break;
            }
            case 1: {
                if (activity.player != null) {
                    // After playback has ended, this restarts from position 0 and resumes progress
                    // updates instead of toggling.
                    if (activity.playbackEnded) {
                        activity.player.seekTo(0);
                        activity.player.setPlayWhenReady(true);
                        activity.playbackEnded = false;
                        activity.startProgressUpdates();
                        activity.replayButton.setVisibility(View.GONE);
                    } else {
                        // Toggles from isPlaying rather than playWhenReady. A press while
                        // buffering, which is not yet playing, therefore requests play.
                        boolean newPlayState = !activity.player.isPlaying();
                        activity.player.setPlayWhenReady(newPlayState);
                        // The replay button doubles as the paused indicator: hidden while playing,
                        // shown when paused.
                        if (newPlayState) {
                            activity.replayButton.setVisibility(View.GONE);
                        } else {
                            activity.replayButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                activity.resetHideTimer();
                break;
            }
            case 2: {
                if (activity.player != null) {
                    // Cycles through playbackSpeeds and wraps after the last entry; for example,
                    // with four speeds, index 3 goes to 0.
                    activity.speedIndex = (activity.speedIndex + 1) % activity.playbackSpeeds.length;
                    float speed = activity.playbackSpeeds[activity.speedIndex];
                    activity.player.setPlaybackSpeed(speed);
                    // The label has one decimal, such as 1.5x. String.format uses the default
                    // locale, so the decimal separator may be a comma.
                    activity.exitText.setText(String.format("%.1fx", speed));
                }
                activity.resetHideTimer();
                break;
            }
            case 3: {
                if (activity.player != null) {
                    // Position, play state and speed are read before release because the released
                    // player can't supply them. player is then nulled so the other branches treat
                    // it as absent.
                    long currentPosition = activity.player.getCurrentPosition();
                    boolean wasPlaying = activity.player.isPlaying();
                    float playbackSpeed = activity.player.getPlaybackParameters().speed;
                    activity.player.release();
                    activity.player = null;

                    Intent fullScreenIntent = new Intent(activity, FullScreenPlayerNewActivity.class);
                    fullScreenIntent.putExtra("VIDEO_URL", activity.videoUrl);
                    fullScreenIntent.putExtra("MOVIE_TITLE", activity.movieTitle);
                    fullScreenIntent.putExtra("CURRENT_POSITION", currentPosition);
                    fullScreenIntent.putExtra("IS_PLAYING", wasPlaying);
                    fullScreenIntent.putExtra("PLAYBACK_SPEED", playbackSpeed);
                    // Request code 1 marks the fullscreen activity's result when it returns to
                    // PlayerActivity.
                    activity.startActivityForResult(fullScreenIntent, 1);
                }
                activity.resetHideTimer();
                break;
            }
            case 4: {
                // 无操作
                break;
            }
            default: {
                if (activity.controllerView != null) {
                    // Hiding is immediate. Showing first removes any pending hide and then queues
                    // one for 5 seconds later, so only one hide is ever queued.
                    if (activity.controlsVisible) {
                        activity.controllerView.setVisibility(View.GONE);
                        activity.controlsVisible = false;
                    } else {
                        activity.controllerView.setVisibility(View.VISIBLE);
                        activity.controlsVisible = true;
                        activity.controlsHandler.removeCallbacks(activity.hideControlsRunnable);
                        activity.controlsHandler.postDelayed(activity.hideControlsRunnable, 5000);
                    }
                }
                break;
            }
        }
    }
}
