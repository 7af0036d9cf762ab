/*
 * Static UI helpers: toasts that can be requested from any thread, one app-wide progress dialog,
 * and loading or saving images on disk. The wait dialog lives in a single static field, so
 * showWaitDialog always closes the previous dialog before making a new one, and dismissDlg clears
 * the field before dismissing. Both image writers open their file through openOutput, which
 * creates missing parent folders, and release it through close. A failed write is only logged and
 * is never thrown to the caller.
 */
package com.dorrofen.arya.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 界面小工具：Toast、全局等待框、图片文件读写。
 */
public class UIUtil {

    /** 全局唯一的等待框 */
    private static ProgressDialog sWaitDialog;

    /**
     * Bound to the main looper so that a toast requested from a worker thread is still created and
     * shown on the UI thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** 短 Toast；可在任意线程调用 */
    public static void showToast(final Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        // On the main thread the toast is shown at once; any other thread posts it, so the call
        // returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showWaitDialog(Context context) {
        showWaitDialog(context, "加载中...");
    }

    /**
     * 显示等待框（同一时间只有一个，之前的会先关掉）。context 必须是未结束的 Activity。
     */
    public static void showWaitDialog(Context context, String msg) {
        // Runs before the Activity check, so a call with an unusable context still closes the
        // dialog already on screen.
        dismissDlg();
        // An application context or a finishing Activity leaves no dialog at all, and sWaitDialog
        // stays null.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        // The back key may cancel the dialog but a tap outside cannot; after a cancel the field
        // still holds the dialog until the next dismissDlg or showWaitDialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        sWaitDialog = dialog;
        dialog.show();
    }

    /** 关闭等待框 */
    public static void dismissDlg() {
        // The field is cleared before dismissing, so a dismiss that throws never leaves a stale
        // dialog referenced.
        ProgressDialog dialog = sWaitDialog;
        sWaitDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // 所在 Activity 已销毁
            }
        }
    }

    /**
     * 读取本地图片为 Drawable（按屏幕宽度采样）；不带目录的文件名取自外部缓存目录；文件不存在或无法解码时返回 null。
     */
    public static Drawable getBitmapDrawable(Context context, String filePath) {
        // A relative name such as "a.jpg" is joined to FileUtil.getExternalCachePath with a
        // separator; an absolute path is used unchanged.
        filePath = new File(filePath).isAbsolute() ? filePath : FileUtil.getExternalCachePath(context) + File.separator + filePath;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The second argument is half the display width and never below 1: on a 1080 px wide
        // screen it is 540.
        Bitmap bitmap = BitmapUtils.decodeBitmap(filePath, Math.max(1, dm.widthPixels / 2));
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** 把 Bitmap 存为 JPEG 文件 */
    public static void bitMap2File(String path, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            fos = openOutput(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (IOException e) {
            LogUtil.i("UIUtil", "bitMap2File failed: " + e);
        } finally {
            close(fos);
        }
    }

    /** 把已编码的图片数据（如 JPEG 字节）写入文件 */
    public static void bitMap2File(String path, byte[] data) {
        FileOutputStream fos = null;
        try {
            fos = openOutput(path);
            // The bytes are written as they are, without re-encoding, so the file format is
            // whatever data already holds.
            fos.write(data);
            fos.flush();
        } catch (IOException e) {
            LogUtil.i("UIUtil", "bitMap2File failed: " + e);
        } finally {
            close(fos);
        }
    }

    /**
     * Missing parent folders are created first; if they still cannot be made, the FileOutputStream
     * constructor throws the IOException that the callers log.
     */
    private static FileOutputStream openOutput(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    private static void close(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException ignore) {
            }
        }
    }
}
