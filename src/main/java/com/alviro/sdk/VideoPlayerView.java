/*
 * Shows a VideoView inside a FrameLayout, with a centred spinner while loading or buffering, and
 * relays player events to registered listeners. After start, a Handler repeatedly runs this view,
 * which reports position and duration through onProgress about once per second while the video
 * plays. The playing flag and lastKnownPosition are kept across surface destruction, so a
 * recreated surface seeks back and resumes polling. The MediaPlayer becomes available only at
 * onPrepared, so setVolume has no effect before then. Completion and errors stop polling and
 * playback, and clear playing.
 */
package com.alviro.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class VideoPlayerView extends FrameLayout implements
    OnCompletionListener, OnErrorListener, OnInfoListener,
    OnPreparedListener, SurfaceHolder.Callback, Runnable {
  public static final int VOLUME_MIN = 0;
  public static final int VOLUME_MAX = 100;

  private static final int VIDEO_BACKGROUND_COLOR = 0xff000000;
  private static final int LOADING_VIEW_BACKGROUND_COLOR = 0xff000000;
  /**
   * Labels used only in log output. Lookups fall back to "UNKNOWN" for codes not listed here.
   */
  private static final SparseArray<String> infosMessages = createInfosMessages();
  private static final SparseArray<String> errorsMessages = createErrorsMessages();

  private VideoView videoView;
  private ProgressBar progressBar;
  private Handler progressHandler;
  /**
   * Holds no player until onPrepared. It is weak so this view does not keep a released player alive.
   */
  private WeakReference<MediaPlayer> mediaPlayer = new WeakReference<MediaPlayer>(null);
  /**
   * Set by start and cleared only by completion or error. pause leaves it true, so a recreated
   * surface still seeks and restarts polling.
   */
  private boolean playing;
  /**
   * Reset by setVideoPath, updated by seekTo and each progress tick, and passed to listeners as
   * the error position.
   */
  private int lastKnownPosition;
  /**
   * Listeners are called in insertion order. Adding the same listener twice makes it receive each
   * event twice.
   */
  private List<Listener> listeners;

  public VideoPlayerView(Context context) {
    super(context);

    setBackgroundColor(VIDEO_BACKGROUND_COLOR);

    // Video
    videoView = new VideoView(context);
    videoView.setOnPreparedListener(this);
    videoView.setOnCompletionListener(this);
    LayoutParams videoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    videoLayoutParams.gravity = Gravity.CENTER;
    addView(videoView, videoLayoutParams);

    // Progress
    progressBar = new ProgressBar(context);
    LayoutParams progressLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    progressLayoutParams.gravity = Gravity.CENTER;
    addView(progressBar, progressLayoutParams);

    progressHandler = new Handler();

    // Listeners
    videoView.setOnCompletionListener(this);
    attachOnInfoListener();
    videoView.setOnErrorListener(this);
    videoView.getHolder().addCallback(this);

    listeners = new ArrayList<Listener>();
  }

  /**
   * VideoView.setOnInfoListener exists only from API 17. On older devices, buffering info never
   * arrives, so the spinner is driven only by setLoadingViewVisibility.
   */
  @TargetApi(VERSION_CODES.JELLY_BEAN_MR1)
  private void attachOnInfoListener() {
    if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
      videoView.setOnInfoListener(this);
    }  
  }

  /**
   * Shows the spinner until onPrepared hides it. Listeners are notified after loading has begun.
   */
  public void setVideoPath(String path) {
    lastKnownPosition = 0;
    videoView.setVideoPath(path);
    setLoadingViewVisibility(true);
    for (Listener listener : listeners) {
      listener.onSetVideoPath(this, path);
    }
  }

  /**
   * The sequence is start playback, begin polling, then notify listeners, so an onStart listener
   * sees playback already requested.
   */
  public void start() {
    playing = true;
    videoView.start();
    startProgressHandler();
    for (Listener listener : listeners) {
      listener.onStart(this);
    }
  }

  public boolean isPlaying() {
    return videoView.isPlaying();
  }

  public boolean canPause() {
    return videoView.canPause();
  }

  public void pause() {
    stopProgressHandler();
    videoView.pause();
    for (Listener listener : listeners) {
      listener.onPause(this);
    }
  }

  /**
   * Listeners are told before the seek happens. The position is stored right away, so a surface
   * recreated before the next tick returns here.
   */
  public void seekTo(int progress) {
    for (Listener listener : listeners) {
      listener.onSeekTo(this, progress);
    }
    videoView.seekTo(progress);
    lastKnownPosition = progress;
  }

  public int getCurrentPosition() {
    return videoView.getCurrentPosition();
  }

  public int getDuration() {
    return videoView.getDuration();
  }

  public int getBufferPercentage() {
    return videoView.getBufferPercentage();
  }

  /**
   * Inputs are clamped to 0..100 before scaling. Listeners receive the clamped integers, not the
   * scaled player volume. Without a prepared player, nothing happens and no listener fires.
   */
  public void setVolume(int left, int right) {
    MediaPlayer mediaPlayer = this.mediaPlayer.get();
    if (mediaPlayer != null) {
      left = Utils.clamp(left, VOLUME_MIN, VOLUME_MAX);
      right = Utils.clamp(right, VOLUME_MIN, VOLUME_MAX);
      mediaPlayer.setVolume(scaleVolume(left), scaleVolume(right));
      for (Listener listener : listeners) {
        listener.onVolumeChanged(left, right);
      }
    }
  }

  /**
   * Maps 0..100 logarithmically onto 0..1 as 1 - ln(100 - v)/ln(100). For example, 0 gives 0, 50
   * gives about 0.15, and 99 and 100 both give 1 because the log term is treated as 0.
   */
  private float scaleVolume(float volume) {
    double volumeScaled = 0.0;
    float volumeLeft = VOLUME_MAX - volume;
    if (volumeLeft > 0) {
      volumeScaled = Math.log(volumeLeft);
    }
    return (float)(1 - volumeScaled / Math.log(VOLUME_MAX));
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    if (Logger.isLoggable(Log.DEBUG)) {
      Logger.d(this, "Prepared.");
    }

    // Stores the player that setVolume needs. Until this point, volume changes are ignored.
    this.mediaPlayer = new WeakReference<MediaPlayer>(mp);

    for (Listener listener : listeners) {
      listener.onPrepared(this);
    }

    setLoadingViewVisibility(false);
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    if (Logger.isLoggable(Log.DEBUG)) {
      Logger.d(this, "Completed.");
    }

    // Playback stops before listeners run, so a listener that reads position or isPlaying sees the
    // stopped player.
    videoView.stopPlayback();
    for (Listener listener : listeners) {
      listener.onCompletion(this);
    }

    stopProgressHandler();
    playing = false;
  }

  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    if (Logger.isLoggable(Log.DEBUG)) {
      Logger.d(this, "Info: "+ infosMessages.get(what, "UNKNOWN")
        +", what: " + what + ", extra: " + extra);
    }

    // Only buffering start and end change the spinner. Every info code is reported as handled.
    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
      progressBar.setVisibility(View.VISIBLE);
    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
      progressBar.setVisibility(View.GONE);
    }

    return true;
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    if (Logger.isLoggable(Log.ERROR)) {
      Logger.e(this, "Error: "+ errorsMessages.get(what, "UNKNOWN")
        +", what: " + what + ", extra: " + extra);
    }

    // Polling stops before playback is torn down, so no tick reports progress from a failed
    // player.
    stopProgressHandler();
    videoView.stopPlayback();
    playing = false;
    for (Listener listener : listeners) {
      listener.onError(this, what, extra, lastKnownPosition);
    }

    // Returning true marks the error as handled, so MediaPlayer does not go on to call
    // onCompletion and no COMPLETE reaches listeners.
    return true;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,
      int height)
  {
    // Ignore
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // After the surface is recreated, playback is moved back to the last polled or requested
    // position, and polling resumes.
    if (playing == true) {
      videoView.seekTo(lastKnownPosition);
      startProgressHandler();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    if (playing == true) {
      stopProgressHandler();
    }
  }

  private void startProgressHandler() {
    // A pending post is removed first, so only one self-repeating chain runs at a time, e.g. when
    // start() is followed by the first surfaceCreated.
    progressHandler.removeCallbacks(this);
    progressHandler.post(this);
  }

  private void stopProgressHandler() {
    progressHandler.removeCallbacks(this);
  }

  @Override
  public void run() {
    if (videoView.isPlaying()) {
      int progress = getCurrentPosition();
      int duration = getDuration();
      lastKnownPosition = progress;
      for (Listener listener : listeners) {
        listener.onProgress(this, progress, duration);
      }
    }
    // Rescheduled even while paused, so polling continues until explicitly stopped. The delay aims
    // half a second past the next whole second: position 2300 gives 1000 - 300 + 500 = 1200 ms,
    // for a tick near 3500.
    progressHandler.postDelayed(this, 1000 - (lastKnownPosition % 1000) + 500);
  }

  public void setLoadingViewVisibility(boolean loading) {
    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    // Black hides the video area while loading. 0 is fully transparent, letting frames show
    // through.
    videoView.setBackgroundColor(loading ? LOADING_VIEW_BACKGROUND_COLOR : 0);
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  public boolean containsListener(Listener listener) {
    return listeners.contains(listener);
  }

  public static interface Listener {
    void onSetVideoPath(VideoPlayerView videoPlayerView, String videoPath);
    void onPrepared(VideoPlayerView videoPlayerView);
    void onStart(VideoPlayerView videoPlayerView);
    void onProgress(VideoPlayerView videoPlayerView, int progress, int total);
    void onPause(VideoPlayerView videoPlayerView);
    void onCompletion(VideoPlayerView videoPlayerView);
    void onError(VideoPlayerView videoPlayerView, int what, int extra, int progress);
    void onSeekTo(VideoPlayerView videoPlayerView, int progress);
    void onVolumeChanged(float left, float right);
  }

  /**
   * The rendering-start constant is added only on API 17 and up. The lint suppression covers
   * constants inlined from newer APIs.
   */
  @SuppressLint("InlinedApi")
  public static SparseArray<String> createInfosMessages() {
    SparseArray<String> map = new SparseArray<String>();
    map.put(MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING, "MEDIA_INFO_BAD_INTERLEAVING");
    map.put(MediaPlayer.MEDIA_INFO_BUFFERING_END, "MEDIA_INFO_BUFFERING_END");
    map.put(MediaPlayer.MEDIA_INFO_BUFFERING_START, "MEDIA_INFO_BUFFERING_START");
    map.put(MediaPlayer.MEDIA_INFO_METADATA_UPDATE, "MEDIA_INFO_METADATA_UPDATE");
    map.put(MediaPlayer.MEDIA_INFO_NOT_SEEKABLE, "MEDIA_INFO_NOT_SEEKABLE");
    map.put(MediaPlayer.MEDIA_INFO_UNKNOWN, "MEDIA_INFO_UNKNOWN");
    map.put(MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
    if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
      map.put(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, "MEDIA_INFO_VIDEO_RENDERING_START");
    }
    return map;
  }

  /**
   * The I/O, malformed, timed-out and unsupported codes are registered only from API 17. On older
   * devices, they are logged as "UNKNOWN".
   */
  @TargetApi(VERSION_CODES.JELLY_BEAN_MR1)
  public static SparseArray<String> createErrorsMessages() {
    SparseArray<String> map = new SparseArray<String>();
    map.put(MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
    map.put(MediaPlayer.MEDIA_ERROR_SERVER_DIED, "MEDIA_ERROR_SERVER_DIED");
    map.put(MediaPlayer.MEDIA_ERROR_UNKNOWN, "MEDIA_ERROR_UNKNOWN");
    if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
      map.put(MediaPlayer.MEDIA_ERROR_IO, "MEDIA_ERROR_IO");
      map.put(MediaPlayer.MEDIA_ERROR_MALFORMED, "MEDIA_ERROR_MALFORMED");
      map.put(MediaPlayer.MEDIA_ERROR_TIMED_OUT, "MEDIA_ERROR_TIMED_OUT");
      map.put(MediaPlayer.MEDIA_ERROR_UNSUPPORTED, "MEDIA_ERROR_UNSUPPORTED");
    }
    return map;
  }
}
