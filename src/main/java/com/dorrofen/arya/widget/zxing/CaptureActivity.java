/*
 * Reads a code from a still image and routes the result. The image arrives as a file path extra at
 * launch, a camera capture through PhotoPickHelperUtil, or a gallery pick; every path goes through
 * decodeBitmap, which previews the image, runs zxing through decode, and on failure shows a
 * message both in the screen text and as a toast. handleResult then either returns the text to the
 * caller or, for numeric text, opens EnterpriseActivity and closes this screen.
 */
package com.dorrofen.arya.widget.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.ui.activity.entry.process.EnterpriseActivity;
import com.dorrofen.arya.util.BitmapUtils;
import com.dorrofen.arya.util.PhotoPickHelperUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：用 zxing 识别一张图片里的二维码（条码也可）。
 * 图片来源：启动时的 extra {@link #EXTRA_IMAGE_PATH}（图片文件路径，给出即自动识别），或界面上的"拍照"/"从相册选择"。
 * <ul>
 * <li>source_type_intent 为 "2"（体检查询）：识别结果放在 scan_result_intent 里 RESULT_OK 返回；</li>
 * <li>不带来源（首页扫码入职）：结果当作企业入职口令，打开企业入职页（employe_checkincode_intent）。</li>
 * </ul>
 * scan_advise_txt_inent 为界面上的提示文字。
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

    /** 要识别的图片文件路径 */
    public static final String EXTRA_IMAGE_PATH = "scan_image_path_intent";
    /** 识别结果（返回给 startActivityForResult 的调用方） */
    public static final String EXTRA_SCAN_RESULT = "scan_result_intent";
    /** 来源 "2"：返回结果，不做入职跳转 */
    private static final String SOURCE_TYPE_RESULT = "2";

    /**
     * Request codes that onActivityResult uses to tell the camera and the gallery apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;
    /** 识别用的图片短边不小于此值即可 */
    private static final int DECODE_SIZE = 800;

    private Activity mActivity;
    private TitleBar mTitleBar;
    private ImageView previewView;
    private TextView adviseView;
    private TextView msgView;

    /**
     * Null when no source is passed; any value but "2" takes the enrolment path.
     */
    private String mSourceType;
    /**
     * Remembers the file of the last capture, which onActivityResult reads back.
     */
    private PhotoPickHelperUtil mPhotoPick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mActivity = this;
        mPhotoPick = new PhotoPickHelperUtil(this);
        initView();

        Intent intent = getIntent();
        // Runs after initView because the extras write into adviseView and may decode at once,
        // which needs previewView and msgView.
        if (intent != null) {
            mSourceType = intent.getStringExtra("source_type_intent");
            String advise = intent.getStringExtra("scan_advise_txt_inent");
            if (!StringUtil.isEmpty(advise)) {
                adviseView.setText(advise);
            }
            String path = intent.getStringExtra(EXTRA_IMAGE_PATH);
            if (!StringUtil.isEmpty(path)) {
                // A path extra skips the buttons, so this activity can finish during onCreate.
                decodeFile(path);
            }
        }
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.capture_title);
        mTitleBar.setTitle("扫一扫");
        mTitleBar.setLeftClickFinish(this);
        previewView = (ImageView) findViewById(R.id.capture_preview_img);
        adviseView = (TextView) findViewById(R.id.capture_advise_txt);
        msgView = (TextView) findViewById(R.id.capture_msg_txt);
        findViewById(R.id.capture_take_photo).setOnClickListener(this);
        findViewById(R.id.capture_pick_photo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.capture_take_photo) {
            try {
                // Any failure to start the capture, such as no camera app, shows a toast instead.
                mPhotoPick.getPicFromCapture(REQUEST_TAKE_PHOTO);
            } catch (Exception e) {
                UIUtil.showToast(mActivity, "无法打开相机");
            }
        } else if (id == R.id.capture_pick_photo) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            } catch (Exception e) {
                UIUtil.showToast(mActivity, "无法打开相册");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the screen as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (mPhotoPick.getPhotoFile() != null) {
                decodeFile(mPhotoPick.getPhotoFile().getAbsolutePath());
            }
        } else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // A real file path is preferred so the scaled decode in BitmapUtils is used; otherwise
            // the Uri is read as a stream.
            String path = BitmapUtils.getAbsoluteImagePath(uri, mActivity);
            if (!StringUtil.isEmpty(path)) {
                decodeFile(path);
            } else {
                decodeBitmap(loadBitmap(uri));
            }
        }
    }

    private void decodeFile(String path) {
        decodeBitmap(BitmapUtils.decodeBitmap(path, DECODE_SIZE));
    }

    /**
     * 相册给的 content Uri 没有文件路径时直接读流（按 2 的幂缩小到短边不小于 DECODE_SIZE）。
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // For 4000x3000, the short side 3000/2 = 1500 >= 800 gives sample 2, then 3000/4 = 750
            // stops the loop, so the result is 2000x1500; if the bounds can't be read the sample
            // stays 1.
            while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= DECODE_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure gives null, which decodeBitmap reports as an unreadable image.
            return null;
        }
    }

    private void decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            showFail("图片读取失败，请换一张图片");
            return;
        }
        // The preview is shown even when decoding fails, so the user sees which image was tried.
        previewView.setImageBitmap(bitmap);
        String text = decode(bitmap);
        if (StringUtil.isEmpty(text)) {
            showFail("未识别到二维码，请换一张清晰的图片");
            return;
        }
        handleResult(text);
    }

    private void showFail(String msg) {
        msgView.setText(msg);
        msgView.setVisibility(View.VISIBLE);
        UIUtil.showToast(mActivity, msg);
    }

    /**
     * 先用 HybridBinarizer，认不出再用 GlobalHistogramBinarizer；都认不出返回 null。
     */
    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, e.g. 2000x1500 needs 3,000,000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER spends more time searching, and CHARACTER_SET tells zxing how to read byte
        // content.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);

        // Both share one luminance source; the hybrid binarizer is tried first and the global
        // histogram one is the fallback.
        BinaryBitmap[] candidates = new BinaryBitmap[]{
                new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source))};
        for (BinaryBitmap binaryBitmap : candidates) {
            try {
                // decodeWithState keeps the hints set above, whereas a plain decode call would
                // reset them.
                Result result = reader.decodeWithState(binaryBitmap);
                if (result != null && result.getText() != null) {
                    return result.getText();
                }
            } catch (ReaderException e) {
                // 换下一种二值化再试
            } finally {
                // Clears the reader's state after each attempt, whether it succeeded or failed.
                reader.reset();
            }
        }
        return null;
    }

    private void handleResult(String text) {
        // Putting the constant first means a null mSourceType just compares false and takes the
        // enrolment path.
        if (SOURCE_TYPE_RESULT.equals(mSourceType)) {
            Intent data = new Intent();
            data.putExtra(EXTRA_SCAN_RESULT, text);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // 扫码入职：二维码内容是企业入职口令（数字），与"输入企业代码"同一种代码
        String code = text.trim();
        // The text is trimmed before the numeric check, e.g. " 123 " becomes "123"; anything
        // StringUtil.isNum rejects keeps the scanner open with an error.
        if (!StringUtil.isEmpty(code) && StringUtil.isNum(code)) {
            Intent intent = new Intent(mActivity, EnterpriseActivity.class);
            intent.putExtra("employe_checkincode_intent", code);
            startActivity(intent);
            // Finishing here means Back from the enrolment page does not return to the scanner.
            finish();
        } else {
            showFail("不是有效的入职二维码");
        }
    }
}
