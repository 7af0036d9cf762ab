/*
 * Collects the details for a new insured person (name, ID number, phone, SMS code, household city,
 * household type and front and back ID card photos), checks them and submits them through
 * PaymentSocialModuleMgr. onCreate registers an SMS content observer and this activity on the
 * EventBus, then builds the views and the resend countdown. Taps are routed through onClick, and
 * child screens for city, camera and gallery report back through onActivityResult into mCityBean,
 * frontFile and contraryFile. Server replies arrive later as bus events handled by the
 * onEventMainThread overloads, so submission and the captcha request finish asynchronously and
 * must dismiss the wait dialog themselves.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.eventbus.bean.SmsEvent;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.observer.SmsObserver;
import com.dorrofen.arya.ui.activity.city.CitySelect2Activity;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.CreateWithIdcardResponse;
import com.dorrofen.arya.ui.activity.user.api.UserModuleMgr;
import com.dorrofen.arya.ui.activity.user.api.bean.SmsCaptchaResponse;
import com.dorrofen.arya.util.BitmapUtils;
import com.dorrofen.arya.util.FileUtil;
import com.dorrofen.arya.util.IdcardValidator;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.ConfirmDialog;
import com.dorrofen.arya.widget.popwin.SelectPhotoPopWin;

import java.io.File;
import java.util.UUID;

/**
 * 创建参保人页面
 */
public class PaymentSocialUserCreateActivity extends BaseActivity implements OnClickListener {
    private Activity mActivity;
    /**
     * Created with no looper argument while the activity is built on the main thread, so runnables
     * posted from the gallery worker thread in pickResult run on the UI thread and may touch
     * views.
     */
    private Handler mhandler = new Handler();

    private TitleBar titleBar;

    private EditText nameView;//姓名
    private ImageView nameDelView;
    private EditText cadenumView;//证件号
    private ImageView cadenumDelView;
    private EditText phoneView;//手机号
    private ImageView phoneDelView;
    private EditText codeView;//验证码
    private TextView phoneButView;

    private View countyLay;
    private TextView countyNameView;//城市
    private RadioButton hukouTypeCityView;//非农业
    private RadioButton hukouTypeCountryView;//农业

    private TextView frontCardButView;//正面
    private ImageView frontCardView;
    private TextView contraryCardButView;//反面
    private ImageView contraryCardView;
    private TextView nextButView;//下一步

    /**
     * Read once from the launching intent; an empty or absent value decides, after a successful
     * create, whether to return a result to the caller or open PaymentSocialUserActivity.
     */
    private String sourceType;

    /**
     * Stays null until a city is returned from CitySelect2Activity; saveFun builds districtId from
     * it and refuses to submit while it is null.
     */
    private CityBean mCityBean;

    private SmsObserver mObserver;//验证码观察者
    /**
     * Built in initData; started only when a captcha response reports success, and its onFinish is
     * what re-enables the code button after a successful send.
     */
    private CountDownTimer countTimer = null;

    /**
     * The five request codes are distinct (100, 1001 to 1004), which is what lets onActivityResult
     * tell the city, camera and gallery results apart.
     */
    private int requestCode = 100;
    private int requestCodeFront = 1001;
    private int requestCodeContrary = 1002;
    private int requestCodePickFront = 1003;
    private int requestCodePickContrary = 1004;


    private SelectPhotoPopWin popWinFront;
    private SelectPhotoPopWin popWinContrary;

    /**
     * An empty string means no photo yet; saveFun and btnBackClick both test these with isEmpty,
     * so they are reset to a file name only after an image is actually obtained.
     */
    private String frontFile = "";
    private String contraryFile = "";
    /**
     * Set by choosePhoto before the gallery opens and read back in pickResult as the name of the
     * compressed copy, so a gallery pick must always go through choosePhoto first.
     */
    private String pickTempFile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_social_user_create);
        mActivity = this;
        mObserver = new SmsObserver(this,new Handler());
        // The observer is unregistered again in onDestroy; the SmsEvent handler below is what
        // fills the code field from message bodies.
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mObserver);// 注册消息变化观察者
        // The isRegistered guard keeps a second registration from throwing or duplicating
        // deliveries if onCreate runs again on the same bus instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initIntent();
        initView();
        initData();
        // Only a warning: the form still opens offline and requests are made anyway when the user
        // taps.
        if (!NetWorkUtil.isNetworkConnected(mActivity)){
            UIUtil.showToast(mActivity, "网络不可用，请检查网络");
        }
    }

    private void initIntent(){
        Intent getIntent = getIntent();
        if(getIntent != null){
            // Without this extra sourceType stays null, which StringUtil.isEmpty treats the same
            // as an empty value in the success handler.
            if(getIntent.hasExtra("intent_data_source_type")){
                sourceType = getIntent.getStringExtra("intent_data_source_type");
            }
        }
    }

    private void initView(){
        titleBar = (TitleBar) findViewById(R.id.paymentsocialusercreate_title);
        titleBar.setTitle("创建参保人");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnBackClick();
            }
        });

        nameView = (EditText) findViewById(R.id.paymentsocialusercreate_name);
        nameDelView = (ImageView) findViewById(R.id.paymentsocialusercreate_name_delete);
        nameDelView.setVisibility(View.GONE);
        nameDelView.setOnClickListener(this);
        // The delete icon shows only while the field has focus and holds text; losing focus always
        // hides it.
        nameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!StringUtil.isEmpty(nameView.getText().toString())) {
                        nameDelView.setVisibility(View.VISIBLE);
                    } else {
                        nameDelView.setVisibility(View.GONE);
                    }
                } else {
                    nameDelView.setVisibility(View.GONE);
                }
            }
        });
        // The watcher checks content only, not focus, so typing into the focused field reveals the
        // icon and clearing it hides it again.
        nameView.addTextChangedListener(new MyNameTextWatcher());

        cadenumView = (EditText) findViewById(R.id.paymentsocialusercreate_cadenum);
        cadenumDelView = (ImageView) findViewById(R.id.paymentsocialusercreate_cadenum_delete);
        cadenumDelView.setVisibility(View.GONE);
        cadenumDelView.setOnClickListener(this);
        cadenumView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!StringUtil.isEmpty(cadenumView.getText().toString())) {
                        cadenumDelView.setVisibility(View.VISIBLE);
                    } else {
                        cadenumDelView.setVisibility(View.GONE);
                    }
                } else {
                    cadenumDelView.setVisibility(View.GONE);
                }
            }
        });
        cadenumView.addTextChangedListener(new MyCardTextWatcher());

        phoneView = (EditText) findViewById(R.id.paymentsocialusercreate_phone);
        phoneDelView = (ImageView) findViewById(R.id.paymentsocialusercreate_phone_delete);
        phoneDelView.setVisibility(View.GONE);
        phoneDelView.setOnClickListener(this);
        phoneButView = (TextView) findViewById(R.id.paymentsocialusercreate_phone_but);
        phoneButView.setOnClickListener(this);
        phoneView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!StringUtil.isEmpty(phoneView.getText().toString())) {
                        phoneDelView.setVisibility(View.VISIBLE);
                    } else {
                        phoneDelView.setVisibility(View.GONE);
                    }
                } else {
                    phoneDelView.setVisibility(View.GONE);
                }
            }
        });
        phoneView.addTextChangedListener(new MyPhoneTextWatcher());

        codeView = (EditText) findViewById(R.id.paymentsocialusercreate_code);

        countyLay = findViewById(R.id.paymentsocialusercreate_county_lay);
        countyLay.setOnClickListener(this);
        countyNameView = (TextView) findViewById(R.id.paymentsocialusercreate_county_name);
        hukouTypeCityView = (RadioButton) findViewById(R.id.paymentsocialusercreate_hukou_type_city);
        hukouTypeCountryView = (RadioButton) findViewById(R.id.paymentsocialusercreate_hukou_type_country);

        frontCardButView = (TextView) findViewById(R.id.paymentsocialusercreate_front_card_but);
        frontCardButView.setOnClickListener(this);
        frontCardView = (ImageView) findViewById(R.id.paymentsocialusercreate_front_card);
        frontCardView.setScaleType(ScaleType.FIT_XY);

        contraryCardButView = (TextView) findViewById(R.id.paymentsocialusercreate_contrary_card_but);
        contraryCardButView.setOnClickListener(this);
        contraryCardView = (ImageView) findViewById(R.id.paymentsocialusercreate_contrary_card);
        contraryCardView.setScaleType(ScaleType.FIT_XY);

        nextButView = (TextView) findViewById(R.id.paymentsocialaddr_next_but);
        nextButView.setOnClickListener(this);
    }

    private void initData(){
        // Runs 60 seconds with a tick each second; for example 42500 ms left shows 42 because the
        // integer division drops the fraction.
        countTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick also keeps the button disabled and grey, so it cannot be tapped again
                // until onFinish restores the green background.
                phoneButView.setText(millisUntilFinished / 1000 + "秒后重试");
                phoneButView.setBackgroundResource(R.color.common_bg);
                phoneButView.setEnabled(false);
            }

            @Override
            public void onFinish() {
                phoneButView.setText("获取验证码");
                phoneButView.setBackgroundResource(R.drawable.common_selector_green_gray_lb_lt_rb_rt);
                phoneButView.setEnabled(true);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations made in onCreate are undone here so neither the bus nor the content
        // resolver keeps calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
        getContentResolver().unregisterContentObserver(mObserver);// 删除监听
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view; the view id picks the action.
        switch (v.getId()) {
            case R.id.paymentsocialaddr_next_but://下一步
                saveFun();
                break;
            case R.id.paymentsocialusercreate_county_lay://城市
                Intent intent = new Intent(mActivity, CitySelect2Activity.class);
                startActivityForResult(intent, requestCode);
                break;
            case R.id.paymentsocialusercreate_front_card_but://身份证正面
                // The popups are created on first use and then reused, each bound to its own item
                // listener so the chosen action knows which card side it belongs to.
                if (popWinFront == null) {
                    popWinFront = new SelectPhotoPopWin(mActivity, itemsOnClickFront);
                }
                popWinFront.showAtLocation((View) mActivity.findViewById(R.id.paymentsocialusercreate_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.paymentsocialusercreate_contrary_card_but://身份证反面
                if (popWinContrary == null) {
                    popWinContrary = new SelectPhotoPopWin(mActivity, itemsOnClickContrary);
                }
                popWinContrary.showAtLocation((View) mActivity.findViewById(R.id.paymentsocialusercreate_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.paymentsocialusercreate_phone_but://获取验证码
                getCodeFun();
                break;
            case R.id.paymentsocialusercreate_name_delete:
                // Clearing the text fires the watcher, which hides the delete icon, and focus
                // returns to the field so the user can type again.
                nameView.setText("");
                nameView.requestFocus();
                break;
            case R.id.paymentsocialusercreate_cadenum_delete:
                cadenumView.setText("");
                cadenumView.requestFocus();
                break;
            case R.id.paymentsocialusercreate_phone_delete:
                phoneView.setText("");
                phoneView.requestFocus();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {//选择结果回传
            // The left side is the field and the right the parameter of the same name; the field
            // holds 100, the code used for CitySelect2Activity.
            if (this.requestCode == requestCode) {//城市选择
                if (data != null && data.hasExtra("city_select_intent")) {
                    mCityBean = (CityBean) data.getSerializableExtra("city_select_intent");
                    if (mCityBean != null) {
                        countyNameView.setText(mCityBean.getSname());
                    } else {
                        countyNameView.setText("");
                    }
                }
            } else if (requestCode == requestCodeFront) {// 正面相机拍摄
                // The camera screen returns the saved photo name under pic_file_name; the name is
                // stored as given and the preview switches from FIT_XY to CENTER_CROP.
                if (data != null && data.hasExtra("pic_file_name")) {
                    String fileName = data.getStringExtra("pic_file_name");
                    frontFile = fileName;
                    frontCardView.setImageDrawable(UIUtil.getBitmapDrawable(mActivity, frontFile));
                    frontCardView.setScaleType(ScaleType.CENTER_CROP);
                }
            } else if (requestCode == requestCodeContrary) {// 反面相机拍摄
                if (data != null && data.hasExtra("pic_file_name")) {
                    String fileName = data.getStringExtra("pic_file_name");
                    contraryFile = fileName;
                    contraryCardView.setImageDrawable(UIUtil.getBitmapDrawable(mActivity, contraryFile));
                    contraryCardView.setScaleType(ScaleType.CENTER_CROP);
                }
            }
            // A separate if chain from the one above, but because all request codes differ at most
            // one branch of either chain runs for a given result.
            if (requestCode == requestCodePickFront) {
                pickResult("front", data);
            } else if (requestCode == requestCodePickContrary) {
                pickResult("contrary", data);
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getCodeFun(){
        // Trimmed before validation, unlike the raw value read in saveFun.
        String phone = phoneView.getText().toString().trim();
        // Only a non-empty number accepted by StringUtil.isMobileNumber triggers a request;
        // otherwise a toast is shown and the button stays enabled.
        if(!StringUtil.isEmpty(phone)&& StringUtil.isMobileNumber(phone)) {
            phoneButView.setBackgroundResource(R.color.common_bg);
            phoneButView.setEnabled(false);
            UIUtil.showWaitDialog(mActivity);
            // The button is disabled first so repeated taps cannot send several requests; the
            // reply comes back later as a SmsCaptchaResponse with the same "3" source type.
            UserModuleMgr.getInstance().getSmsCaptcha(phone, "3");
        }else{
            UIUtil.showToast(mActivity,"请输入有效手机号");
        }
    }

    @Override
    public void onBackPressed() {
        btnBackClick();
    }

    /**
     * Shared by the title bar back arrow and the hardware back key so both paths ask before
     * discarding input.
     */
    public void btnBackClick() {
        String name = nameView.getText().toString();
        String cadenum = cadenumView.getText().toString();
        String phone = phoneView.getText().toString();
        String code = codeView.getText().toString();

        // The screen closes at once only when all four text fields and both photo names are empty;
        // any entered value leads to the confirmation dialog.
        if (StringUtil.isEmpty(name) && StringUtil.isEmpty(cadenum)
                && StringUtil.isEmpty(phone) && StringUtil.isEmpty(code) && StringUtil.isEmpty(frontFile) && StringUtil.isEmpty(contraryFile)) {
            finish();
        } else {
            // The listener passed in calls finish, so the screen closes only through that dialog
            // button; dismissing otherwise keeps the form.
            ConfirmDialog dialog = new ConfirmDialog(mActivity, "提示", "确定要退出么？", "点错了", "确定", R.color.common_text_color_11, R.color.common_text_color_06, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reads all inputs, derives districtId and the household type, then runs the checks in a fixed
     * order so only the first failing field is reported and nothing is sent.
     */
    private void saveFun() {
        String name = nameView.getText().toString();
        String cadenum = cadenumView.getText().toString();
        String phone = phoneView.getText().toString();
        String code = codeView.getText().toString();
        // Stays empty when no city was picked, which the districtId check below turns into a
        // prompt to choose the city.
        String districtId = "";
        if(mCityBean != null) {
            CityBean parentCityBean = CityDbManger.getInstance().getCity(mCityBean.getPId());
            if(parentCityBean != null){
                // Joins the parent and selected ids with a colon, e.g. parent 12 and city 345 give
                // "12:345"; with no parent row in the local database only "345" is sent.
                districtId = parentCityBean.getId() + ":" +mCityBean.getId();
            }else {
                districtId = ""+mCityBean.getId();
            }
        }
        // 1 when the first radio button is checked, otherwise 2, so an unchecked pair is sent as
        // 2.
        int type = 1;
        if (hukouTypeCityView.isChecked()) {
            type = 1;
        } else {
            type = 2;
        }

        // Name, ID number (presence and IdcardValidator), phone (presence and format), code, city,
        // front photo and back photo are checked in this order.
        if (StringUtil.isEmpty(name)) {
            UIUtil.showToast(mActivity, "请输入姓名");
        } else if (StringUtil.isEmpty(cadenum)) {
            UIUtil.showToast(mActivity, "请输入身份证号");
        } else if (!IdcardValidator.isValidatedAllIdcard(cadenum)) {
            UIUtil.showToast(mActivity, "请输入有效的身份证号");
        } else if (StringUtil.isEmpty(phone)) {
            UIUtil.showToast(mActivity, "请输入手机号");
        } else if (!StringUtil.isMobileNumber(phone)) {
            UIUtil.showToast(mActivity, "请输入有效的手机号");
        } else if (StringUtil.isEmpty(code)) {
            UIUtil.showToast(mActivity, "请输入验证码");
        } else if (StringUtil.isEmpty(districtId)) {
            UIUtil.showToast(mActivity, "请选择户口城市");
        } else if (StringUtil.isEmpty(frontFile)) {
            UIUtil.showToast(mActivity, "亲，请上传身份证正面照");
        } else if (StringUtil.isEmpty(contraryFile)) {
            UIUtil.showToast(mActivity, "亲，请上传身份证背面照");
        } else {
            // The wait dialog stays up until the CreateWithIdcardResponse handler dismisses it.
            UIUtil.showWaitDialog(this);
            PaymentSocialModuleMgr.getInstance().createAccountUser(name,cadenum,phone,code,districtId,type,frontFile,contraryFile);
        }
    }

    /**
     * Handles the front-side photo popup; the contrary listener below mirrors it with the
     * back-side request codes and labels.
     */
    private OnClickListener itemsOnClickFront = new OnClickListener() {

        public void onClick(View v) {
            // The popup is dismissed before acting on any item, including taps that match neither
            // case.
            popWinFront.dismiss();
            switch (v.getId()) {
                case R.id.selectpop_take_photo:
                    cameraFun(requestCodeFront, "front");
                    break;
                case R.id.selectpop_pick_photo:
                    choosePhoto("front",requestCodePickFront);
                    break;
                default:
                    break;
            }
        }
    };

    private OnClickListener itemsOnClickContrary = new OnClickListener() {

        public void onClick(View v) {
            popWinContrary.dismiss();
            switch (v.getId()) {
                case R.id.selectpop_take_photo:
                    cameraFun(requestCodeContrary, "contrary");
                    break;
                case R.id.selectpop_pick_photo:
                    choosePhoto("contrary",requestCodePickContrary);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 解析相册图片
     */
    private void pickResult(final String diff, final Intent data) {
        // Copying and compressing the chosen image runs on a worker thread, and every outcome
        // posts back through mhandler to dismiss the dialog and update views on the UI thread.
        UIUtil.showWaitDialog(mActivity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The compressed copy goes into the external cache directory under the name
                    // chosen in choosePhoto, while the field later stores only that bare name.
                    String filepath = FileUtil.getExternalCachePath(mActivity) + File.separator + pickTempFile;
                    Uri uri = data.getData();

                    String[] projection = { MediaStore.Images.Media.DATA };
                    // Asks the media provider for the file path column; if the query yields no
                    // cursor or no row, the resulting exception is caught below and reported as a
                    // failed pick.
                    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                    int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(colunm_index);

                    // An empty path from the provider falls back to
                    // BitmapUtils.getAbsoluteImagePath for the same URI; either source is
                    // compressed with the fixed argument 600.
                    if (StringUtil.isEmpty(path)) {
                        BitmapUtils.compressBitmap(BitmapUtils.getAbsoluteImagePath(uri, mActivity), filepath, 600);
                    } else {
                        BitmapUtils.compressBitmap(path, filepath, 600);
                    }

                    // diff only selects the target: "front" updates the front card and any other
                    // value the back card.
                    if ("front".equals(diff)) {
                        mhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UIUtil.dismissDlg();
                                frontFile = pickTempFile;
                                frontCardView.setImageDrawable(UIUtil.getBitmapDrawable(mActivity, frontFile));
                                frontCardView.setScaleType(ScaleType.CENTER_CROP);
                            }
                        });
                    } else {
                        mhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UIUtil.dismissDlg();
                                contraryFile = pickTempFile;
                                contraryCardView.setImageDrawable(UIUtil.getBitmapDrawable(mActivity, contraryFile));
                                contraryCardView.setScaleType(ScaleType.CENTER_CROP);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure while reading or compressing leaves the existing photo field
                    // unchanged and shows a toast.
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UIUtil.dismissDlg();
                            UIUtil.showToast(mActivity, "相册获取图片失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 相机拍摄
     */
    private void cameraFun(int code, String sourceType) {
        // The camera screen receives "front" or "contrary" as source_type and answers under the
        // request code given, which onActivityResult maps to a card side.
        Intent intent = new Intent(mActivity, PaymentSocialCameraActivity.class);
        intent.putExtra("source_type", sourceType);
        startActivityForResult(intent, code);
    }

    /**
     * Generates a fresh random name per pick, so successive picks never reuse an earlier cached
     * file name; the suffix marks the side.
     */
    private void choosePhoto(String diff,int code) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if ("front".equals(diff)) {
            pickTempFile = UUID.randomUUID().toString() + "_front.jpg";
        } else {
            pickTempFile = UUID.randomUUID().toString() + "_back.jpg";
        }
        startActivityForResult(intent, code);
    }

    /**
     * Shows the delete icon whenever the name has text; the card and phone watchers below do the
     * same for their fields.
     */
    class MyNameTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including the programmatic clear from the delete button.
            if (StringUtil.isEmpty(s.toString())) {
                nameDelView.setVisibility(View.GONE);
            } else {
                nameDelView.setVisibility(View.VISIBLE);
            }
        }
    }

    class MyCardTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtil.isEmpty(s.toString())) {
                cadenumDelView.setVisibility(View.GONE);
            } else {
                cadenumDelView.setVisibility(View.VISIBLE);
            }
        }

    }

    class MyPhoneTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtil.isEmpty(s.toString())) {
                phoneDelView.setVisibility(View.GONE);
            } else {
                phoneDelView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Takes an SMS body posted on the bus and fills the code field when
     * StringUtil.getCodeBySmsObserver finds a code in it.
     */
    public void onEventMainThread(SmsEvent event) {
        String body = event.body;
        if(!StringUtil.isEmpty(body)){
            // An empty result leaves whatever the user already typed in the code field.
            String verifyCode = StringUtil.getCodeBySmsObserver(body);
            if(!StringUtil.isEmpty(verifyCode)){
                codeView.setText(verifyCode);
            }
        }
    }

    /**
     * Handles the reply to createAccountUser sent from saveFun; a null reply is ignored and leaves
     * the wait dialog showing.
     */
    public void onEventMainThread(CreateWithIdcardResponse res) {
        if(res != null){
            UIUtil.dismissDlg();
            String msg = "亲，新增失败";
            // "1000" is the only code treated as success; any other code counts as a failure.
            if("1000".equals(res.code)) {
                UIUtil.showToast(this,"亲，创建成功");
                // With no source type the caller gets RESULT_OK and this screen closes; otherwise
                // the user list screen is opened with the same source type passed on.
                if(StringUtil.isEmpty(sourceType)) {
                    setResult(Activity.RESULT_OK,null);
                    finish();
                }else{
                    Intent intent = new Intent(mActivity,PaymentSocialUserActivity.class);
                    intent.putExtra("intent_data_source_type",sourceType);
                    startActivity(intent);
                    finish();
                }
            }else{
                // Shows the server message when present, else the default failure text, and keeps
                // the form open for another attempt.
                if(!StringUtil.isEmpty(res.msg)){
                    msg = res.msg;
                }
                UIUtil.showToast(this,msg);
            }
        }
    }

    /**
     * Handles captcha replies; the check below limits it to replies tagged with the same "3" value
     * that getCodeFun sends.
     */
    public void onEventMainThread(SmsCaptchaResponse res) {
        if(res != null) {
            // Replies carrying another source type are skipped entirely, so the wait dialog and
            // button state are left as they were.
            if ("3".equals(res.sourceType)) {
                UIUtil.dismissDlg();
                String msg = "亲，验证码发送失败";
                if ("1000".equals(res.code)) {//成功
                    // On success the countdown owns the button state until onFinish, so the button
                    // is not re-enabled here.
                    countTimer.start();
                    msg = "亲，验证码发送成功";
                } else {
                    if (!StringUtil.isEmpty(res.msg)) {
                        msg = res.msg;
                    }
                    // On failure the button is restored right away so the user can retry without
                    // waiting for the countdown.
                    phoneButView.setBackgroundResource(R.drawable.common_selector_green_gray_lb_lt_rb_rt);
                    phoneButView.setEnabled(true);
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }

}
