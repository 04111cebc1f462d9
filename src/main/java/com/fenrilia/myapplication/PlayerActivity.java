/*
 * Video player screen built around one ExoPlayer with custom controls. onCreate restores the
 * title, category, poster and video URL from saved state or the launching Intent, wires the views,
 * starts the asynchronous ad fetch and calls initPlayer. initPlayer can run again on retry, on
 * close, on an activity result, and in onResume when there is no player; each time it releases any
 * earlier player before building a new one. Helper classes receive this activity and work through
 * its public fields and its two handlers. mainHandler carries the once-a-second progress tick, and
 * controlsHandler carries the timer that hides the controls after 5 seconds.
 */
package com.fenrilia.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

public class PlayerActivity extends AppCompatActivity {
  // UI 组件
  public PlayerView playerView;
  public TextView titleView,
      categoryView,
      exitText,
      currentTimeView,
      durationView;
  public ImageView posterView, forwardButton, playPauseButton, replayButton, closeButton;
  public View adContainer,
      controllerView;
  public ProgressBar loadingBar;
  public SeekBar seekBar;
  public RelativeLayout overlayLayout;
  public Button retryButton;

  public ExoPlayer player;
  public boolean playbackEnded = false;

  public AnalyticsManager analytics;

  // 播放地址
  public String videoUrl;
  // 视频信息
  public String movieTitle, category, posterUrl;

  // 播放控制相关
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public Runnable progressUpdater;
  public long savedPosition = 0;
  /**
   * Speed steps; speedIndex 2 selects 1.0f. Nothing in this class changes speedIndex after that.
   */
  public final float[] playbackSpeeds = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

  public int speedIndex = 2; // 默认1.0x

  // 控制栏显示状态
  public boolean controlsVisible = true;
  public final Handler controlsHandler = new Handler();
  /**
   * The runnable hides the controls only if they are still shown and the video is playing, so a
   * paused video keeps its controls when the delay runs out.
   */
  public final Runnable hideControlsRunnable =
      new Runnable() {
        @Override
        public void run() {
          if (player != null && player.isPlaying() && controlsVisible) {
            controllerView.setVisibility(View.GONE);
            controlsVisible = false;
          }
        }
      };

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_player);

    Window window = getWindow();
    // The keep-screen-on flag stays set for the activity's whole life and is cleared in onDestroy.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // 初始化统计管理器
    analytics = AnalyticsManager.getInstance(this);

    // 从Intent获取数据
    if (savedInstanceState != null) {
      // 从保存的状态恢复
      movieTitle = savedInstanceState.getString("movieTitle");
      category = savedInstanceState.getString("category");
      videoUrl = savedInstanceState.getString("videoUrl");
      posterUrl = savedInstanceState.getString("posterUrl");
      // Saved state takes precedence over the Intent, so a recreated activity keeps the same video
      // rather than re-reading the launch extras.
      savedPosition = savedInstanceState.getLong("playbackPosition", 0);
    } else {
      // 从Intent获取初始数据
      Intent intent = getIntent();
      movieTitle = intent.getStringExtra("MOVIE_TITLE");
      category = intent.getStringExtra("MOVIE_TYPE");
      videoUrl = intent.getStringExtra("VIDEO_URL");
      posterUrl = intent.getStringExtra("POSTER_URL");
    }

    // 检查视频URL是否有效，如果无效则使用默认URL
    if (videoUrl == null || videoUrl.isEmpty()) {
      videoUrl = "https://www.w3schools.com/html/mov_bbb.mp4";
    }

    // 设置标题
    if (movieTitle != null && !movieTitle.isEmpty() && getSupportActionBar() != null) {
      // The title is set only when an action bar exists; the title TextView is filled separately
      // below.
      setTitle(movieTitle);
    }

    // 初始化视图
    playerView = findViewById(R.id.playerView);
    forwardButton = findViewById(R.id.ff_btn);
    playPauseButton = findViewById(R.id.play_pause_btn);
    exitText = findViewById(R.id.exit_text);
    controllerView = findViewById(R.id.player_controller);
    adContainer = findViewById(R.id.ad_container);
    // 初始状态下默认隐藏广告容器，等待HomeData加载后再决定是否显示
    adContainer.setVisibility(View.GONE);
    // 异步加载广告数据
    if (adContainer != null) {
      // The container starts hidden; AdLoadCallback makes it visible only after a successful fetch
      // that returns an enabled player ad.
      DataManager.fetchHomeData(this, new AdLoadCallback(this));
    }
    titleView = findViewById(R.id.title);
    categoryView = findViewById(R.id.category_chip);
    // 初始化覆盖层相关视图
    overlayLayout = findViewById(R.id.overlay_layout);
    closeButton = findViewById(R.id.close_button);
    TextView errorMessageView = findViewById(R.id.error_message);
    retryButton = findViewById(R.id.retry_button);
    posterView = findViewById(R.id.poster_view);

    // 检查posterView是否正确初始化
    if (posterView != null) {
      if (posterUrl != null && !posterUrl.isEmpty()) {
        // Glide caches both the original and the center-cropped poster on disk. The poster stays
        // visible until onResume hides it.
        Glide.with(this)
            .load(posterUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .into(posterView);
        posterView.setVisibility(View.VISIBLE);
      }
    }

    replayButton = findViewById(R.id.replay_btn);
    replayButton.setVisibility(View.GONE); // 初始隐藏
    loadingBar = findViewById(R.id.loading);
    loadingBar.setVisibility(View.GONE);

    // 初始化进度条和时间显示
    seekBar = findViewById(R.id.seek_bar);
    currentTimeView = findViewById(R.id.current_time);
    durationView = findViewById(R.id.duration);

    // 设置标题和分类
    if (movieTitle != null) {
      titleView.setText(movieTitle);
    }
    // A missing category shows the fixed "未分类" text after the "分类：" label.
    String categoryText = "分类：" + (category != null ? category : "未分类");
    categoryView.setText(categoryText);

    // 初始化播放器
    initPlayer();

    // 处理返回按钮事件
    getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));
  }

  /**
   * Builds a new player bound to playerView, using the custom controller instead of the built-in
   * one. It sets the media item from videoUrl and prepares it, which starts buffering, but keeps
   * playWhenReady false so playback does not begin here. Any exception thrown inside is caught and
   * ends the method silently, so views or listeners set after the failing step stay unset.
   */
  public void initPlayer() {
    try {
      // 先释放旧的播放器（重试、关闭错误时），再初始化ExoPlayer
      if (player != null) {
        player.release();
      }
      player = new ExoPlayer.Builder(this).build();
      playerView.setPlayer(player);
      // 确保播放器控件被正确初始化
      playerView.hideController();
      playerView.setUseController(false); // 禁用默认控制器，使用自定义控制器

      // 设置媒体源
      MediaItem mediaItem;
      // 检查是否已经设置了MediaItem
      if (player.getMediaItemCount() == 0) {
        mediaItem = MediaItem.fromUri(videoUrl);
        player.setMediaItem(mediaItem);
        player.prepare();
      } else {
        // 检查当前MediaItem是否与我们要设置的URL相同
        MediaItem currentMediaItem = player.getMediaItemAt(0);
        if (currentMediaItem != null
            && currentMediaItem.localConfiguration != null
            && !currentMediaItem.localConfiguration.uri.toString().equals(videoUrl)) {
          mediaItem = MediaItem.fromUri(videoUrl);
          player.setMediaItem(mediaItem);
          player.prepare();
        }
      }
      // The event listener is added to each newly built player, so one player never carries
      // listeners from earlier calls.
      player.setPlayWhenReady(false); // 不自动播放

      // 设置监听器，使用单独的事件类处理播放事件
      player.addListener(new PlayerEventListener(this));

      // 设置点击事件
      setupClickListeners();

      // 初始显示控制栏
      if (controllerView != null) {
        controllerView.setVisibility(View.VISIBLE);
        controlsVisible = true;
      }
    } catch (Exception e) {
    }
  }

  public void setupClickListeners() {
    // 重播按钮
    replayButton.setOnClickListener(
        v -> {
          if (player != null) {
            // Replay seeks to 0 and plays, then clears playbackEnded so the play button's restart
            // check does not fire again.
            player.seekTo(0);
            player.setPlayWhenReady(true);
            playbackEnded = false;

            // 隐藏重播按钮
            replayButton.setVisibility(View.GONE);
          }
        });

    // 播放/暂停按钮
    playPauseButton.setOnClickListener(
        v -> {
          if (player != null) {
            if (player.isPlaying()) {
              player.setPlayWhenReady(false);
            } else {
              // 如果播放已结束，点击播放按钮时从头开始播放
              if (playbackEnded || player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekTo(0);
                playbackEnded = false;
                replayButton.setVisibility(View.GONE);
              }
              player.setPlayWhenReady(true);
            }
          }
        });

    // 退出按钮
    exitText.setOnClickListener(
        v -> {
          if (player != null) {
            player.setPlayWhenReady(false);
          }
          finish();
        });

    // 快进按钮
    forwardButton.setOnClickListener(
        v -> {
          if (player != null) {
            long duration = player.getDuration();
            long currentPosition = player.getCurrentPosition();
            // Jumps 10 seconds forward, capped at the duration when it is known. For example, at
            // 95,000 ms of a 100,000 ms video it seeks to 100,000. While the duration is unknown,
            // getDuration is not positive, so the cap falls back to the uncapped target.
            long newPosition = Math.min(currentPosition + 10000,
                duration > 0 ? duration : currentPosition + 10000);
            player.seekTo(newPosition);
          }
        });

    // 错误重试按钮
    retryButton.setOnClickListener(
        v -> {
          // Both retry and close hide the error overlay and rebuild the player from videoUrl.
          overlayLayout.setVisibility(View.GONE);
          initPlayer();
        });

    // 关闭错误按钮，与重试按钮使用相同的处理
    closeButton.setOnClickListener(
        v -> {
          overlayLayout.setVisibility(View.GONE);
          initPlayer();
        });

    // 全屏与倍速按钮
    findViewById(R.id.fullscreen_button).setOnClickListener(new PlayerControlListener(this, 3));
    findViewById(R.id.speed_button).setOnClickListener(new PlayerControlListener(this, 2));

    // 进度条拖动事件
    seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

    // 点击播放器区域显示/隐藏控制栏
    playerView.setOnClickListener(
        v -> {
          // Hiding does not cancel a pending auto-hide; that does no harm, because the runnable
          // rechecks controlsVisible before acting.
          if (controlsVisible) {
            // 隐藏控制栏
            controllerView.setVisibility(View.GONE);
            controlsVisible = false;
          } else {
            // 显示控制栏并重置自动隐藏定时器
            controllerView.setVisibility(View.VISIBLE);
            controlsVisible = true;
            resetHideTimer();
          }
        });
  }

  /**
   * Does nothing while the controls are hidden. Otherwise it removes any pending hide and posts a
   * new one, so each call restarts the full 5 second countdown.
   */
  public void resetHideTimer() {
    if (controlsVisible) {
      // 移除之前的定时器
      controlsHandler.removeCallbacks(hideControlsRunnable);
      // 设置5秒后自动隐藏控制栏
      controlsHandler.postDelayed(hideControlsRunnable, 5000);
    }
  }

  // 统一的进度更新 Runnable
  public void startProgressUpdates() {
    // The first tick runs at once; ProgressRunnable then reposts itself every second.
    // stopProgressUpdates can remove only the runnable currently stored in progressUpdater.
    progressUpdater = new ProgressRunnable(this);
    mainHandler.postDelayed(progressUpdater, 0);
  }

  public void stopProgressUpdates() {
    if (progressUpdater != null) {
      mainHandler.removeCallbacks(progressUpdater);
      progressUpdater = null;
    }
  }

  // 格式化时间
  public static String formatTime(long milliseconds) {
    // Rounds to whole seconds before splitting into hours, minutes and seconds. For example,
    // 3,725,400 ms gives 3725 s, 62 min and 1 h, so "01:02:05"; 59,600 ms rounds to 60 s, giving
    // "01:00".
    long seconds = Math.round(milliseconds / 1000.0);
    long minutes = seconds / 60;
    long hours = minutes / 60;

    if (hours > 0) {
      return String.format("%02d:%02d:%02d", hours, minutes % 60, seconds % 60);
    } else {
      return String.format("%02d:%02d", minutes, seconds % 60);
    }
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // 在配置变化（如横竖屏切换）时重新绑定播放器到PlayerView
    if (player != null && playerView != null) {
      // This runs only for configuration changes that the activity handles itself instead of being
      // recreated; rebinding keeps the same player on the view.
      System.out.println(
          "PlayerActivity.onConfigurationChanged: rebinding player view, orientation="
              + newConfig.orientation);
      playerView.setPlayer(player);
    }
  }

  @Override
  public void onNewIntent(@NonNull Intent intent) {
    super.onNewIntent(intent);
    // 当Activity收到新Intent时重新绑定播放器到PlayerView
    System.out.println("PlayerActivity.onNewIntent: rebinding player view");
    // The new Intent's extras are not read, so the same video continues and playback resumes.
    if (player != null && playerView != null) {
      playerView.setPlayer(player);
      player.setPlayWhenReady(true);
    }
  }

  @Override
  public void onActivityResult(
      int requestCode, int resultCode, @Nullable android.content.Intent data) {
    // A result carrying playbackPosition replaces savedPosition, and the player is released and
    // rebuilt. The isPlaying extra is read but not applied.
    super.onActivityResult(requestCode, resultCode, data);

    // 处理返回结果
    if (resultCode == Activity.RESULT_OK && data != null) {
      // 获取播放位置
      long result = data.getLongExtra("playbackPosition", 0);
      data.getBooleanExtra("isPlaying", false);

      // 更新当前状态
      savedPosition = result;

      // 释放并重新初始化播放器，以便从正确的位置开始播放
      if (player != null) {
        player.release();
        player = null;
      }
      initPlayer();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Stores the time this page became visible under the key "PlayerActivity"; onPause passes the
    // same key to recordPageDuration.
    analytics.pageStartTimes.put("PlayerActivity", System.currentTimeMillis());

    // 确保播放器正确恢复，重新绑定PlayerView
    if (player != null && playerView != null) {
      System.out.println("PlayerActivity.onResume: rebinding player view");
      playerView.setPlayer(player);

      // 检查是否需要设置加载状态为隐藏
      if (loadingBar != null) {
        loadingBar.setVisibility(View.GONE);
      }
      // 确保海报隐藏
      if (posterView != null) {
        posterView.setVisibility(View.GONE);
      }
      // This also runs right after onCreate, so playback starts on first show even though
      // initPlayer leaves playWhenReady false, and the poster is hidden at that moment.
      player.setPlayWhenReady(true);
    } else {
      // Reached when onDestroy-style cleanup or a failed initPlayer left no player; a fresh player
      // is built from videoUrl.
      System.out.println("PlayerActivity.onResume: player or playerView is null, reinitializing");
      // 如果播放器或播放视图为空，重新初始化播放器
      initPlayer();
    }
  }

  @Override
  public void onRestart() {
    super.onRestart();
    // 返回时重新绑定播放器到PlayerView
    if (player != null && playerView != null) {
      System.out.println("PlayerActivity.onRestart: rebinding player view");
      playerView.setPlayer(player);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Progress ticks stop while the activity is paused; nothing here restarts them in onResume.
    analytics.recordPageDuration("PlayerActivity");
    // 停止进度更新
    stopProgressUpdates();
    // 暂停播放器
    if (player != null) {
      player.pause();
    }
  }

  @Override
  public void onDestroy() {
    // Both handlers' pending runnables are removed before the player is released, so no tick or
    // hide callback runs against a released or null player.
    super.onDestroy();
    // 移除屏幕常亮标志
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    stopProgressUpdates();
    controlsHandler.removeCallbacks(hideControlsRunnable);
    if (player != null) {
      player.release();
      player = null;
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    if (player != null) {
      // Position and playing state are saved only when a player exists; the video details are
      // always saved, so onCreate can rebuild from them.
      outState.putLong("playbackPosition", player.getCurrentPosition());
      outState.putBoolean("isPlaying", player.isPlaying());
    }
    outState.putString("videoUrl", videoUrl);
    outState.putString("movieTitle", movieTitle);
    outState.putString("category", category);
    outState.putString("posterUrl", posterUrl);
  }

  @Override
  public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      savedPosition = savedInstanceState.getLong("playbackPosition", 0);
      boolean shouldPlay = savedInstanceState.getBoolean("isPlaying", false);

      // The restored position and play state apply only when the player is already READY;
      // otherwise only savedPosition is updated.
      if (player != null && player.getPlaybackState() == Player.STATE_READY) {
        if (savedPosition > 0) {
          player.seekTo(savedPosition);
        }
        player.setPlayWhenReady(shouldPlay);
      }
    }
  }
}
