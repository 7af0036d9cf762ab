/*
 * Screen that lets a logged-in user set a new password after confirming an SMS code sent to the
 * phone number on file. Requests go out through UserModuleMgr, and their results come back as
 * ChangePwdResponse and SmsCaptchaResponse events on EventBus. An SmsObserver watches the SMS
 * content provider, and the body of each SmsEvent is scanned for a code to fill in. onCreate must
 * read the user, build the views and create the timer in that order, because initView shows the
 * phone that initIntent read and the captcha handler starts the timer that initData built. The
 * three inputs share one pattern: a text watcher and a focus listener toggle a clear button and a
 * left icon.
 */
package com.dorrofen.arya.ui.activity.user;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.eventbus.bean.SmsEvent;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.observer.SmsObserver;
import com.dorrofen.arya.ui.activity.user.api.UserModuleMgr;
import com.dorrofen.arya.ui.activity.user.api.bean.ChangePwdResponse;
import com.dorrofen.arya.ui.activity.user.api.bean.SmsCaptchaResponse;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

/**
 * 修改密码界面
 */
public class UserChangePwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the logged-in user's phone; getCodeFun and findFun read the number back from this view
     * rather than from the phone field.
     */
    private TextView phoneView;
    private EditText codeView;
    private View codeDeleteView;

    private EditText pwdView;
    private View pwdDeleteView;
    private CheckBox pwdShowView;

    private EditText re_pwdView;
    private View rePwdDeleteView;
    private CheckBox rePwdShowView;

    /**
     * Disabled from the moment a code is requested through the 60-second countdown; it is enabled
     * again by the timer's onFinish or by a captcha reply with any code other than "1000".
     */
    private Button codeBtnView;

    private TextView confirmBtnView;

    private ImageView codeHaveView;
    private ImageView pwdHaveView;
    private ImageView rePwdHaveView;

    private Handler mhandle = new Handler();
    /**
     * Built in initData and started only when a captcha reply carries code "1000"; it stays null
     * until initData runs.
     */
    private CountDownTimer countTimer = null;

    private SmsObserver mObserver;
    private TitleBar titleBar;
    /**
     * 手机号
     */
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_pwd);

        mObserver = new SmsObserver(this, new Handler());
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mObserver);
        // The isRegistered check keeps this subscriber from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // initIntent may call finish() for a logged-out user, but onCreate still goes on to build
        // the views, with an empty phone.
        initIntent();
        initView();
        initData();
    }

    private void initIntent() {
        if(UserManger.getInstance().isLogin()){
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            phone = userBean.getPhone();
        }else{
            finish();
        }
    }

    /**
     * Wires each input the same way: a focus listener and a text watcher toggle its clear button,
     * and each of the two password boxes gets a checkbox that switches masking.
     */
    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.userchangepwd_title);
        titleBar.setTitle("修改密码");
        titleBar.setLeftClickFinish(this);

        phoneView = (TextView) findViewById(R.id.userchangepwd_phone);
        phoneView.setText(phone);

        codeHaveView = (ImageView) findViewById(R.id.userchangepwd_code_img);
        codeView = (EditText) findViewById(R.id.userchangepwd_code);
        codeDeleteView = findViewById(R.id.userchangepwd_code_delete);
        codeDeleteView.setOnClickListener(this);
        // The clear button shows only while the field is focused and non-empty; losing focus
        // always hides it.
        codeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (!StringUtil.isEmpty(codeView.getText().toString())) {
                        codeDeleteView.setVisibility(View.VISIBLE);
                    } else {
                        codeDeleteView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    codeDeleteView.setVisibility(View.INVISIBLE);
                }
            }
        });
        codeView.addTextChangedListener(new MyCodeTextWatcher());

        pwdHaveView = (ImageView) findViewById(R.id.userchangepwd_pwd_img);
        pwdView = (EditText) findViewById(R.id.userchangepwd_pwd);
        pwdDeleteView = findViewById(R.id.userchangepwd_pwd_delete);
        pwdDeleteView.setOnClickListener(this);
        pwdShowView = (CheckBox) findViewById(R.id.userchangepwd_pwd_show);
        pwdShowView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Focus is taken first so the change applies to the field the user is looking at;
                // setSelection then puts the caret back at the end of the text after the
                // transformation is swapped.
                pwdView.requestFocus();
                if (b) {
                    pwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
                } else {
                    pwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
                }
                pwdView.setSelection(pwdView.length());
            }
        });
        pwdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (!StringUtil.isEmpty(pwdView.getText().toString())) {
                        pwdDeleteView.setVisibility(View.VISIBLE);
                    } else {
                        pwdDeleteView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    pwdDeleteView.setVisibility(View.INVISIBLE);
                }
            }
        });
        pwdView.addTextChangedListener(new MyPwdTextWatcher());

        // 确认密码
        rePwdHaveView = (ImageView) findViewById(R.id.userchangepwd_re_img);
        re_pwdView = (EditText) findViewById(R.id.userchangepwd_re_pwd);
        rePwdDeleteView = findViewById(R.id.userchangepwd_re_delete);
        rePwdDeleteView.setOnClickListener(this);
        rePwdShowView = (CheckBox) findViewById(R.id.userchangepwd_re_pwd_show);
        // Same show or hide behaviour as the new-password box, applied to the confirmation box.
        rePwdShowView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                re_pwdView.requestFocus();
                if (b) {
                    re_pwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
                } else {
                    re_pwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
                }
                re_pwdView.setSelection(re_pwdView.length());
            }
        });
        re_pwdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (!StringUtil.isEmpty(re_pwdView.getText().toString())) {
                        rePwdDeleteView.setVisibility(View.VISIBLE);
                    } else {
                        rePwdDeleteView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    rePwdDeleteView.setVisibility(View.INVISIBLE);
                }
            }
        });
        re_pwdView.addTextChangedListener(new MyRePwdTextWatcher());

        codeBtnView = (Button) findViewById(R.id.userchangepwd_btn_code);
        codeBtnView.setOnClickListener(this);
        confirmBtnView = (TextView) findViewById(R.id.userchangepwd_btn);
        confirmBtnView.setOnClickListener(this);
    }

    /**
     * Creates a countdown of 60 seconds that ticks once a second; it is not started here.
     */
    private void initData() {
        countTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division gives whole seconds left; for example, a tick at l = 59400 ms
                // shows 59. Each tick also keeps the button grey and disabled.
                codeBtnView.setText((l / 1000) + "秒后重试");
                codeBtnView.setBackgroundResource(R.drawable.common_selector_grey_bg_02);
                codeBtnView.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // Restores the label, background and enabled state that getCodeFun changed.
                codeBtnView.setText("获取验证码");
                codeBtnView.setBackgroundResource(R.drawable.common_selector_grey_bg_01);
                codeBtnView.setEnabled(true);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes both registrations made in onCreate.
        EventBus.getDefault().unregister(this);
        getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The clear buttons empty their field and refocus it, and the
        // emptied text fires the field's watcher, which hides the button and switches to the off
        // icon.
        int id = view.getId();
        if (id == R.id.userchangepwd_btn_code) {
            getCodeFun();
        } else if (id == R.id.userchangepwd_btn) {
            findFun();
        } else if (id == R.id.userchangepwd_code_delete) {
            codeView.setText("");
            codeView.requestFocus();
        } else if (id == R.id.userchangepwd_pwd_delete) {
            pwdView.setText("");
            pwdView.requestFocus();
        } else if (id == R.id.userchangepwd_re_delete) {
            re_pwdView.setText("");
            re_pwdView.requestFocus();
        }
    }

    /**
     * Checks the shown phone, then disables the button and opens a wait dialog before asking for a
     * captcha tagged "4". The SmsCaptchaResponse handler dismisses that dialog, then either starts
     * the countdown or restores the button.
     */
    private void getCodeFun() {
        // This local shadows the phone field and takes the text shown on screen.
        String phone = phoneView.getText().toString().trim();
        if (StringUtil.isEmpty(phone) || !StringUtil.isMobileNumber(phone)) {
            UIUtil.showToast(this, "请输入有效手机号");
            return;
        }
        codeBtnView.setEnabled(false);
        codeBtnView.setBackgroundResource(R.drawable.common_selector_grey_bg_02);
        UIUtil.showWaitDialog(this);
        UserModuleMgr.getInstance().getSmsCaptcha(phone, "4");
    }

    /**
     * Validates the phone, then the code, then that both passwords are present, then that they
     * match, stopping with a toast at the first failure. Only after every check passes does it
     * send the phone, new password and code.
     */
    private void findFun() {
        String phone = phoneView.getText().toString().trim();
        if (StringUtil.isEmpty(phone) || !StringUtil.isMobileNumber(phone)) {
            UIUtil.showToast(this, "请输入有效手机号");
            return;
        }

        String sms_code = codeView.getText().toString().trim();
        if (StringUtil.isEmpty(sms_code)) {
            UIUtil.showToast(this, "请输入验证码");
            return;
        }
        // Both entries are trimmed before comparing, so "abc " and "abc" count as equal and the
        // trimmed value is what gets sent.
        String pwd = pwdView.getText().toString().trim();
        String rePwd = re_pwdView.getText().toString().trim();
        if (StringUtil.isEmpty(pwd) || StringUtil.isEmpty(rePwd)) {
            UIUtil.showToast(this, "请输入新密码");
            return;
        }
        if (!pwd.equals(rePwd)) {
            UIUtil.showToast(this, "新密码输入不一致");
            return;
        }

        UIUtil.showWaitDialog(this);
        UserModuleMgr.getInstance().userChangePwd(phone, pwd, sms_code);
    }

    /**
     * 读取短信中的验证码并填入输入框
     */
    public void onEventMainThread(SmsEvent res) {
        // Does nothing for an empty body or when StringUtil finds no code; otherwise the code
        // replaces the field's text, which also updates the clear button and icon through
        // MyCodeTextWatcher.
        String body = res.body;
        if (!StringUtil.isEmpty(body)) {
            String verifyCode = StringUtil.getCodeBySmsObserver(body);
            if (!StringUtil.isEmpty(verifyCode)) {
                codeView.setText(verifyCode);
            }
        }
    }

    /**
     * 重置密码结束
     */
    public void onEventMainThread(ChangePwdResponse res) {
        // The wait dialog from findFun is dismissed on either branch. Only code "1000" shows the
        // success toast and closes the screen; any other code shows the server msg, or the fixed
        // failure text when msg is empty.
        if (res != null) {
            UIUtil.dismissDlg();
            if ("1000".equals(res.code)) {
                UIUtil.showToast(this, "密码修改成功");
                finish();
            } else {
                String des = "密码修改失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    des = res.msg;
                }
                UIUtil.showToast(this, des);
            }
        }
    }

    /**
     * 发送验证码结束
     */
    public void onEventMainThread(SmsCaptchaResponse res) {
        // Replies whose sourceType is not the "4" passed by getCodeFun are ignored and leave the
        // dialog and button untouched. With code "1000" the countdown starts and keeps the button
        // disabled. Any other code restores the button at once, and the server msg, if present,
        // replaces the default failure text.
        if (res != null && "4".equals(res.sourceType)) {
            UIUtil.dismissDlg();
            String str = "亲，验证码发送失败";
            if ("1000".equals(res.code)) {
                str = "亲，验证码发送成功";
                countTimer.start();
            } else {
                if (!StringUtil.isEmpty(res.msg)) {
                    str = res.msg;
                }
                codeBtnView.setEnabled(true);
                codeBtnView.setBackgroundResource(R.drawable.common_selector_grey_bg_01);
            }
            UIUtil.showToast(this, str);
        }
    }

    /**
     * Keeps the code field's clear button and left icon in step with its content. Empty text hides
     * the button and shows the off icon, and any text shows the button and the on icon. Unlike the
     * focus listener, it does not check focus.
     */
    class MyCodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (StringUtil.isEmpty(editable.toString())) {
                codeDeleteView.setVisibility(View.INVISIBLE);
                codeHaveView.setImageResource(R.drawable.edit_left_code_off_icon);
            } else {
                codeDeleteView.setVisibility(View.VISIBLE);
                codeHaveView.setImageResource(R.drawable.edit_left_code_on_icon);
            }
        }
    }

    /**
     * Same rule as MyCodeTextWatcher, applied to the new-password box with the password icons.
     */
    class MyPwdTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (StringUtil.isEmpty(editable.toString())) {
                pwdDeleteView.setVisibility(View.INVISIBLE);
                pwdHaveView.setImageResource(R.drawable.edit_left_pw_off_icon);
            } else {
                pwdDeleteView.setVisibility(View.VISIBLE);
                pwdHaveView.setImageResource(R.drawable.edit_left_pw_on_icon);
            }
        }
    }

    /**
     * Same rule for the confirmation box, sharing the password icons with MyPwdTextWatcher.
     */
    class MyRePwdTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (StringUtil.isEmpty(editable.toString())) {
                rePwdDeleteView.setVisibility(View.INVISIBLE);
                rePwdHaveView.setImageResource(R.drawable.edit_left_pw_off_icon);
            } else {
                rePwdDeleteView.setVisibility(View.VISIBLE);
                rePwdHaveView.setImageResource(R.drawable.edit_left_pw_on_icon);
            }
        }
    }
}
