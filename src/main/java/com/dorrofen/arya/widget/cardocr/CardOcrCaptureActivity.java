/*
 * An activity that collects one side of an identity card. It gets a card bitmap from a path extra,
 * the camera or a gallery pick, and lets the user check or type the printed fields. It then
 * returns an EXIDCardResult and leaves the bitmaps in the public static fields. onCreate reads
 * ShouldFront before initView, because initView uses isFront to choose the title, the hint and
 * which field group is shown. mCardBitmap is set by every image source through showCard, and
 * confirmFun requires it.
 */
package com.dorrofen.arya.widget.cardocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.util.BitmapUtils;
import com.dorrofen.arya.util.IdcardValidator;
import com.dorrofen.arya.util.PhotoPickHelperUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

import exocr.exocrengine.EXIDCardResult;

import java.io.InputStream;

/**
 * 身份证拍摄（exocr 识别界面的替身）：取一张身份证照片（启动 extra {@link #EXTRA_IMAGE_PATH}、拍照或相册），
 * 表单先填入宿主交来的识别结果（extra {@link #EXTRA_OCR_RESULT}），用户核对/填写该面的文字，确定后以 exocr 的方式返回：
 * <ul>
 * <li>extra "exocr.idcard.scanResult"：{@link EXIDCardResult}，type 1 正面（姓名、性别、民族、出生、住址、号码），
 * 2 反面（签发机关、有效期 yyyyMMdd-yyyyMMdd）；</li>
 * <li>静态图：正面整图 {@link #IDCardFrontFullImage}、头像 {@link #IDCardFaceImage}（正面照片区裁出），
 * 反面整图 {@link #IDCardBackFullImage}。</li>
 * </ul>
 * 输入 extra "ShouldFront"（boolean，默认 true）决定拍哪一面。填了 18 位身份证号时自动带出出生日期和性别。
 */
public class CardOcrCaptureActivity extends BaseActivity implements View.OnClickListener {

    /** 身份证照片文件路径（可选，给出即直接使用） */
    public static final String EXTRA_IMAGE_PATH = "card_image_path_intent";
    /** exocr 识别结果 {@link EXIDCardResult}（可选，宿主交来时填入表单，如同引擎识别出的文字） */
    public static final String EXTRA_OCR_RESULT = "card_ocr_result_intent";
    private static final String EXTRA_SHOULD_FRONT = "ShouldFront";
    private static final String EXTRA_RESULT = "exocr.idcard.scanResult";

    /**
     * These are assigned only in confirmFun and keep their value until the next confirm. A front
     * confirm leaves IDCardBackFullImage unchanged, and a back confirm leaves both front images
     * unchanged.
     */
    public static Bitmap IDCardFaceImage;
    public static Bitmap IDCardFrontFullImage;
    public static Bitmap IDCardBackFullImage;

    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;
    /** 整图短边不小于此值即可（按 2 的幂缩小） */
    private static final int IMAGE_SIZE = 600;

    /**
     * 二代身份证正面的头像区域，占卡面宽高的比例（左、上、右、下）。
     */
    private static final float FACE_LEFT = 0.62f;
    private static final float FACE_TOP = 0.12f;
    private static final float FACE_RIGHT = 0.94f;
    private static final float FACE_BOTTOM = 0.82f;

    private Activity mActivity;
    private TitleBar mTitleBar;
    private ImageView cardImageView;
    private TextView imageHintView;
    private View frontLay;
    private View backLay;
    private EditText nameView;
    private RadioButton maleView;
    private RadioButton femaleView;
    private EditText nationView;
    private EditText birthView;
    private EditText addressView;
    private EditText cardnumView;
    private EditText officeView;
    private EditText validdateView;

    /**
     * Stays true when the activity starts without an intent, so the front form is the default.
     */
    private boolean isFront = true;
    private Bitmap mCardBitmap;
    private PhotoPickHelperUtil mPhotoPick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_ocr_capture);
        mActivity = this;
        mPhotoPick = new PhotoPickHelperUtil(this);
        Intent intent = getIntent();
        if (intent != null) {
            isFront = intent.getBooleanExtra(EXTRA_SHOULD_FRONT, true);
        }
        initView();
        // A path extra fills the preview right away. If decoding fails, showCard shows the
        // read-failure toast and the form still opens.
        if (intent != null && !StringUtil.isEmpty(intent.getStringExtra(EXTRA_IMAGE_PATH))) {
            showCard(BitmapUtils.decodeBitmap(intent.getStringExtra(EXTRA_IMAGE_PATH), IMAGE_SIZE));
        }
        EXIDCardResult ocr = intent == null ? null : (EXIDCardResult) intent.getParcelableExtra(EXTRA_OCR_RESULT);
        if (ocr != null) {
            // The number goes in first, so its watcher fills birth date and sex from it. The OCR
            // sex and birth then override them; birth is only overwritten when the OCR value is
            // non-empty, so the date derived from the number survives an empty OCR birth.
            cardnumView.setText(ocr.cardnum);
            nameView.setText(ocr.name);
            maleView.setChecked("男".equals(ocr.sex));
            femaleView.setChecked("女".equals(ocr.sex));
            nationView.setText(ocr.nation);
            if (!StringUtil.isEmpty(ocr.birth)) {
                birthView.setText(ocr.birth);
            }
            addressView.setText(ocr.address);
            officeView.setText(ocr.office);
            validdateView.setText(ocr.validdate);
        }
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.cardocr_title);
        mTitleBar.setTitle(isFront ? "身份证正面" : "身份证反面");
        mTitleBar.setLeftClickFinish(this);

        cardImageView = (ImageView) findViewById(R.id.cardocr_card_img);
        imageHintView = (TextView) findViewById(R.id.cardocr_card_hint);
        imageHintView.setText(isFront ? "请拍摄或选择身份证正面（人像面）照片" : "请拍摄或选择身份证反面（国徽面）照片");
        findViewById(R.id.cardocr_take_photo).setOnClickListener(this);
        findViewById(R.id.cardocr_pick_photo).setOnClickListener(this);
        findViewById(R.id.cardocr_confirm).setOnClickListener(this);

        frontLay = findViewById(R.id.cardocr_front_lay);
        backLay = findViewById(R.id.cardocr_back_lay);
        frontLay.setVisibility(isFront ? View.VISIBLE : View.GONE);
        backLay.setVisibility(isFront ? View.GONE : View.VISIBLE);

        nameView = (EditText) findViewById(R.id.cardocr_name);
        maleView = (RadioButton) findViewById(R.id.cardocr_sex_male);
        femaleView = (RadioButton) findViewById(R.id.cardocr_sex_female);
        nationView = (EditText) findViewById(R.id.cardocr_nation);
        birthView = (EditText) findViewById(R.id.cardocr_birth);
        addressView = (EditText) findViewById(R.id.cardocr_address);
        cardnumView = (EditText) findViewById(R.id.cardocr_cardnum);
        officeView = (EditText) findViewById(R.id.cardocr_office);
        validdateView = (EditText) findViewById(R.id.cardocr_validdate);

        // Runs after every edit, both typed and set by code, so pasted or prefilled numbers update
        // birth and sex immediately.
        cardnumView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fillFromCardNum(s.toString().trim());
            }
        });
    }

    /**
     * 18 位号码：第 7-14 位是出生日期，第 17 位奇数为男、偶数为女。
     */
    private void fillFromCardNum(String cardnum) {
        // Only the first 17 characters must be digits, because the last check character may be a
        // letter.
        if (cardnum.length() != 18 || !StringUtil.isNum(cardnum.substring(0, 17))) {
            return;
        }
        // Example: "110105199001011234" gives birth "1990-01-01", and its 17th character '3' is
        // odd, so male is checked.
        birthView.setText(cardnum.substring(6, 10) + "-" + cardnum.substring(10, 12) + "-" + cardnum.substring(12, 14));
        int sexDigit = cardnum.charAt(16) - '0';
        if (sexDigit % 2 == 1) {
            maleView.setChecked(true);
        } else {
            femaleView.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cardocr_take_photo) {
            try {
                // A failure to start the camera is caught and turned into a toast instead of
                // ending the activity.
                mPhotoPick.getPicFromCapture(REQUEST_TAKE_PHOTO);
            } catch (Exception e) {
                UIUtil.showToast(mActivity, "无法打开相机");
            }
        } else if (id == R.id.cardocr_pick_photo) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            } catch (Exception e) {
                UIUtil.showToast(mActivity, "无法打开相册");
            }
        } else if (id == R.id.cardocr_confirm) {
            confirmFun();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves the current preview and mCardBitmap unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (mPhotoPick.getPhotoFile() != null) {
                showCard(BitmapUtils.decodeBitmap(mPhotoPick.getPhotoFile().getAbsolutePath(), IMAGE_SIZE));
            }
        } else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // Results that resolve to a file path are decoded through BitmapUtils; otherwise the
            // content is read from the stream in loadBitmap.
            String path = BitmapUtils.getAbsoluteImagePath(uri, mActivity);
            if (!StringUtil.isEmpty(path)) {
                showCard(BitmapUtils.decodeBitmap(path, IMAGE_SIZE));
            } else {
                showCard(loadBitmap(uri));
            }
        }
    }

    /**
     * 相册给的 content Uri 没有文件路径时直接读流。
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, and a second stream is opened for the real
            // decode.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Example: a 3000×4000 photo. 3000 / 2 = 1500 ≥ 600 gives sample 2, 3000 / 4 = 750 ≥
            // 600 gives sample 4, and 3000 / 8 = 375 stops the loop. The image decodes at
            // 750×1000, and the short side never drops below 600.
            while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= IMAGE_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any read or decode error yields null, which showCard reports as a failed read.
            return null;
        }
    }

    private void showCard(Bitmap bitmap) {
        // A failed decode keeps the previous card image, if there was one.
        if (bitmap == null) {
            UIUtil.showToast(mActivity, "图片读取失败，请重新拍摄");
            return;
        }
        mCardBitmap = bitmap;
        cardImageView.setImageBitmap(bitmap);
        // The hint is hidden once any image is shown; it is never shown again while the activity
        // lives.
        imageHintView.setVisibility(View.GONE);
    }

    private void confirmFun() {
        if (mCardBitmap == null) {
            // No result is returned until some image has been shown, even if every field is filled
            // in.
            UIUtil.showToast(mActivity, isFront ? "请先拍摄身份证正面" : "请先拍摄身份证反面");
            return;
        }
        EXIDCardResult result = new EXIDCardResult();
        if (isFront) {
            String name = nameView.getText().toString().trim();
            // Uppercasing turns a lowercase x check character into X before validation and before
            // it is returned.
            String cardnum = cardnumView.getText().toString().trim().toUpperCase();
            if (StringUtil.isEmpty(name)) {
                UIUtil.showToast(mActivity, "请填写姓名");
                return;
            }
            if (!maleView.isChecked() && !femaleView.isChecked()) {
                UIUtil.showToast(mActivity, "请选择性别");
                return;
            }
            if (StringUtil.isEmpty(cardnum)) {
                UIUtil.showToast(mActivity, "请填写身份证号");
                return;
            }
            // Nation, birth and address are not checked; only name, sex and a number passing
            // IdcardValidator are required.
            if (!IdcardValidator.isValidatedAllIdcard(cardnum)) {
                UIUtil.showToast(mActivity, "身份证号不正确");
                return;
            }
            result.type = 1;
            result.name = name;
            result.sex = maleView.isChecked() ? "男" : "女";
            result.nation = nationView.getText().toString().trim();
            result.birth = birthView.getText().toString().trim();
            result.address = addressView.getText().toString().trim();
            result.cardnum = cardnum;

            IDCardFrontFullImage = mCardBitmap;
            // The face image is cut from the same decoded bitmap, so its size follows the sampling
            // done at decode time.
            IDCardFaceImage = cropFace(mCardBitmap);
        } else {
            String office = officeView.getText().toString().trim();
            // Formatting runs before the empty check; an empty field stays empty, so the check
            // still catches it.
            String validdate = formatValiddate(validdateView.getText().toString().trim());
            if (StringUtil.isEmpty(office)) {
                UIUtil.showToast(mActivity, "请填写签发机关");
                return;
            }
            if (StringUtil.isEmpty(validdate)) {
                UIUtil.showToast(mActivity, "请填写有效期限");
                return;
            }
            result.type = 2;
            result.office = office;
            result.validdate = validdate;

            IDCardBackFullImage = mCardBitmap;
        }
        Intent data = new Intent();
        // The result is returned under the key the exocr engine uses, so callers read it the same
        // way as an engine scan.
        data.putExtra(EXTRA_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 有效期统一成 yyyyMMdd-yyyyMMdd：两段日期共 16 位数字时去掉其中的分隔符（"2015.01.01-2025.01.01" 也可），
     * 其余写法（如"2015.01.01-长期"）原样返回。
     */
    private String formatValiddate(String input) {
        // Example: "2015/01/01-2025/01/01" keeps 16 digits and becomes "20150101-20250101". An
        // input with any other digit count is returned exactly as typed.
        String digits = input.replaceAll("[^0-9]", "");
        if (digits.length() == 16) {
            return digits.substring(0, 8) + "-" + digits.substring(8);
        }
        return input;
    }

    /**
     * 从正面整图裁出头像区域。
     */
    private static Bitmap cropFace(Bitmap card) {
        // Example: a 1000×600 card gives left 620, top 72 and a 320×420 crop, ending at x 940 and
        // y 492.
        int width = card.getWidth();
        int height = card.getHeight();
        int left = (int) (width * FACE_LEFT);
        int top = (int) (height * FACE_TOP);
        int cropWidth = Math.max(1, (int) (width * FACE_RIGHT) - left);
        int cropHeight = Math.max(1, (int) (height * FACE_BOTTOM) - top);
        // If the crop would run past the bitmap's edge, the whole card is returned as the face
        // image.
        if (left + cropWidth > width || top + cropHeight > height) {
            return card;
        }
        return Bitmap.createBitmap(card, left, top, cropWidth, cropHeight);
    }
}
