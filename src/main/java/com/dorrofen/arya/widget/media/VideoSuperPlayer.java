/*
 * Plays one network video on a SurfaceView with a shared MediaPlayer supplied by the caller, plus
 * an auto-hiding control bar. loadAndPlay resets the player, installs prepared, completion and
 * error listeners and starts asynchronous preparation. onPrepared starts playback, the
 * self-repeating progressTask that feeds the seek bar, and the hide timer. The surface and the
 * player can become ready in either order: loadAndPlay attaches the current holder if there is
 * one, and surfaceCreated attaches later ones. isPrepared gates every control, and close or
 * onDetachedFromWindow must cancel the handler tasks.
 */
package com.dorrofen.arya.widget.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrofen.arya.R;

import java.util.Locale;

/**
 * 培训视频播放控件：用调用方传入的（应用共享的）MediaPlayer 在 SurfaceView 上播放网络视频。
 * 底部控制条有播放/暂停、进度条和时间、全屏切换；点画面显示或隐藏控制条。
 * 播完回调 onPlayFinish，点全屏回调 onSwitchPageType，close() 时回调 onCloseVideo。
 * MediaPlayer 由调用方释放（close 只停止并复位）。
 */
public class VideoSuperPlayer extends FrameLayout {

    /** 播放过程的回调 */
    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();
    }

    /**
     * Progress refresh period, in milliseconds.
     */
    private static final int PROGRESS_INTERVAL = 500;
    /**
     * Delay in milliseconds before the control bar hides during playback.
     */
    private static final int HIDE_CONTROLLER_DELAY = 3000;

    private final SurfaceView surfaceView;
    private final ProgressBar loadingView;
    private final TextView messageView;
    private final View controllerView;
    private final TextView playView;
    private final TextView timeView;
    private final TextView totalTimeView;
    private final SeekBar seekBar;
    private final TextView switchView;

    private MediaPlayer mediaPlayer;
    private VideoPlayCallbackImpl callback;
    private SurfaceHolder surfaceHolder;
    /**
     * True only between onPrepared and the next load, error or close. While it is false, the
     * controls and the progress loop do nothing.
     */
    private boolean isPrepared = false;
    private boolean isFullScreen = false;
    /**
     * Set while the user drags the seek bar, so the progress loop does not move the thumb under
     * the finger.
     */
    private boolean isTrackingSeek = false;

    /**
     * The handler uses the main looper, so both tasks run on the UI thread and can update views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself until removeCallbacks cancels it, refreshing every 500 ms.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };
    private final Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            // The bar hides only during playback, so a paused or finished video keeps its controls
            // visible.
            if (mediaPlayer != null && isPrepared && isPlayingSafe()) {
                controllerView.setVisibility(View.GONE);
            }
        }
    };

    public VideoSuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's children are added directly under this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.views_video_super_player, this, true);
        setBackgroundColor(0xFF000000);
        surfaceView = (SurfaceView) findViewById(R.id.views_video_surface);
        loadingView = (ProgressBar) findViewById(R.id.views_video_loading);
        messageView = (TextView) findViewById(R.id.views_video_message);
        controllerView = findViewById(R.id.views_video_controller);
        playView = (TextView) findViewById(R.id.views_video_play);
        timeView = (TextView) findViewById(R.id.views_video_time);
        totalTimeView = (TextView) findViewById(R.id.views_video_total_time);
        seekBar = (SeekBar) findViewById(R.id.views_video_seekbar);
        switchView = (TextView) findViewById(R.id.views_video_switch);

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The holder is kept so a later loadAndPlay can attach it.
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    try {
                        // Attaches the display when the surface appears after loadAndPlay has
                        // already run.
                        mediaPlayer.setDisplay(holder);
                    } catch (Exception e) {
                        // 播放器已释放
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                surfaceHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Dropping the holder stops loadAndPlay from setting a destroyed surface.
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    try {
                        // Detaches the surface so the player no longer renders into one that is
                        // gone.
                        mediaPlayer.setDisplay(null);
                    } catch (Exception e) {
                        // 播放器已释放
                    }
                }
            }
        });

        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null || !isPrepared) {
                    return;
                }
                if (isPlayingSafe()) {
                    pausePlay();
                } else {
                    mediaPlayer.start();
                    // Removing before posting keeps exactly one progress loop, even if one was
                    // already scheduled.
                    handler.removeCallbacks(progressTask);
                    handler.post(progressTask);
                    playView.setText("暂停");
                    scheduleHideController();
                }
            }
        });
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSwitchPageType();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only the time label follows the drag. The actual seek waits until the finger
                    // lifts.
                    timeView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                isTrackingSeek = true;
                // The bar stays visible for the whole drag.
                handler.removeCallbacks(hideControllerTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                isTrackingSeek = false;
                if (mediaPlayer != null && isPrepared) {
                    // Seek bar progress is in milliseconds because its max was set to the duration
                    // in milliseconds.
                    mediaPlayer.seekTo(bar.getProgress());
                }
                scheduleHideController();
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before preparation are ignored, so an empty control bar never appears.
                if (!isPrepared) {
                    return;
                }
                if (controllerView.getVisibility() == View.VISIBLE) {
                    controllerView.setVisibility(View.GONE);
                } else {
                    controllerView.setVisibility(View.VISIBLE);
                    scheduleHideController();
                }
            }
        });
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        this.callback = callback;
    }

    /**
     * 用 mediaPlayer 播放 url，准备好后从 seekTime 毫秒处开始；isFull 表示当前是全屏页面
     */
    public void loadAndPlay(MediaPlayer mediaPlayer, String url, int seekTime, boolean isFull) {
        this.mediaPlayer = mediaPlayer;
        this.isFullScreen = isFull;
        // The label only reflects the page type; the switch itself is left to the callback.
        switchView.setText(isFullScreen ? "退出全屏" : "全屏");
        isPrepared = false;
        messageView.setVisibility(View.GONE);
        controllerView.setVisibility(View.GONE);
        // A null player or a null or empty URL shows an error message and leaves isPrepared false.
        if (mediaPlayer == null || url == null || url.length() == 0) {
            showMessage("视频地址无效");
            return;
        }
        // Negative start positions become 0, which means no seek at all.
        final int seek = Math.max(seekTime, 0);
        loadingView.setVisibility(View.VISIBLE);
        try {
            // reset returns the shared player to idle, so setDataSource is allowed whatever state
            // it was left in.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPrepared = true;
                    loadingView.setVisibility(View.GONE);
                    int duration = mp.getDuration();
                    // getDuration can return -1 when the duration is unknown. The max then becomes
                    // 0 and the total time shows 00:00.
                    seekBar.setMax(Math.max(duration, 0));
                    totalTimeView.setText(formatTime(duration));
                    if (seek > 0) {
                        // The seek happens before start, so playback begins at the saved position.
                        mp.seekTo(seek);
                    }
                    mp.start();
                    playView.setText("暂停");
                    controllerView.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(progressTask);
                    handler.post(progressTask);
                    scheduleHideController();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.removeCallbacks(progressTask);
                    handler.removeCallbacks(hideControllerTask);
                    playView.setText("播放");
                    controllerView.setVisibility(View.VISIBLE);
                    // The bar is forced to full length because the last progress tick may have
                    // fired before the end.
                    seekBar.setProgress(seekBar.getMax());
                    timeView.setText(formatTime(seekBar.getMax()));
                    if (callback != null) {
                        callback.onPlayFinish();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    isPrepared = false;
                    handler.removeCallbacks(progressTask);
                    showMessage("视频播放失败");
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mediaPlayer.setDataSource(url);
            // If there is no surface yet, preparation still proceeds and surfaceCreated attaches
            // the picture later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            // prepareAsync returns at once. onPrepared or onError fires later, when the stream is
            // ready or fails.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Bad URLs or a wrong player state throw here, and the error message replaces the
            // spinner.
            isPrepared = false;
            showMessage("视频加载失败");
        }
    }

    /**
     * 暂停（页面进入后台时）
     */
    public void pausePlay() {
        if (mediaPlayer != null && isPrepared && isPlayingSafe()) {
            mediaPlayer.pause();
        }
        playView.setText("播放");
        // Controls stay visible while paused, and the pending hide is cancelled so they do not
        // vanish.
        controllerView.setVisibility(isPrepared ? View.VISIBLE : View.GONE);
        handler.removeCallbacks(hideControllerTask);
    }

    /**
     * 停止播放并复位控件（页面销毁时）；播放器本身由调用方释放
     */
    public void close() {
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(hideControllerTask);
        if (mediaPlayer != null) {
            try {
                // stop is only called during playback. reset then returns the player to idle from
                // whatever state it is in.
                if (isPrepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.setDisplay(null);
                mediaPlayer.reset();
            } catch (Exception e) {
                // 播放器已释放
            }
        }
        // Clearing the reference makes later surface callbacks and progress ticks do nothing.
        mediaPlayer = null;
        isPrepared = false;
        loadingView.setVisibility(View.GONE);
        controllerView.setVisibility(View.GONE);
        if (callback != null) {
            // The callback fires after the view has been reset, even when no player was ever set.
            callback.onCloseVideo();
        }
    }

    private boolean isPlayingSafe() {
        try {
            // isPlaying throws IllegalStateException once the player is released, and that case
            // counts as not playing.
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    private void showMessage(String msg) {
        loadingView.setVisibility(View.GONE);
        messageView.setText(msg);
        messageView.setVisibility(View.VISIBLE);
    }

    private void scheduleHideController() {
        // Restarts the 3-second countdown instead of adding a second one.
        handler.removeCallbacks(hideControllerTask);
        handler.postDelayed(hideControllerTask, HIDE_CONTROLLER_DELAY);
    }

    private void updateProgress() {
        // Skipped during a drag, before preparation, and after close.
        if (mediaPlayer == null || !isPrepared || isTrackingSeek) {
            return;
        }
        try {
            int position = mediaPlayer.getCurrentPosition();
            seekBar.setProgress(position);
            timeView.setText(formatTime(position));
        } catch (Exception e) {
            // 播放器已释放
        }
    }

    private static String formatTime(int ms) {
        // Example: 125000 ms is 125 s, which gives "02:05". Minutes are not folded into hours, so
        // 3700 s shows "61:40".
        int totalSeconds = Math.max(ms, 0) / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The handler uses the main looper, so pending tasks would otherwise keep running and
        // touching this view after it leaves the window.
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(hideControllerTask);
        super.onDetachedFromWindow();
    }
}
