/*
 * Holds process-wide singletons in static fields: the application Context, a lazily opened
 * greenDAO session and one shared MediaPlayer. onCreate sets the Context first, clears any cached
 * database objects and player, then configures the image loader. The static getters create their
 * objects on first use and synchronize on the class, so callers on any thread share the same
 * instances. Code that reads getAppContext during class initialization, such as the server address
 * constants in BaseApi, must not load before onCreate has run.
 */
package com.dorrofen.arya;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.dorrofen.arya.database.DaoMaster;
import com.dorrofen.arya.database.DaoSession;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 应用入口：保存全局 Context、greenDAO 会话和共享的 MediaPlayer，并初始化图片加载器。
 */
public class BumuArayApplication extends Application {

    /** 数据库文件名 */
    private static final String DB_NAME = "bumu_aray_db";

    /**
     * Null until onCreate runs, so a static initializer elsewhere that calls getAppContext earlier
     * gets null.
     */
    private static Context sAppContext;
    private static DaoMaster sDaoMaster;
    private static DaoSession sDaoSession;
    /**
     * Guarded by the class lock; created only by getMediaPlayer and cleared only by
     * setMediaPlayerNull.
     */
    private static MediaPlayer sMediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        // 很多单例在静态初始化时就会读取，必须最先设置
        sAppContext = getApplicationContext();
        // 新的进程（或测试里新建的 Application）重新打开数据库
        synchronized (BumuArayApplication.class) {
            // Cleared under the same class lock that getDaoSession holds, so the next
            // getDaoSession call opens the database again.
            sDaoSession = null;
            sDaoMaster = null;
        }
        // Releases a player left over from an earlier Application instance before anything can ask
        // for a new one.
        setMediaPlayerNull();
        initImageLoader(this);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * 取得数据库会话；第一次调用时打开（必要时建表）数据库。
     */
    public static synchronized DaoSession getDaoSession(Context context) {
        if (sDaoSession == null) {
            if (sDaoMaster == null) {
                // The context argument matters only on this first open, and its application
                // context is used so the static helper holds no Activity. greenDAO's DevOpenHelper
                // drops and recreates all tables when the schema version rises.
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
                sDaoMaster = new DaoMaster(helper.getWritableDatabase());
            }
            sDaoSession = sDaoMaster.newSession();
        }
        return sDaoSession;
    }

    /**
     * 共享的视频播放器，用完后调用 {@link #setMediaPlayerNull()} 释放。
     */
    public static synchronized MediaPlayer getMediaPlayer() {
        if (sMediaPlayer == null) {
            sMediaPlayer = new MediaPlayer();
        }
        return sMediaPlayer;
    }

    public static synchronized void setMediaPlayerNull() {
        if (sMediaPlayer != null) {
            try {
                sMediaPlayer.release();
            } catch (Exception e) {
                // 已被播放控件释放过
            }
            // Cleared even when release threw, so the next getMediaPlayer always builds a fresh
            // player.
            sMediaPlayer = null;
        }
    }

    /**
     * Universal-Image-Loader 全局配置：内存+磁盘缓存，加载中/失败显示应用图标。
     */
    private static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The disk cache holds 50 * 1024 * 1024 = 52,428,800 bytes, and file names are MD5 hashes
        // of the image URI. LIFO loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        // ImageLoader is a process-wide singleton that ignores init once it is initialized, so an
        // existing instance is destroyed first to make this configuration apply.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(config);
    }
}
