/*
 * Full-screen video activity on ExoPlayer that uses the layout's own views in place of the
 * built-in controller. onCreate reads the start position, play state, speed, title and URL from
 * the launching intent, builds the player and wires the helper listeners and runnables. Those
 * helpers read and write this activity's public fields directly. While in the foreground, a 1 s
 * position poll runs on progressHandler and a 15 s hide timer runs on hideControlsHandler; onPause
 * stops both and onResume restarts them. Gesture and click helpers call seekBy, togglePlayPause,
 * setPlaybackSpeed and the volume and brightness overlays, and onDestroy clears handler callbacks
 * and releases the player.
 */
package com.fenrilia.myapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

public class FullScreenPlayerNewActivity extends AppCompatActivity {
public PlayerView playerView;
public ExoPlayer player;
public boolean controlsVisible = true;
/**
 * Created while the activity is constructed on the main thread, so this and the other no-argument
 * Handlers post their runnables to the UI thread.
 */
public final Handler hideControlsHandler = new Handler();

/**
 * Runs the 1 s position poll. onPause and onDestroy clear every message on it, which stops the
 * poll; onResume starts it again.
 */
public final Handler progressHandler = new Handler();
public final Handler overlayHandler = new Handler();
/**
 * Seeded from the IS_PLAYING extra, then kept in step by togglePlayPause and by the player
 * listener's playing-state callback.
 */
public boolean isPlaying = true;
/**
 * Set by the player listener on STATE_ENDED; while true, togglePlayPause restarts from position 0
 * instead of resuming.
 */
public boolean playbackEnded = false;
public GestureDetector gestureDetector;
public AudioManager audioManager;

public int maxVolume;
public int currentVolume;
public float touchStartX;
public float touchStartY;
public TextView titleText;
public TextView speedText;
public ImageView rewindButton;
public ImageView forwardButton;
public LinearLayout backLayout;
public LinearLayout controlsLayout;
public SeekBar seekBar;
public TextView currentTimeText;
public TextView durationText;
public ImageView playPauseButton;
public LinearLayout rewindLayout;
public LinearLayout forwardLayout;
public View touchOverlay;
/**
 * Last brightness applied by a vertical drag, clamped there to 0.1–1; the gesture listener starts
 * from it when the window has no explicit brightness yet.
 */
public float brightness = 1f;
public LinearLayout brightnessPanel;
public SeekBar brightnessBar;
public TextView brightnessText;
public ImageView brightnessIcon;
public LinearLayout volumePanel;
public SeekBar volumeBar;
public TextView volumeText;
public ImageView volumeIcon;
public TextView speedHintText;
public boolean isSpeedBoosted = false;
    // Handler to delay the speed boost
public final Handler longPressHandler = new Handler();
public long startPosition = 0;
/**
 * Same steps as onLongPress: the flag first, then 2x speed, then the hint, so setPlaybackSpeed
 * shows its "2x" label.
 */
public final Runnable speedBoostRunnable = new Runnable() {
        @Override
        public void run() {
            isSpeedBoosted = true;
            setPlaybackSpeed(2.0f);
            showSpeedHint(FullScreenPlayerNewActivity.this);
        }
    };
    /**
     * Used both as the default start position and as action code 0 for the rewind button's click
     * listener.
     */
    public static final int DEFAULT_ZERO = 0;

    /**
     * Hides both panels at once, so a pending hide scheduled by one overlay also closes the other.
     */
    public final Runnable hideOverlayRunnable = new Runnable() {

        @Override
        public void run() {
            brightnessPanel.setVisibility(View.GONE);
            volumePanel.setVisibility(View.GONE);
        }
    };
    /**
     * Posted 15 s after onCreate, onResume or the end of a seek-bar drag; the seek-bar listener
     * cancels it while a drag is in progress.
     */
    public final PlayerUiRunnable hideControlsRunnable = new PlayerUiRunnable(this, 6);
    public ProgressBar loadingBar;

    /**
     * Speed steps; speedIndex picks the label that setPlaybackSpeed shows for any speed other than
     * exactly 2.0.
     */
    public final float[] speedValues = {1.0f, 1.25f, 1.5f, 1.75f, 2.0f};
    public int speedIndex = 0;

    /**
     * Kept as a field so onDestroy can remove the same instance before releasing the player.
     */
    public Player.Listener playerListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_player_new);
        // FLAG_FULLSCREEN hides the status bar; together with the hidden action bar, this gives
        // the video the whole window.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Get the current position and isPlaying state from intent
        startPosition = getIntent().getLongExtra("CURRENT_POSITION", DEFAULT_ZERO);
        // Defaults to playing when the caller sends no state.
        isPlaying = getIntent().getBooleanExtra("IS_PLAYING", true);
        playerView = findViewById(R.id.player_view);
        titleText = findViewById(R.id.title);
        speedText = findViewById(R.id.speed_text);
        rewindButton = findViewById(R.id.btn_rewind);
        forwardButton = findViewById(R.id.btn_forward);
        rewindLayout = findViewById(R.id.btn_rewind_layout);
        forwardLayout = findViewById(R.id.btn_forward_layout);
        playPauseButton = findViewById(R.id.btn_fast_seek_back);
        controlsLayout = findViewById(R.id.controls);
        backLayout = findViewById(R.id.back_layout);
        seekBar = findViewById(R.id.seek_bar);
        currentTimeText = findViewById(R.id.current_time);
        durationText = findViewById(R.id.duration);
        touchOverlay = findViewById(R.id.touch_overlay);
        brightnessPanel = findViewById(R.id.brightness_panel);
        brightnessBar = findViewById(R.id.brightness_bar);
        brightnessText = findViewById(R.id.brightness_text);
        brightnessIcon = findViewById(R.id.brightness_icon);
        volumePanel = findViewById(R.id.volume_panel);
        volumeBar = findViewById(R.id.volume_bar);
        volumeText = findViewById(R.id.volume_text);
        volumeIcon = findViewById(R.id.volume_icon);
        speedHintText = findViewById(R.id.speed_hint);
        loadingBar = findViewById(R.id.loading_bar);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        String movieTitle = getIntent().getStringExtra("MOVIE_TITLE");
        titleText.setText(movieTitle + " 第1集");
        
        // This label is replaced a few steps later by the speed taken from the intent.
        speedText.setText("倍速 " + speedValues[speedIndex] + "x");
        
        // Keeps the display on while this screen exists; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // The built-in controller is off; the layout's views and the click, seek-bar and gesture
        // helpers drive playback instead.
        playerView.setUseController(false);
        String videoUrl = getIntent().getStringExtra("VIDEO_URL");
        // Without a VIDEO_URL nothing is prepared, but the seek, play-when-ready and speed below
        // are still applied to the empty player.
        if (videoUrl != null) {
            MediaItem mediaItem = MediaItem.fromUri(videoUrl);
            player.setMediaItem(mediaItem);
            player.prepare();
        }
        
        // Seek to the current position
        if (startPosition > 0) {
            player.seekTo(startPosition);
        }
        
        // Playback resumes only if the caller was playing; otherwise the player stays paused at
        // the restored position.
        player.setPlayWhenReady(isPlaying);

        // Set on the player directly, without touching speedIndex, which stays 0; for example, an
        // extra of 1.5 gives the label "1.5x" while the index still points at 1.0.
        float initialPlaybackSpeed = getIntent().getFloatExtra("PLAYBACK_SPEED", 1.0f);
        player.setPlaybackSpeed(initialPlaybackSpeed);
        speedText.setText(initialPlaybackSpeed + "x");

        // 监听播放状态变化
        playerListener = new PlayerEventListener(this);
        player.addListener(playerListener);

        // 设置按钮监听器
        rewindButton.setOnClickListener(new PlayerControlClickListener(this, DEFAULT_ZERO));
        forwardButton.setOnClickListener(new PlayerControlClickListener(this, 1));
        rewindLayout.setOnClickListener(new PlayerControlClickListener(this, 2));
        forwardLayout.setOnClickListener(new PlayerControlClickListener(this, 3));

        // 播放/暂停按钮点击监听器
        playPauseButton.setOnClickListener(new PlayerControlClickListener(this, 4));

        speedText.setOnClickListener(new PlayerControlClickListener(this, 5));

        playerView.setOnClickListener(new PlayerControlClickListener(this, 6));

        // 更新进度条
        Runnable updateProgress = new PositionPollRunnable(this);
        // The first poll runs at once, and each run reposts itself one second later.
        progressHandler.post(updateProgress);

        // 设置进度条拖动监听器
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

        // 使用 AndroidX 推荐的返回处理方式
        getOnBackPressedDispatcher().addCallback(this, new ExitOnBackCallback(this));
        // 处理播放器相关屏幕触摸手势
        gestureDetector = new GestureDetector(this, new GestureListener(this));

        
        // 覆盖层本身不响应点击与焦点
        touchOverlay.setClickable(false);
        touchOverlay.setFocusable(false);
        
        // 设置触摸监听器
        touchOverlay.setOnTouchListener(new PlayerTouchListener(this));

        // 启动隐藏控制栏计时器
        hideControlsHandler.removeCallbacks(hideControlsRunnable);
        // The removal just before this keeps at most one hide queued; the controls hide 15 s after
        // opening unless a drag or onResume restarts the timer.
        hideControlsHandler.postDelayed(hideControlsRunnable, 15000);
    }

    // 显示2倍速播放提示
    public static void showSpeedHint(FullScreenPlayerNewActivity activity) {
        // Static so helper classes can call it with the activity. Each call posts its own hide 1.5
        // s later on a new Handler, and earlier pending hides are not cancelled.
        activity.speedHintText.setText("2x 播放");
        activity.speedHintText.setVisibility(View.VISIBLE);
        
        // 1.5秒后隐藏提示
        new Handler().postDelayed(new PlayerUiRunnable(activity, 2), 1500);
    }

    // 向前或向后跳转指定位置
    public final void seekBy(long offset) {
        // The target is clamped to [0, duration]. For example, at 5 s an offset of −10000 gives 0,
        // and at 58 s in a 60 s clip an offset of +10000 gives 60000.
        long newPosition = player.getCurrentPosition() + offset;
        if (newPosition < 0) {
            newPosition = 0;
        }
        // An unknown duration (C.TIME_UNSET, negative) sets no upper bound.
        if (player.getDuration() >= 0 && newPosition > player.getDuration()) {
            newPosition = player.getDuration();
        }
        
        // 记录当前播放状态
        final boolean wasPlaying = player.isPlaying();
        
        // 显示加载条
        loadingBar.setVisibility(View.VISIBLE);
        
        // 禁用按钮防止重复点击
        rewindLayout.setEnabled(false);
        // The seek controls stay disabled, with the loading bar shown, until the runnable posted
        // at the end of this method runs.
        forwardLayout.setEnabled(false);
        playPauseButton.setEnabled(false);
        
        // 更新UI显示目标位置
        seekBar.setProgress((int) newPosition);
        // Seek bar and label jump to the target before the seek finishes; the progress is in
        // milliseconds.
        currentTimeText.setText(formatTime(newPosition));
        
        // 执行跳转
        player.seekTo(newPosition);

        Handler uiHandler = new Handler();
        // wasPlaying was captured before seekTo because a seek can turn isPlaying false while it
        // buffers; the runnable posted 1.5 s later receives that earlier state.
        uiHandler.postDelayed(new PlayerStateRunnable(1, this, wasPlaying), 1500);
    }

    // 显示音量浮层
    public final void showVolume(int volume) {
        // For example, volume 7 of max 15 gives 46.67, which rounds to 47%.
        int percent = Math.round((float) volume / maxVolume * 100.0f);
        volumeIcon.setVisibility(View.VISIBLE);
        volumeIcon.setImageResource(R.drawable.ic_volume);
        volumeBar.setMax(100);
        volumeBar.setProgress(percent);
        volumeText.setText(percent + "%");
        volumePanel.setVisibility(View.VISIBLE);
        // Removing first restarts the 1.5 s countdown on every call, so a continuous drag keeps
        // the panel visible.
        overlayHandler.removeCallbacks(hideOverlayRunnable);
        overlayHandler.postDelayed(hideOverlayRunnable, 1500);
    }

    // 显示亮度浮层
    public final void showBrightness(float value) {
        // For example, a value of 0.35 shows 35%; the bar max is reset to 100 each time.
        int percent = Math.round(value * 100.0f);
        brightnessIcon.setVisibility(View.VISIBLE);
        brightnessIcon.setImageResource(R.drawable.ic_brightness);
        brightnessBar.setMax(100);
        brightnessBar.setProgress(percent);
        brightnessText.setText(percent + "%");
        brightnessPanel.setVisibility(View.VISIBLE);
        overlayHandler.removeCallbacks(hideOverlayRunnable);
        overlayHandler.postDelayed(hideOverlayRunnable, 1500);
    }

    // 格式化时间（毫秒转为时:分:秒）
    @SuppressLint("DefaultLocale")
    public static String formatTime(long timeMs) {
        // For example, 3725000 ms gives 3725 s, 62 min and 1 h, formatted as "01:02:05"; 125000 ms
        // has no hours and gives "02:05".
        long totalSeconds = timeMs / 1000;
        long totalMinutes = totalSeconds / 60;
        long hours = totalMinutes / 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, totalMinutes % 60, totalSeconds % 60);
        } else {
            return String.format("%02d:%02d", totalMinutes, totalSeconds % 60);
        }
    }


    // 处理生命周期事件
    @Override
    public final void onPause() {
        super.onPause();
        // 后台暂停
        if (player != null) {
            // Only play-when-ready is cleared; onResume does not call play, so playback stays
            // paused after returning.
            player.setPlayWhenReady(false);
        }
        hideControlsHandler.removeCallbacks(hideControlsRunnable);
        progressHandler.removeCallbacksAndMessages(null);
    }

    // 回到前台时重新开始进度轮询与隐藏控制栏计时
    @Override
    public final void onResume() {
        super.onResume();
        // Cleared first, so a poll already queued, such as the one from onCreate on first start,
        // does not run twice.
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler.post(new PositionPollRunnable(this));
        hideControlsHandler.removeCallbacks(hideControlsRunnable);
        hideControlsHandler.postDelayed(hideControlsRunnable, 15000);
    }

    // 切换播放/暂停，播放结束后从头开始
    public final void togglePlayPause() {
        // The check order matters: an ended player reports isPlaying false, so without this branch
        // a tap would call play at the end without seeking back to 0.
        if (playbackEnded) {
            // 如果已经播放结束重新开始播放
            player.seekTo(0);
            player.play();
            playbackEnded = false;
            isPlaying = true;
            runOnUiThread(new PlayerUiRunnable(this, 7));
        } else if (player.isPlaying()) {
            // 如果正在播放则暂停
            player.pause();
            isPlaying = false;
            runOnUiThread(new PlayerUiRunnable(this, 0));
        } else {
            // 如果已暂停则播放
            player.play();
            isPlaying = true;
            runOnUiThread(new PlayerUiRunnable(this, 1));
        }
    }


    public final void setPlaybackSpeed(float speed) {
        // The one-argument constructor changes speed only; pitch stays at 1.0.
        PlaybackParameters params = new PlaybackParameters(speed);
        player.setPlaybackParameters(params);
        // 如果是2倍速显示2x
        if (speed == 2.0f) {
            // The comparison is exact. Any other value shows speedValues[speedIndex], not the
            // speed that was passed in.
            speedText.setText("2x");
        } else {
            speedText.setText(speedValues[speedIndex] + "x");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Undoes the keep-screen-on flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 清理所有的 Handler 回调以避免内存泄漏
        hideControlsHandler.removeCallbacks(hideControlsRunnable);
        progressHandler.removeCallbacksAndMessages(null);
        overlayHandler.removeCallbacks(hideOverlayRunnable);
        // The listener is removed before release, so no state callback reaches views of the
        // destroyed activity.
        if (player != null && playerListener != null) {
            player.removeListener(playerListener);
        }
        
        // Release the player
        if (playerView != null) {
            // Detaches the view before the player is released.
            playerView.setPlayer(null);
        }
        
        if (player != null) {
            player.release();
            // Set to null so the player null checks in the back callback and the position poll
            // skip the released player.
            player = null;
        }
    }
}
