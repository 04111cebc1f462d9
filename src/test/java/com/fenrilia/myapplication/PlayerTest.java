/*
 * Plays a remote video with ExoPlayer in PlayerActivity and FullScreenPlayerNewActivity under
 * Robolectric, and checks that their buttons and gestures act on the player. Tests treat a
 * positive getDuration() as the sign that the media is prepared before they touch any control.
 * PlayerActivity hands position, play state and speed to the full-screen activity through intent
 * extras, and reads playbackPosition and isPlaying back from its result. Release is checked
 * through the player's private playerReleased field, and gestures are replayed as raw MotionEvents
 * on touchOverlay.
 */
package com.fenrilia.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.exoplayer2.ExoPlayer;

import java.time.Duration;

/** PlayerActivity and FullScreenPlayerNewActivity, playing the stand-in's video. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final String VIDEO = "https://www.w3schools.com/html/mov_bbb.mp4";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.newProcess();
    }

    @Test
    public void playerShowsTheMovieAndItsControlsActOnThePlayer() throws Exception {
        // Only create runs here, so the title, category and poster are checked before playback;
        // start, resume and visible then let the player prepare.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("MOVIE_TITLE", "热门影片1").putExtra("MOVIE_TYPE", "电影")
                        .putExtra("VIDEO_URL", VIDEO).putExtra("POSTER_URL", "https://config.example/img/poster.png")).create();
        PlayerActivity player = controller.get();
        assertEquals("热门影片1", player.titleView.getText().toString());
        assertEquals("分类：电影", player.categoryView.getText().toString());
        assertEquals(View.VISIBLE, player.posterView.getVisibility());
        controller.start().resume().visible();
        // Duration turns positive only once the media is prepared; the 15 s limit leaves time for
        // loading.
        assertTrue(AppHost.idleUntil(() -> player.player.getDuration() > 0, 15000));

        // The play/pause button toggles playWhenReady: pausing first makes the first click start
        // playback and the second click stop it.
        player.player.pause();
        player.playPauseButton.performClick();
        assertTrue(player.player.getPlayWhenReady());
        assertTrue(AppHost.idleUntil(() -> player.player.isPlaying(), 5000));
        player.playPauseButton.performClick();
        assertFalse(player.player.getPlayWhenReady());

        // Forward from 0 is expected to land on the end, clamped to the duration; the delta of 1
        // allows for rounding.
        player.player.seekTo(0);
        player.forwardButton.performClick();
        assertEquals(player.player.getDuration(), player.player.getCurrentPosition(), 1);

        // One press moves the speed to 1.25x; the label shows one decimal, so 1.25 reads as 1.3x.
        player.findViewById(R.id.speed_button).performClick();
        assertEquals(1.25f, player.player.getPlaybackParameters().speed, 0f);
        assertEquals("1.3x", player.exitText.getText().toString());
    }

    @Test
    public void fullScreenControlHandsPositionStateAndSpeedOverAndTakesTheResultBack() throws Exception {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("VIDEO_URL", VIDEO)).setup().get();
        assertTrue(AppHost.idleUntil(() -> player.player.getDuration() > 0, 15000));
        player.player.setPlaybackSpeed(1.5f);

        // Going full screen releases this activity's player, leaving the field null, and starts
        // the full-screen activity for a result with VIDEO_URL, PLAYBACK_SPEED 1.5,
        // CURRENT_POSITION and IS_PLAYING.
        player.findViewById(R.id.fullscreen_button).performClick();
        assertNull(player.player);
        Intent full = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(FullScreenPlayerNewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(VIDEO, full.getStringExtra("VIDEO_URL"));
        assertEquals(1.5f, full.getFloatExtra("PLAYBACK_SPEED", 0f), 0f);
        assertTrue(full.hasExtra("CURRENT_POSITION"));
        assertTrue(full.hasExtra("IS_PLAYING"));

        // A RESULT_OK result carrying position 1500 and isPlaying true must rebuild the player and
        // store the position in savedPosition.
        shadowOf(player).receiveResult(full, Activity.RESULT_OK, new Intent().putExtra("playbackPosition", 1500L).putExtra("isPlaying", true));
        assertNotNull(player.player);
        assertEquals(1500L, player.savedPosition);
    }

    @Test
    public void retryAndDestroyReleaseThePlayerTheyLeave() throws Exception {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("VIDEO_URL", VIDEO)).setup();
        // Retry replaces the player, and the old one must then be released; the new one must be
        // released too once the activity is destroyed. The flag is read by reflection from the
        // player object.
        ExoPlayer first = controller.get().player;
        controller.get().retryButton.performClick();
        assertTrue(ReflectionHelpers.<Boolean>getField(first, "playerReleased"));
        ExoPlayer second = controller.get().player;
        controller.pause().stop().destroy();
        assertTrue(ReflectionHelpers.<Boolean>getField(second, "playerReleased"));
    }

    @Test
    public void playerAdShowsWhenEnabledAndItsClickOpensTheLink() throws Exception {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("VIDEO_URL", VIDEO)).setup().get();
        assertEquals(View.VISIBLE, player.adContainer.getVisibility());
        // The ad container is visible at once, but its click listener may arrive later, hence the
        // wait before clicking.
        assertTrue(AppHost.idleUntil(() -> player.adContainer.hasOnClickListeners(), 5000));

        player.adContainer.performClick();
        // A click starts an ACTION_VIEW intent whose data is the ad's link.
        Intent link = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://config.example/ad/player"), link.getData());
    }

    private FullScreenPlayerNewActivity fullScreen() throws Exception {
        // Builds the full-screen activity at position 0, paused and at 1.0x, then waits until the
        // media is prepared.
        FullScreenPlayerNewActivity full = Robolectric.buildActivity(FullScreenPlayerNewActivity.class,
                new Intent(app, FullScreenPlayerNewActivity.class).putExtra("VIDEO_URL", VIDEO).putExtra("MOVIE_TITLE", "热门影片1")
                        .putExtra("CURRENT_POSITION", 0L).putExtra("IS_PLAYING", false).putExtra("PLAYBACK_SPEED", 1.0f)).setup().get();
        assertTrue(AppHost.idleUntil(() -> full.player.getDuration() > 0, 15000));
        return full;
    }

    @Test
    public void fullScreenCyclesSpeedSeeksTwentySecondsAndReturnsItsStateOnBack() throws Exception {
        FullScreenPlayerNewActivity full = fullScreen();
        // The title gets an episode suffix. Each click on the speed label moves it from 1.0x to
        // 1.25x to 1.5x, and the player's speed follows.
        assertEquals("热门影片1 第1集", full.titleText.getText().toString());
        assertEquals("1.0x", full.speedText.getText().toString());
        full.speedText.performClick();
        assertEquals("1.25x", full.speedText.getText().toString());
        full.speedText.performClick();
        assertEquals(1.5f, full.player.getPlaybackParameters().speed, 0f);

        // Forward from 0 lands on the end. The forward control is disabled right after the seek
        // and turns back on by itself, and the test waits for that. Rewinding from the end then
        // lands at 0 rather than below it.
        full.forwardLayout.performClick();
        assertEquals(full.player.getDuration(), full.player.getCurrentPosition(), 1);
        assertFalse(full.forwardLayout.isEnabled());
        AppHost.idleUntil(() -> full.forwardLayout.isEnabled(), 5000);
        full.rewindLayout.performClick();
        assertEquals(0, full.player.getCurrentPosition());

        // Back finishes with RESULT_OK and a result holding playbackPosition 0 (the rewound
        // position) and isPlaying, which PlayerActivity reads back.
        full.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(full.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
        assertEquals(0L, shadowOf(full).getResultIntent().getLongExtra("playbackPosition", -1));
        assertTrue(shadowOf(full).getResultIntent().hasExtra("isPlaying"));
    }

    @Test
    public void fullScreenHidesItsControlsAgainAfterItComesBack() throws Exception {
        ActivityController<FullScreenPlayerNewActivity> controller = Robolectric.buildActivity(FullScreenPlayerNewActivity.class,
                new Intent(app, FullScreenPlayerNewActivity.class).putExtra("VIDEO_URL", VIDEO)).setup();
        // After pause and resume, 16 s of main-looper time must hide the controls again
        // (INVISIBLE).
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(View.INVISIBLE, controller.get().controlsLayout.getVisibility());
    }

    /**
     * Uses the given down time so that a DOWN and its later MOVE and UP events form one gesture,
     * dispatches the event to the view, then recycles it.
     */
    private static void touch(View view, int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void longPressPlaysAtDoubleSpeedUntilReleaseAndVerticalDragsShowVolumeAndBrightness() throws Exception {
        FullScreenPlayerNewActivity full = fullScreen();
        // Points come from the screen size: the centre for the long press, x at 0.75 of the width
        // for volume and at 0.25 for brightness, all at half the height.
        float width = full.getResources().getDisplayMetrics().widthPixels;
        float middle = full.getResources().getDisplayMetrics().heightPixels / 2f;
        long down = SystemClock.uptimeMillis();
        touch(full.touchOverlay, MotionEvent.ACTION_DOWN, width / 2, middle, down);
        // Holding DOWN until isSpeedBoosted turns true plays at 2.0 with the label 2x; UP then
        // restores 1.0.
        AppHost.idleUntil(() -> full.isSpeedBoosted, 5000);
        assertEquals(2.0f, full.player.getPlaybackParameters().speed, 0f);
        assertEquals("2x", full.speedText.getText().toString());
        touch(full.touchOverlay, MotionEvent.ACTION_UP, width / 2, middle, down);
        assertEquals(1.0f, full.player.getPlaybackParameters().speed, 0f);

        down = SystemClock.uptimeMillis();
        touch(full.touchOverlay, MotionEvent.ACTION_DOWN, width * 0.75f, middle, down);
        // An upward move of 100 px on the right opens the volume panel; a further 20 px move keeps
        // the same level, because one drag changes the volume by one step.
        touch(full.touchOverlay, MotionEvent.ACTION_MOVE, width * 0.75f, middle - 100, down);
        assertEquals(View.VISIBLE, full.volumePanel.getVisibility());
        String volume = full.volumeText.getText().toString();
        touch(full.touchOverlay, MotionEvent.ACTION_MOVE, width * 0.75f, middle - 120, down);
        assertEquals(volume, full.volumeText.getText().toString()); // one step a drag, not one a callback
        touch(full.touchOverlay, MotionEvent.ACTION_UP, width * 0.75f, middle - 100, down);

        down = SystemClock.uptimeMillis();
        touch(full.touchOverlay, MotionEvent.ACTION_DOWN, width * 0.25f, middle, down);
        // A downward drag of 100 px on the left opens the brightness panel at 90%, and continuing
        // the same drag does not lower it further.
        touch(full.touchOverlay, MotionEvent.ACTION_MOVE, width * 0.25f, middle + 100, down);
        assertEquals(View.VISIBLE, full.brightnessPanel.getVisibility());
        assertEquals("90%", full.brightnessText.getText().toString());
        touch(full.touchOverlay, MotionEvent.ACTION_MOVE, width * 0.25f, middle + 120, down);
        assertEquals("90%", full.brightnessText.getText().toString());
    }
}
