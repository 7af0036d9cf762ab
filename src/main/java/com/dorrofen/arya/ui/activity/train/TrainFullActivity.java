/*
 * Plays the MediaPlayer held by the application in full-screen landscape; another screen has
 * already loaded the video. The player is attached to this screen's SurfaceView once the surface
 * exists and detached when the surface is destroyed. onPause pauses it so the other screen takes
 * back control. Every call into the player catches IllegalStateException, because the player may
 * have no video loaded or may already be released.
 */
package com.dorrofen.arya.ui.activity.train;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;

/**
 * 全屏播放：横屏显示应用共享的 MediaPlayer（详情页已经加载好的视频），不带参数。
 * 进入时接着播放，点击画面暂停/继续，“退出全屏”或返回键回到详情页；离开时暂停，由详情页的播放器继续控制。
 */
public class TrainFullActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private ImageView playView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Landscape either way round, following the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_train_full);

        surfaceView = (SurfaceView) findViewById(R.id.trainfull_surface);
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnClickListener(this);
        playView = (ImageView) findViewById(R.id.trainfull_play);
        playView.setOnClickListener(this);
        findViewById(R.id.trainfull_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the video or on the play icon toggles play and pause. The exit button only
        // finishes the screen, and onPause then pauses playback.
        if (id == R.id.trainfull_exit) {
            finish();
        } else if (id == R.id.trainfull_surface || id == R.id.trainfull_play) {
            MediaPlayer player = BumuArayApplication.getMediaPlayer();
            try {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            } catch (IllegalStateException e) {
                // 播放器还没有加载视频
            }
            // This runs even after an exception, so the icon always matches the player's real
            // state.
            updatePlayView();
        }
    }

    private void updatePlayView() {
        boolean playing = false;
        try {
            playing = BumuArayApplication.getMediaPlayer().isPlaying();
        } catch (IllegalStateException e) {
            playing = false;
        }
        // The play icon shows exactly when the video is not playing, for example right after a tap
        // has paused it.
        playView.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Video can only be drawn once the surface exists, so the display is attached and playback
        // started here rather than in onCreate.
        MediaPlayer player = BumuArayApplication.getMediaPlayer();
        try {
            player.setDisplay(holder);
            // 详情页进入后台时会暂停，这里接着播放
            player.start();
        } catch (IllegalStateException e) {
            // 播放器还没有加载视频，只显示播放按钮
        }
        updatePlayView();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // Detaches the surface that is going away, so the shared player no longer renders to
            // it.
            BumuArayApplication.getMediaPlayer().setDisplay(null);
        } catch (IllegalStateException e) {
            // 播放器已释放
        }
    }

    @Override
    protected void onPause() {
        try {
            MediaPlayer player = BumuArayApplication.getMediaPlayer();
            if (player.isPlaying()) {
                player.pause();
            }
        } catch (IllegalStateException e) {
            // 播放器状态异常时无需暂停
        }
        super.onPause();
    }
}
