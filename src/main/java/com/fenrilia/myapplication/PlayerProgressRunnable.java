/*
 * Moves the full-screen player's seek bar and current-time label to a progress value captured at
 * construction. The activity is reached through either a GestureListener or a PositionPollRunnable
 * target.
 */
package com.fenrilia.myapplication;

/**
 * 更新播放进度条与当前时间
 */
public final class PlayerProgressRunnable implements Runnable {
    public final int action;
    public final Object target;
    /**
     * Uses the same unit as the seek bar maximum, which PlayerSeekBarRunnable sets from
     * player.getDuration() in milliseconds. The int cast keeps it exact only up to
     * Integer.MAX_VALUE, about 24.8 days.
     */
    public final long progress;

    /**
     * The argument order is target, progress, action, which differs from the field order.
     */
    public PlayerProgressRunnable(Object target, long progress, int action) {
        this.action = action;
        this.target = target;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // All branches do the same update and differ only in the target type: kinds 0 and 1 use
        // GestureListener, the rest PositionPollRunnable.
        switch (action) {
            case 0:
                GestureListener forwardDrag = (GestureListener) target;
                forwardDrag.activity.seekBar.setProgress((int) progress);
                forwardDrag.activity.currentTimeText.setText(FullScreenPlayerNewActivity.formatTime(progress));
                break;
            case 1:
                GestureListener backwardDrag = (GestureListener) target;
                backwardDrag.activity.seekBar.setProgress((int) progress);
                backwardDrag.activity.currentTimeText.setText(FullScreenPlayerNewActivity.formatTime(progress));
                break;
            default:
                PositionPollRunnable poll = (PositionPollRunnable) target;
                poll.activity.seekBar.setProgress((int) progress);
                poll.activity.currentTimeText.setText(FullScreenPlayerNewActivity.formatTime(progress));
                break;
        }
    }
}
