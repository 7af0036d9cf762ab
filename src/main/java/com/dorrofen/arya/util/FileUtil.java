/*
 * Picks one cache directory, external when storage is mounted and the system provides one,
 * internal otherwise. It then either returns that directory's path or empties it. Both public
 * methods go through getCacheDir, so each call uses the directory chosen at that moment.
 */
package com.dorrofen.arya.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存目录工具：拍照、压缩、下载的临时文件都放在应用的外部缓存目录。
 */
public class FileUtil {

    /**
     * 外部缓存目录的绝对路径（不带结尾分隔符）；外部存储不可用时用内部缓存目录。目录不存在时会创建。
     */
    public static String getExternalCachePath(Context context) {
        return getCacheDir(context).getAbsolutePath();
    }

    /**
     * 清空外部缓存目录里的文件（目录本身保留）。
     */
    public static void cleanExternalCache(Context context) {
        File dir = getCacheDir(context);
        // listFiles returns null when the directory cannot be read, which leaves nothing to
        // delete.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    private static File getCacheDir(Context context) {
        File dir = null;
        // getExternalCacheDir can return null even when storage is mounted, and the next check
        // covers that case.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The directory is created here so callers can build file paths under it straight away.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static void deleteRecursively(File file) {
        // Children are removed first because File.delete does not remove a non-empty directory.
        // Failed deletions are ignored.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }
}
