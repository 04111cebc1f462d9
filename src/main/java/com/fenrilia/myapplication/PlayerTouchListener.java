/*
 * Handles touches on the player surface but ignores any that land on the control bar or back bar.
 * A press schedules the speed boost runnable after one second; a release or cancel removes it. On
 * release, a boosted speed is restored to 1.0x; otherwise a mostly horizontal swipe longer than 20
 * px seeks in proportion to its width. Every touch that is not ignored is finally passed to the
 * gesture detector, and its result is returned.
 */
package com.fenrilia.myapplication;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * 全屏播放器的触摸手势：长按倍速、横向滑动快进快退
 */
public final class PlayerTouchListener implements View.OnTouchListener {
    public final FullScreenPlayerNewActivity activity;

    public PlayerTouchListener(FullScreenPlayerNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Runnable speedBoostRunnable = activity.speedBoostRunnable;
        Handler longPressHandler = activity.longPressHandler;
        // Screen y, like the bar bounds below.
        float y = event.getRawY();
        // The bar filter applies only when both views exist, and the bounds are inclusive.
        if (activity.controlsLayout != null && activity.backLayout != null) {
            int[] controlsLocation = new int[2];
            activity.controlsLayout.getLocationOnScreen(controlsLocation);
            int controlsTop = controlsLocation[1];
            int controlsBottom = controlsTop + activity.controlsLayout.getHeight();

            int[] backLocation = new int[2];
            activity.backLayout.getLocationOnScreen(backLocation);
            int backTop = backLocation[1];
            int backBottom = backTop + activity.backLayout.getHeight();

            // 触摸落在控制栏或返回栏上时不处理
            if ((y >= controlsTop && y <= controlsBottom) || (y >= backTop && y <= backBottom)) {
                // Touches on the bars return false without reaching the gesture detector.
                return false;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.touchStartX = event.getX();
            activity.touchStartY = event.getY();
            activity.isSpeedBoosted = false;
            // The flag is cleared on every press, so a release restores 1.0x only if something set
            // it to true in between.
            longPressHandler.postDelayed(speedBoostRunnable, 1000);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            longPressHandler.removeCallbacks(speedBoostRunnable);
            if (activity.isSpeedBoosted) {
                activity.setPlaybackSpeed(1.0f);
                activity.isSpeedBoosted = false;
            } else if (Math.abs(activity.touchStartX - event.getX()) > Math.abs(activity.touchStartY - event.getY()) && Math.abs(activity.touchStartX - event.getX()) > 20) {
                float deltaX = event.getX() - activity.touchStartX;
                long totalDuration = activity.player.getDuration();
                float screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                // A full-screen-width swipe seeks half the duration; totalDuration / 2 is integer
                // division. With a 1080 px width and a 600000 ms video, a 270 px swipe gives
                // 270/1080 × 300000 = 75000 ms.
                long seekDuration = (long) (Math.abs(deltaX) / screenWidth * (totalDuration / 2));
                // With a 60000 ms video, a 21 px swipe gives about 583 ms, which is raised to the
                // 1000 ms floor.
                seekDuration = Math.max(1000, seekDuration);
                if (deltaX > 0) {
                    activity.seekBy(seekDuration);
                } else {
                    activity.seekBy(-seekDuration);
                }
            }
        }
        // The detector also receives events that were just handled above, including swipes that
        // already seeked.
        return activity.gestureDetector.onTouchEvent(event);
    }
}
