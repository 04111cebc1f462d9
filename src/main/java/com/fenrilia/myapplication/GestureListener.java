/*
 * Turns touch gestures on the full-screen player into actions. Horizontal drags seek; vertical
 * drags on the left half change window brightness and on the right half change the music stream
 * volume. A single tap posts a UI runnable, a double tap toggles play/pause and a long press
 * switches to 2x speed. onDown records the starting brightness and volume, and every scroll
 * callback works from those values and the drag's total offset, ignoring moves of 20 px or less.
 */
package com.fenrilia.myapplication;

import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public final FullScreenPlayerNewActivity activity;
        /**
         * Brightness and volume when the finger went down. A vertical drag steps from these, so
         * later callbacks of the same drag do not step again.
         */
        public float startBrightness;
        public int startVolume;

        public GestureListener(FullScreenPlayerNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            // A negative window brightness means the window follows the system setting.
            startBrightness = activity.getWindow().getAttributes().screenBrightness;
            // 窗口未设置亮度时为负值，改用上次记录的亮度
            if (startBrightness < 0) {
                startBrightness = activity.brightness;
            }
            // Without an AudioManager, startVolume keeps its value from the previous gesture.
            if (activity.audioManager != null) {
                startVolume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            // Returning true marks the down event as handled for the detector.
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Deltas are measured from the gesture start, not from the last callback. Each
            // onScroll past the threshold applies one step to the level the gesture started from.
            float deltaY = e2.getY() - e1.getY();
            float deltaX = e2.getX() - e1.getX();
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                // The seek step scales with drag length: a full screen width equals half the
                // duration, with a 1 s minimum. For example, a 60 min video, a 1080 px screen and
                // a 216 px right drag give 216/1080 × 1800000 = 360000 ms, applied to the current
                // position.
                if (Math.abs(deltaX) > 20) {
                    long duration = activity.player.getDuration();
                    long seekStep = duration / 2;
                    float screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                    seekStep = Math.max(1000, (long) (Math.abs(deltaX) / screenWidth * seekStep));
                    if (deltaX > 0) {
                        long newPos = Math.min(duration, activity.player.getCurrentPosition() + seekStep);
                        activity.runOnUiThread(new PlayerProgressRunnable(this, newPos, 0));
                    } else {
                        long newPos = Math.max(0, activity.player.getCurrentPosition() - seekStep);
                        activity.runOnUiThread(new PlayerProgressRunnable(this, newPos, 1));
                    }
                    return true;
                }
            } else {
                if (Math.abs(deltaY) > 20) {
                    float halfScreenWidth = activity.getResources().getDisplayMetrics().widthPixels / 2f;
                    // The side is chosen by where the drag began, not where the finger is now.
                    if (e1.getX() < halfScreenWidth) {
                        try {
                            float originalBrightness = startBrightness;
                            activity.brightness = originalBrightness;
                            // An upward drag (negative deltaY) brightens. For example, from 0.5
                            // any upward drag past 20 px yields 0.6 and a downward one 0.4, never
                            // below 0.1.
                            if (deltaY < 0) {
                                activity.brightness = Math.min(1f, originalBrightness + 0.1f);
                            } else {
                                activity.brightness = Math.max(0.1f, originalBrightness - 0.1f);
                            }
                            float newBrightness = activity.brightness;
                            try {
                                android.view.WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                                // screenBrightness on the window's layout params overrides the
                                // system brightness for this window only.
                                layoutParams.screenBrightness = newBrightness;
                                activity.getWindow().setAttributes(layoutParams);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            activity.showBrightness(activity.brightness);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        try {
                            AudioManager audioManager = activity.audioManager;
                            if (audioManager != null) {
                                activity.currentVolume = startVolume;
                                // One tenth of the maximum, by integer division: a max of 15 gives
                                // a step of 1, and a max below 10 gives 0, which leaves the volume
                                // unchanged.
                                int volumeStep = activity.maxVolume / 10;
                                if (deltaY < 0) {
                                    activity.currentVolume = Math.min(activity.maxVolume, activity.currentVolume + volumeStep);
                                } else {
                                    activity.currentVolume = Math.max(0, activity.currentVolume - volumeStep);
                                }
                                // Flag 0 shows no system volume UI; this screen's own panel
                                // displays the level instead.
                                activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, activity.currentVolume, 0);
                                activity.showVolume(activity.currentVolume);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return true;
                }
            }
            // Drags within 20 px on the dominant axis return false.
            return false;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after a double tap is ruled out, so a double tap toggles playback without
            // also triggering this.
            activity.runOnUiThread(new PlayerUiRunnable(activity, 3));
            return true;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            activity.togglePlayPause();
            return true;
        }

        
        @Override
        public final void onLongPress(MotionEvent e) {
            // Drops any delayed boost still pending, then applies the same boost at once.
            activity.longPressHandler.removeCallbacks(activity.speedBoostRunnable);
            activity.isSpeedBoosted = true;
            activity.setPlaybackSpeed(2.0f);
            FullScreenPlayerNewActivity.showSpeedHint(activity);
        }

        
    }
