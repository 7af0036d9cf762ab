// Stand-in for the livedetect liveness SDK (outside SDK that can't be had here): there is no
// camera and no liveness engine, so the "captured" face is the picture the host hands over — an
// image file named by the intent extra "picture_path", or else by the system property
// "livedetect.picture". Started for result, it answers at once with RESULT_OK and a Bundle extra
// "result": "check_pass" true and "pic_result" (the picture's bytes) when a picture was handed
// over; otherwise "check_pass" false with "mRezion" "1" (no face seen), or "-1" (system error:
// FileUtils.init not called, or the picture unreadable).
package com.livedetect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.livedetect.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LiveDetectActivity extends Activity {

    private static final String TAG = "LiveDetectActivity";

    /** 宿主交来的人脸图片路径（intent extra / 系统属性）。 */
    private static final String EXTRA_PICTURE_PATH = "picture_path";
    private static final String PROPERTY_PICTURE = "livedetect.picture";

    private static final String REASON_NO_FACE = "1";
    private static final String REASON_SYSTEM_ERROR = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle result = detect();
        Intent data = new Intent();
        data.putExtra("result", result);
        setResult(RESULT_OK, data);
        finish();
    }

    private Bundle detect() {
        Bundle result = new Bundle();
        if (FileUtils.getStorageDir() == null) {
            Log.w(TAG, "FileUtils.init was not called");
            return failed(result, REASON_SYSTEM_ERROR);
        }
        String path = getIntent().getStringExtra(EXTRA_PICTURE_PATH);
        if (path == null || path.length() == 0) {
            path = System.getProperty(PROPERTY_PICTURE);
        }
        if (path == null || path.length() == 0) {
            Log.i(TAG, "no picture handed over: no face seen");
            return failed(result, REASON_NO_FACE);
        }
        byte[] picture;
        try {
            picture = readFile(new File(path));
        } catch (IOException e) {
            Log.w(TAG, "cannot read picture " + path + ": " + e);
            return failed(result, REASON_SYSTEM_ERROR);
        }
        if (picture.length == 0) {
            return failed(result, REASON_NO_FACE);
        }
        result.putBoolean("check_pass", true);
        result.putByteArray("pic_result", picture);
        return result;
    }

    private static Bundle failed(Bundle result, String reason) {
        result.putBoolean("check_pass", false);
        result.putString("mRezion", reason);
        return result;
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
