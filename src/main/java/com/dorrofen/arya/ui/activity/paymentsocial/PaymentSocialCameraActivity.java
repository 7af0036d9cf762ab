/*
 * Presents a supplied image file as the camera view for one side of an ID card and returns a
 * compressed copy of it. onCreate fixes the side from the Intent, then resolves the image path,
 * shows a scaled preview and wires up the buttons. takePicture writes the copy on a background
 * thread and posts back through mhandler to finish with the file name. Every other way out (title
 * bar, cancel button or back key) finishes with RESULT_CANCELED.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.util.BitmapUtils;
import com.dorrofen.arya.util.FileUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

import java.io.File;
import java.util.UUID;

/**
 * 社保模块-拍摄身份证
 * 由 PaymentSocialCardActivity / PaymentSocialUserCreateActivity 以 startActivityForResult 打开，
 * extra "source_type" 为 "front"（正面）或 "contrary"（背面）。
 * 相机是宿主交来的画面：extra "picture_path" 指定的图片文件，没有时取系统属性
 * "paymentsocial.camera.picture.front" / "paymentsocial.camera.picture.contrary"，再没有时取
 * "paymentsocial.camera.picture"。按"拍照"后把这张图压缩(600KB)存到外部缓存目录
 * &lt;uuid&gt;_front.jpg / &lt;uuid&gt;_back.jpg，以 RESULT_OK 返回，extra "pic_file_name" 为文件名（不含目录）。
 */
public class PaymentSocialCameraActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_PICTURE_PATH = "picture_path";
    public static final String PROPERTY_PICTURE = "paymentsocial.camera.picture";

    /**
     * Created along with the activity on the main thread, so runnables posted from the worker
     * thread run there and may touch views.
     */
    private Handler mhandler = new Handler();

    private TitleBar titleBar;
    private ImageView previewView;
    private TextView hintView;
    private TextView takeButView;
    private TextView cancelButView;

    /**
     * Defaults to front; only the exact extra value "contrary" switches to the back side.
     */
    private String sourceType = "front";
    /** 相机当前的画面（图片文件路径），没有画面时为 null */
    private String picturePath;
    /**
     * Set while a save is in progress, so extra taps on the take button are ignored until the
     * result is posted back.
     */
    private boolean isTaking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_social_camera);

        Intent intent = getIntent();
        if (intent != null && "contrary".equals(intent.getStringExtra("source_type"))) {
            sourceType = "contrary";
        }
        // Must come after sourceType is set, because findPicture builds the per-side property name
        // from it.
        picturePath = findPicture(intent);

        titleBar = (TitleBar) findViewById(R.id.paymentsocialcamera_title);
        titleBar.setTitle("front".equals(sourceType) ? "拍摄身份证正面" : "拍摄身份证背面");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        previewView = (ImageView) findViewById(R.id.paymentsocialcamera_preview);
        hintView = (TextView) findViewById(R.id.paymentsocialcamera_hint);
        hintView.setText("front".equals(sourceType) ? "请将身份证人像面放入框内，保持清晰无反光" : "请将身份证国徽面放入框内，保持清晰无反光");
        takeButView = (TextView) findViewById(R.id.paymentsocialcamera_take_but);
        takeButView.setOnClickListener(this);
        cancelButView = (TextView) findViewById(R.id.paymentsocialcamera_cancel_but);
        cancelButView.setOnClickListener(this);

        showPreview();
    }

    /**
     * 找宿主交来的画面：intent extra，再按拍摄面取系统属性，最后取通用系统属性；文件不存在视为没有画面。
     */
    private String findPicture(Intent intent) {
        String path = intent == null ? null : intent.getStringExtra(EXTRA_PICTURE_PATH);
        if (StringUtil.isEmpty(path)) {
            path = System.getProperty(PROPERTY_PICTURE + "." + sourceType);
        }
        if (StringUtil.isEmpty(path)) {
            path = System.getProperty(PROPERTY_PICTURE);
        }
        // A path that does not name an existing regular file is treated the same as no path,
        // leaving picturePath null.
        if (StringUtil.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return path;
    }

    private void showPreview() {
        Bitmap bitmap = picturePath == null ? null : BitmapUtils.decodeBitmap(picturePath,
                Math.max(1, getResources().getDisplayMetrics().widthPixels / 2));
        if (bitmap != null) {
            previewView.setImageBitmap(bitmap);
        } else {
            previewView.setImageDrawable(null);
            // Overwrites the side-specific hint set in onCreate, so the user sees why no preview
            // appears.
            hintView.setText("未检测到相机画面");
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.paymentsocialcamera_take_but) {
            takePicture();
        } else if (viewId == R.id.paymentsocialcamera_cancel_but) {
            cancel();
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 拍照：在工作线程把当前画面压缩写入外部缓存目录，成功后带文件名返回调用方。
     */
    private void takePicture() {
        if (isTaking) {
            return;
        }
        if (picturePath == null) {
            UIUtil.showToast(this, "相机不可用，请从相册选择照片");
            return;
        }
        isTaking = true;
        UIUtil.showWaitDialog(this, "正在保存照片...");
        final String src = picturePath;
        // A random UUID gives each shot a fresh file name; only the suffix depends on the side.
        final String fileName = UUID.randomUUID().toString() + ("front".equals(sourceType) ? "_front.jpg" : "_back.jpg");
        final String destPath = FileUtil.getExternalCachePath(this) + File.separator + fileName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapUtils.compressBitmap(src, destPath, 600);
                // Success is judged by the output file having a non-zero length. File.length is 0
                // for a missing file, so a write that produced nothing counts as a failure.
                final boolean saved = new File(destPath).length() > 0;
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UIUtil.dismissDlg();
                        // isTaking is cleared on both paths, so the user can retry after a
                        // failure.
                        isTaking = false;
                        if (!saved) {
                            UIUtil.showToast(PaymentSocialCameraActivity.this, "拍照失败，请重试");
                            return;
                        }
                        Intent data = new Intent();
                        // Only the bare file name is returned; the caller has to resolve it
                        // against the same external cache directory.
                        data.putExtra("pic_file_name", fileName);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        }).start();
    }
}
