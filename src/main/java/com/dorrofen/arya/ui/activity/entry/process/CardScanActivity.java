/*
 * Runs the identity-card step: on creation it registers for EventBus events and requests the saved
 * card data, and the response fills the form and loads the front, back and face images by URL.
 * Tapping the front or back area starts CardOcrCaptureActivity; its result replaces that side's
 * fields and images and saves the bitmaps as cache files. The isNWfrontFFull and isNWbackFFull
 * flags record whether each side currently shows a server image or a fresh scan, and confirmFun
 * uses them to decide which local files must exist. A successful upload opens FaceVerifiActivity
 * with either the face URL or the local face file.
 */
package com.dorrofen.arya.ui.activity.entry.process;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.PersonalInfoEditRefreshResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.ProcessModuleMgr;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.IdCardResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.IdcardUploadResponse;
import com.dorrofen.arya.util.FileUtil;
import com.dorrofen.arya.util.IdcardValidator;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.SystemUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.cardocr.CardOcrCaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import exocr.exocrengine.EXIDCardResult;

import java.io.File;
import java.util.UUID;

/**
 *
 * function: the card scan activity
 */
public class CardScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key that captureFun uses to tell the capture screen which side to scan: true
     * for the front, false for the back.
     */
    private static final String INTNET_FRONT = "ShouldFront";
    /**
     * Request code for the capture screen; onActivityResult ignores results with any other code.
     */
    private static final int REQUEST_SCAN = 100;
    private Activity mActivity;

    private TitleBar mTitleBar;

    private View coverLay;
    private ImageView coverImageView;
    private View coverBtnView;
    private EditText nameView;
    private ImageView nameCancelView;
    private TextView sexView;
    private TextView nativeView;
    private TextView birthView;

    private ImageView photoImageView;

    private EditText addView;
    private ImageView addCancelView;
    private TextView cardIdView;
    private View backLay;
    private ImageView backImageView;
    private View backBtnView;
    private TextView officeView;
    private TextView timeView;
    private TextView confirmView;


    /**
     * Last OCR result; its type picks which side of the form gets updated.
     */
    private EXIDCardResult capture;
    /**
     * Cache file of the cropped face image from the latest front scan, or "" if saving it failed;
     * confirmFun rejects an empty or missing file.
     */
    private String photoPath;
    /**
     * Local files for the full front and back images; each is replaced with a new random name on
     * every scan of that side.
     */
    private String frontFullpath;
    private String backFFullpath;
    /**
     * Face image URL, set only after the server face image has loaded; it is sent to
     * FaceVerifiActivity when the front is a server image.
     */
    private String nwPhotoPath;

    private boolean isNWfrontFFull = false;//是否后端返回的证件正面照片。为true则是，false则不是。
    private boolean isNWbackFFull = false;//是否后端返回的证件反面照片。为true则是，false则不是。


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_scan);
        // Registering before initData makes sure the IdCardResponse posted by getIdCard reaches
        // this activity; the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must be set before initView, because the title bar's back action and the listeners use
        // mActivity.
        mActivity = this;
        initView();
        initData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops later responses from touching the views of a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.cardscan_title);
        mTitleBar.setTitle("身份认证");
        mTitleBar.setLeftClickFinish(mActivity);
        coverLay = findViewById(R.id.cardscan_card_cover_lay);
        coverLay.setOnClickListener(this);
        coverImageView = (ImageView) findViewById(R.id.cardscan_card_cover);
        coverBtnView = findViewById(R.id.cardscan_card_cover_btn);
        nameView = (EditText) findViewById(R.id.cardscan_name);
        nameCancelView = (ImageView) findViewById(R.id.cardscan_name_cancel);
        // Shows the clear icon only while the field has focus and text; losing focus always hides
        // it.
        nameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view,boolean hasFocus) {
                if(hasFocus){
                    if(StringUtil.isEmpty(nameView.getText().toString())) {
                        nameCancelView.setVisibility(View.GONE);
                    }else {
                        nameCancelView.setVisibility(View.VISIBLE);
                    }
                }else {
                    nameCancelView.setVisibility(View.GONE);
                }
            }
        });
        // The watcher also fires on setText, so filling the field from a scan or the server shows
        // the clear icon whenever the text is not empty.
        nameView.addTextChangedListener(new MyNameTextWatcher());
        nameCancelView.setOnClickListener(this);
        sexView = (TextView) findViewById(R.id.cardscan_sex);
        nativeView = (TextView) findViewById(R.id.cardscan_native);
        birthView = (TextView) findViewById(R.id.cardscan_birth);
        photoImageView = (ImageView) findViewById(R.id.cardscan_card_photo);
        addView = (EditText) findViewById(R.id.cardscan_add);
        addCancelView = (ImageView) findViewById(R.id.cardscan_add_cancel);
        addView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view,boolean hasFocus) {
                if(hasFocus){
                    if(StringUtil.isEmpty(addView.getText().toString())) {
                        addCancelView.setVisibility(View.GONE);
                    }else {
                        addCancelView.setVisibility(View.VISIBLE);
                    }
                }else {
                    addCancelView.setVisibility(View.GONE);
                }
            }
        });
        addView.addTextChangedListener(new MyAddTextWatcher());
        addCancelView.setOnClickListener(this);
        cardIdView = (TextView) findViewById(R.id.cardscan_card_id);
        backLay = findViewById(R.id.cardscan_card_back_lay);
        backLay.setOnClickListener(this);
        backImageView = (ImageView) findViewById(R.id.cardscan_card_back);
        backBtnView = findViewById(R.id.cardscan_card_back_btn);
        officeView = (TextView) findViewById(R.id.cardscan_office);
        timeView = (TextView) findViewById(R.id.cardscan_card_time);
        confirmView = (TextView) findViewById(R.id.cardscan_confirm);
        confirmView.setOnClickListener(this);
    }

    private void initData() {
        // The wait dialog stays up until onEventMainThread(IdCardResponse) dismisses it; a null
        // response returns before dismissing it.
        UIUtil.showWaitDialog(mActivity);
        ProcessModuleMgr.getInstance().getIdCard();
    }


    @Override
    public void onClick(View v) {
        // Clicks go to one listener, so the view id picks the action; the cancel icons only clear
        // their field, which hides the icon again through the text watchers.
        int i = v.getId();
        if (i == R.id.cardscan_confirm) {
            confirmFun();

        } else if (i == R.id.cardscan_card_cover_lay) {
            captureFun(true);

        } else if (i == R.id.cardscan_card_back_lay) {
            captureFun(false);

        } else if (i == R.id.cardscan_name_cancel) {
            nameView.setText("");

        } else if (i == R.id.cardscan_add_cancel) {
            addView.setText("");

        }
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and returns without
     * uploading: image files first, then each text field as it appears in the form, then the card
     * number format.
     */
    private void confirmFun() {
        String name = nameView.getText().toString().trim();
        String sex = sexView.getText().toString().trim();
        String sexCode;
        String nativ = nativeView.getText().toString().trim();
        String birth = birthView.getText().toString().trim();
        String add = addView.getText().toString().trim();
        String cardId = cardIdView.getText().toString().trim();
        String office = officeView.getText().toString().trim();
        String time = timeView.getText().toString().trim();

        // If the front shows the server image, neither the face file nor the front file is
        // required; after a fresh scan both must exist on disk.
        if(!isNWfrontFFull){
            if(StringUtil.isEmpty(photoPath) || !(new File(photoPath)).exists()){
                UIUtil.showToast(mActivity, "身份证头像不存在或保存失败");
                return;
            }
            if(StringUtil.isEmpty(frontFullpath) || !(new File(frontFullpath)).exists()){
                UIUtil.showToast(mActivity, "身份证正面图片不存在或保存失败");
                return;
            }
        }
        // The back file is required only when the back does not show the server image.
        if (!isNWbackFFull && (StringUtil.isEmpty(backFFullpath) || !(new File(backFFullpath)).exists())) {
            UIUtil.showToast(mActivity, "身份证反面图片不存在或保存失败");

        } else if (StringUtil.isEmpty(name)) {
            UIUtil.showToast(mActivity, "姓名不能为空");

        } else if (StringUtil.isEmpty(sex)) {
            UIUtil.showToast(mActivity, "性别不能为空");

        } else {
            // Any text containing the character 男 (male) becomes code "1"; every other non-empty
            // value, such as 女, becomes "2".
            if(sex.contains("男")){
                sexCode = "1";
            }else {
                sexCode = "2";
            }
            if (StringUtil.isEmpty(nativ)) {
                UIUtil.showToast(mActivity, "民族不能为空");

            } else if (StringUtil.isEmpty(birth)) {
                UIUtil.showToast(mActivity, "出生日期不能为空");

            } else if (StringUtil.isEmpty(add)) {
                UIUtil.showToast(mActivity, "地址不能为空");

            } else if (StringUtil.isEmpty(cardId)) {
                UIUtil.showToast(mActivity, "身份证号不能为空");

            } else if (!IdcardValidator.isValidatedAllIdcard(cardId)) {
                UIUtil.showToast(mActivity, "身份证号不正确");

            } else if (StringUtil.isEmpty(office)) {
                UIUtil.showToast(mActivity, "签发机关不能为空");

            } else if (StringUtil.isEmpty(time)) {
                UIUtil.showToast(mActivity, "有效期不能为空");

            } else {
                // The upload always sends the three local paths, even when the server images are
                // showing; the dialog is dismissed in onEventMainThread(IdcardUploadResponse).
                UIUtil.showWaitDialog(mActivity);
                ProcessModuleMgr.getInstance().idcardUpload(name, sexCode, nativ, birth, add, cardId, office, time
                        , frontFullpath, backFFullpath, photoPath);
            }
        }

    }

    /**
     * If SystemUtil.hardwareSupportCheck() fails, the capture screen is not started and only a
     * toast is shown.
     */
    private void captureFun(boolean ShouldFront) {
        if (SystemUtil.hardwareSupportCheck()) {

            Intent intent = new Intent(mContext,
                    CardOcrCaptureActivity.class);
            intent.putExtra(INTNET_FRONT, ShouldFront);
            startActivityForResult(intent, REQUEST_SCAN);

        } else {

            UIUtil.showToast(mActivity, "不支持拍照摄像");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked; a result is applied whenever its extras hold a scan
        // result under the key below.
        if (REQUEST_SCAN == requestCode) {
            Bundle extras = null;
            if (data != null) {
                extras = data.getExtras();
            }
            if (extras != null) {
                capture = (EXIDCardResult) extras
                        .getParcelable("exocr.idcard.scanResult");
                // A missing scan result leaves all fields and images as they were.
                if(capture == null ) {
                    return;
                }
                // Type 1 is handled as the front side (face, name, sex, nation, birth, address,
                // number); any other type fills the back side (office and validity).
                if (capture.type == 1) {
                    // The bitmaps are read from static fields of CardOcrCaptureActivity rather
                    // than from the intent.
                    photoImageView.setImageBitmap(CardOcrCaptureActivity.IDCardFaceImage);
                    photoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    try {
                        // A random UUID gives each scan its own file name in the external cache,
                        // so a rescan does not overwrite an earlier file.
                        photoPath = FileUtil.getExternalCachePath(mActivity) + File.separator + UUID.randomUUID().toString() + "_photoPath.jpg";
                        UIUtil.bitMap2File(photoPath, CardOcrCaptureActivity.IDCardFaceImage);
                    } catch (Exception e) {
                        // Clearing the path on failure makes confirmFun report the missing image
                        // instead of uploading a stale file.
                        photoPath = "";
                        UIUtil.showToast(mActivity, "图片保存失败");
                    }

                    nameView.setText(capture.name);
                    sexView.setText(capture.sex);
                    nativeView.setText(capture.nation);
                    birthView.setText(capture.birth);
                    addView.setText(capture.address);
                    cardIdView.setText(capture.cardnum);

                    coverImageView.setImageBitmap(CardOcrCaptureActivity.IDCardFrontFullImage);
                    coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // A new front scan replaces the server image, so confirm again requires the
                    // local face and front files.
                    isNWfrontFFull = false;
                    coverBtnView.setVisibility(View.GONE);

                    try {
                        frontFullpath = FileUtil.getExternalCachePath(mActivity) + File.separator + UUID.randomUUID().toString() + "_frontFullpath.jpg";
                        UIUtil.bitMap2File(frontFullpath, CardOcrCaptureActivity.IDCardFrontFullImage);
                    } catch (Exception e) {
                        frontFullpath = "";
                        UIUtil.showToast(mActivity, "图片保存失败");
                    }

                } else {
                    officeView.setText(capture.office);
                    String validdate = capture.validdate;
                    // Scanned validity text is reformatted by cardTimeLimitFormat, while the
                    // server value in changeUi is shown as it arrives.
                    timeView.setText(cardTimeLimitFormat(validdate));

                    backImageView.setImageBitmap(CardOcrCaptureActivity.IDCardBackFullImage);
                    backImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Same as the front: after this scan the back file must exist before confirm
                    // goes ahead.
                    isNWbackFFull = false;
                    backBtnView.setVisibility(View.GONE);

                    try {
                        backFFullpath = FileUtil.getExternalCachePath(mActivity) + File.separator + UUID.randomUUID().toString() + "_backFFullpath.jpg";
                        UIUtil.bitMap2File(backFFullpath, CardOcrCaptureActivity.IDCardBackFullImage);
                    } catch (Exception e) {
                        backFFullpath = "";
                        UIUtil.showToast(mActivity, "图片保存失败");
                    }
                }


            }
        }

        // The superclass call runs for every request code, after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a 17-character validity range into dotted dates, for example "20200315-20300315"
     * becomes "2020.03.15-2030.03.15": characters 0–3, 4–5 and 6–7 form the start date, index 8 is
     * skipped, and 9–12, 13–14 and 15–16 form the end date.
     */
    private String cardTimeLimitFormat(String data) {
        String newData = "";
        if (!StringUtil.isEmpty(data)) {
            // Any other length is returned unchanged, and null or empty input gives "".
            if (data.length() == 17) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(data.substring(0, 4));
                buffer.append(".");
                buffer.append(data.substring(4, 6));
                buffer.append(".");
                buffer.append(data.substring(6, 8));
                buffer.append("-");
                buffer.append(data.substring(9, 13));
                buffer.append(".");
                buffer.append(data.substring(13, 15));
                buffer.append(".");
                buffer.append(data.substring(15));
                newData = buffer.toString();
            } else {
                newData = data;
            }
        }
        return newData;
    }


    /**
     * Fills every field from the server record: an empty value clears its field, and images load
     * asynchronously, so their callbacks may run after the text fields are set; a null record
     * changes nothing.
     */
    private void changeUi(final IdCardResponse.IdCardBean idCard){
        if(idCard != null){
            if(!StringUtil.isEmpty(idCard.idcardFrontUrl)){
                // Loading starts by showing a placeholder and hiding the capture button; a failed
                // or cancelled load leaves the placeholder and keeps isNWfrontFFull false.
                ImageLoader.getInstance().loadImage(idCard.idcardFrontUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        coverImageView.setImageResource(R.drawable.img_loading);
                        coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        coverBtnView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if(bitmap != null) {
                            coverImageView.setImageBitmap(bitmap);
                            coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            coverBtnView.setVisibility(View.GONE);
                            // Only a loaded front image marks the front as a server image, which
                            // lets confirmFun skip the local front and face file checks.
                            isNWfrontFFull = true;
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
            if(StringUtil.isEmpty(idCard.name)){
                nameView.setText("");
            }else {
                nameView.setText(idCard.name);
            }
            // Sex codes are mapped back to the characters used by confirmFun: "1" to 男, "2" to 女,
            // anything else to an empty field, which confirm then rejects.
            if("1".equals(idCard.sex)){
                sexView.setText("男");
            }else if("2".equals(idCard.sex)){
                sexView.setText("女");
            }else {
                sexView.setText("");
            }
            if(StringUtil.isEmpty(idCard.nation)){
                nativeView.setText("");
            }else {
                nativeView.setText(idCard.nation);
            }
            if(StringUtil.isEmpty(idCard.birthday)){
                birthView.setText("");
            }else {
                birthView.setText(idCard.birthday);
            }
            if(!StringUtil.isEmpty(idCard.idcardFaceUrl)){
                ImageLoader.getInstance().loadImage(idCard.idcardFaceUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        photoImageView.setImageResource(R.drawable.img_loading);
                        photoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if(bitmap != null) {
                            photoImageView.setImageBitmap(bitmap);
                            photoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // The face URL is stored only on a successful load, so a failed face
                            // load leaves nwPhotoPath unchanged.
                            nwPhotoPath = idCard.idcardFaceUrl;
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
            if(StringUtil.isEmpty(idCard.address)){
                addView.setText("");
            }else {
                addView.setText(idCard.address);
            }
            if(StringUtil.isEmpty(idCard.idcardNo)){
                cardIdView.setText("");
            }else {
                cardIdView.setText(idCard.idcardNo);
            }
            if(!StringUtil.isEmpty(idCard.idcardBackUrl)){
                ImageLoader.getInstance().loadImage(idCard.idcardBackUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        backImageView.setImageResource(R.drawable.img_loading);
                        backImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        backBtnView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if(bitmap != null) {
                            backImageView.setImageBitmap(bitmap);
                            backImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            backBtnView.setVisibility(View.GONE);
                            // A loaded back image lets confirmFun skip the local back file check.
                            isNWbackFFull = true;
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
            if(StringUtil.isEmpty(idCard.office)){
                officeView.setText("");
            }else {
                officeView.setText(idCard.office);
            }
            if(StringUtil.isEmpty(idCard.expireTime)){
                timeView.setText("");
            }else {
                timeView.setText(idCard.expireTime);
            }
        }
    }

    /**
     * Answer to getIdCard from initData; only code "1000" fills the form, any other code shows the
     * server message or a default text.
     */
    public void onEventMainThread(IdCardResponse res) {
        if (res == null)
            return;
        UIUtil.dismissDlg();
        if ("1000".equals(res.code)) {
            changeUi(res.result);
        } else {
            String message = "请求失败";
            if (!StringUtil.isEmpty(res.msg)) {
                message = res.msg;
            }
            UIUtil.showToast(mActivity, message);
        }
    }

    /**
     * When the refresh event has idcard set to "1", this screen closes.
     */
    public void onEventMainThread(PersonalInfoEditRefreshResponse res) {
        if (res == null)
            return;
        if("1".equals(res.idcard)){
            this.finish();
        }
    }
    /**
     * Answer to idcardUpload; on code "1000" the face source passed on depends on whether the
     * front currently shows a server image.
     */
    public void onEventMainThread(IdcardUploadResponse res) {
        if (res == null)
            return;
        UIUtil.dismissDlg();
        if ("1000".equals(res.code)) {
            Intent intent = new Intent(mActivity,FaceVerifiActivity.class);
            // The type extra tells FaceVerifiActivity whether the path extra holds a URL or a
            // local file path.
            if(isNWfrontFFull){
                intent.putExtra("photo_type_intent","url");
                intent.putExtra("photo_path_intent",nwPhotoPath);
            }else {
                intent.putExtra("photo_type_intent","file");
                intent.putExtra("photo_path_intent",photoPath);
            }
            startActivity(intent);
        } else {
            String message = "请求失败";
            if (!StringUtil.isEmpty(res.msg)) {
                message = res.msg;
            }
            UIUtil.showToast(mActivity, message);
        }
    }

    /**
     * Shows the name's clear icon whenever the text is not empty, including text set in code.
     */
    class MyNameTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(StringUtil.isEmpty(editable.toString())) {
                nameCancelView.setVisibility(View.GONE);
            }else {
                nameCancelView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same rule as MyNameTextWatcher, applied to the address field and its clear icon.
     */
    class MyAddTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(StringUtil.isEmpty(editable.toString())) {
                addCancelView.setVisibility(View.GONE);
            }else {
                addCancelView.setVisibility(View.VISIBLE);
            }
        }
    }
}
