// Stand-in for the Umeng update SDK (outside SDK that can't be had here): there is no update
// server, so every check answers "no update" (status 1) to the update listener, on the main
// thread. The update dialog is shown only for an answer that has an update, which never comes
// here; it reports its buttons to the dialog listener (5 update now, 6 not now).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    /** 状态码：有更新 / 无更新 / 非 Wi-Fi / 超时。 */
    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;

    /** 对话框按钮：立即更新 / 以后再说（关闭）。 */
    private static final int BUTTON_UPDATE = 5;
    private static final int BUTTON_NOT_NOW = 6;

    /** 距上一次检查不足这个间隔时，update() 不再检查（forceUpdate 不受限）。 */
    private static final long CHECK_INTERVAL_MS = 60 * 1000L;

    private static volatile UmengUpdateListener updateListener;
    private static volatile UmengDialogButtonListener dialogListener;
    private static long lastCheckTime = 0;


    private UmengUpdateAgent() {
    }

    /** 恢复默认设置：去掉之前设置的监听。 */
    public static void setDefault() {
        updateListener = null;
        dialogListener = null;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    /** 自动检查：离上一次检查太近时跳过。 */
    public static void update(Context context) {
        long now = System.currentTimeMillis();
        synchronized (UmengUpdateAgent.class) {
            if (lastCheckTime != 0 && now - lastCheckTime < CHECK_INTERVAL_MS) {
                Log.i(TAG, "update check skipped: checked " + (now - lastCheckTime) + " ms ago");
                return;
            }
        }
        check(context);
    }

    /** 手动检查：总是检查。 */
    public static void forceUpdate(Context context) {
        check(context);
    }

    /** 有新版本时显示的更新提示框。 */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        if (context == null || response == null || !response.hasUpdate) {
            return;
        }
        final UmengDialogButtonListener listener = dialogListener;
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + (response.version == null ? "" : response.version))
                .setMessage(response.updateLog == null ? "" : response.updateLog)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing 立即更新 only reports 5 to the dialog listener, and no download
                        // starts here, unlike the Umeng agent, which fetches the new version's
                        // package when that button is pressed.
                        if (listener != null) {
                            listener.onClick(BUTTON_UPDATE);
                        }
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(BUTTON_NOT_NOW);
                        }
                    }
                })
                .show();
    }

    private static void check(final Context context) {
        synchronized (UmengUpdateAgent.class) {
            lastCheckTime = System.currentTimeMillis();
        }
        // 没有更新服务器：答案总是“没有新版本”。
        final UpdateResponse response = new UpdateResponse(false, null, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener listener = updateListener;
                Log.i(TAG, "update check answered: " + (response.hasUpdate ? "update" : "no update"));
                if (listener != null) {
                    listener.onUpdateReturned(response.hasUpdate ? STATUS_YES : STATUS_NO, response);
                } else if (response.hasUpdate) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }
}
