// Stand-in for the livedetect liveness SDK (outside SDK that can't be had here): prepares the
// SDK's storage folder (<app files>/livedetect). LiveDetectActivity refuses to run (system error)
// until init has been called, as the SDK needs its storage.
package com.livedetect.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class FileUtils {

    private static final String TAG = "livedetect.FileUtils";

    private static volatile File storageDir;

    private FileUtils() {
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "livedetect");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return;
        }
        storageDir = dir;
    }

    /** 存储目录；未 init 或创建失败时为 null。 */
    public static File getStorageDir() {
        return storageDir;
    }
}
