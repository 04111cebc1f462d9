package com.fenrilia.myapplication;

/**
 * 更新播放进度条与当前时间
 */
public final class PlayerProgressRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final long progress;

    /**
     * Argument order is target, progress, action, unlike the field order. Callers must pass
     * progress second.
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
                GestureListener anon1 = (GestureListener) target;
                // progress is cast to int milliseconds to match the seek bar max.
                anon1.activity.seekBar.setProgress((int) progress);
                anon1.activity.currentTimeText.setText(FullScreenPlayerNewActivity.formatTime(progress));
                break;
            case 1:
                GestureListener anon2 = (GestureListener) target;
                anon2.activity.seekBar.setProgress((int) progress);
                anon2.activity.currentTimeText.setText(FullScreenPlayerNewActivity.formatTime(progress));
                break;
            default:
                PositionPollRunnable anon3 = (PositionPollRunnable) target;
                anon3.activity.seekBar.setProgress((int) progress);
                anon3.activity.currentTimeText.setText(FullScreenPlayerNewActivity.formatTime(progress));
                break;
        }
    }
}
