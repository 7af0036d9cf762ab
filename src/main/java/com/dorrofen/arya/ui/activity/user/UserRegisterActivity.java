/*
 * Registers a new account from a phone number, an SMS code and a password. Requests go out through
 * UserModuleMgr, and their replies come back as SmsCaptchaResponse and SignUpResponse events
 * handled on the main thread. For that reason the activity stays registered on EventBus from
 * onCreate until onDestroy. It also watches the SMS content provider with an SmsObserver, and an
 * SmsEvent carrying a message body fills in the code field. The code button stays disabled while a
 * request is pending and during a 60-second countdown after a successful send. A successful
 * sign-up stores the user, posts it and returns to the main screen.
 */
package com.dorrofen.arya.ui.activity.user;

import android.content.Intent;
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
import com.dorrofen.arya.database.mgr.UserDbManger;
import com.dorrofen.arya.eventbus.bean.SmsEvent;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.observer.SmsObserver;
import com.dorrofen.arya.push.BumuPushManger;
import com.dorrofen.arya.ui.activity.main.MainActivity;
import com.dorrofen.arya.ui.activity.user.api.UserModuleMgr;
import com.dorrofen.arya.ui.activity.user.api.bean.SignUpResponse;
import com.dorrofen.arya.ui.activity.user.api.bean.SmsCaptchaResponse;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

/**
 * 快速注册：手机号 + 短信验证码（sourceType "2"）+ 密码，提交 api/signup。
 * 注册成功后与登录一样保存用户（设置推送别名、写入 UserBean 并在 EventBus 上发出），然后回到主界面。
 */
public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {
    /** 本界面请求验证码时的来源标记（"1" 找回密码、"3" 新增参保人、"4" 修改密码） */
    private static final String SMS_SOURCE_TYPE = "2";

    private TitleBar titleBar;
    private EditText phoneView, codeView, pwdView;
    private ImageView phoneHaveView, codeHaveView, pwdHaveView;
    private View phoneDeleteView, codeDeleteView, pwdDeleteView;
    private CheckBox pwdShowView;
    private Button codeBtnView;
    private TextView registerBtnView;

    /** 监听短信，自动填入验证码 */
    private SmsObserver mObserver;
    private CountDownTimer countTimer;
    /** 提交时的手机号，注册成功后保存到用户信息里 */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);

        mObserver = new SmsObserver(this, new Handler());
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mObserver);
        // Registering lets the onEventMainThread methods below receive events; the check avoids a
        // second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown stops its callbacks from touching this screen's button. The two
        // unregister calls undo what onCreate registered.
        countTimer.cancel();
        EventBus.getDefault().unregister(this);
        getContentResolver().unregisterContentObserver(mObserver);
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.userregister_title);
        titleBar.setTitle("快速注册");
        titleBar.setLeftClickFinish(this);

        phoneHaveView = (ImageView) findViewById(R.id.userregister_phone_img);
        phoneView = (EditText) findViewById(R.id.userregister_phone);
        phoneDeleteView = findViewById(R.id.userregister_phone_delete);
        // All three fields get the same behaviour: a clear button, focus handling, and an icon
        // that switches between its on and off images.
        bindField(phoneView, phoneDeleteView, phoneHaveView,
                R.drawable.edit_left_user_on_icon, R.drawable.edit_left_user_off_icon);

        codeHaveView = (ImageView) findViewById(R.id.userregister_code_img);
        codeView = (EditText) findViewById(R.id.userregister_code);
        codeDeleteView = findViewById(R.id.userregister_code_delete);
        bindField(codeView, codeDeleteView, codeHaveView,
                R.drawable.edit_left_code_on_icon, R.drawable.edit_left_code_off_icon);

        pwdHaveView = (ImageView) findViewById(R.id.userregister_pwd_img);
        pwdView = (EditText) findViewById(R.id.userregister_pwd);
        pwdDeleteView = findViewById(R.id.userregister_pwd_delete);
        bindField(pwdView, pwdDeleteView, pwdHaveView,
                R.drawable.edit_left_pw_on_icon, R.drawable.edit_left_pw_off_icon);

        pwdShowView = (CheckBox) findViewById(R.id.userregister_pwd_show);
        pwdShowView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Focus returns to the password field so the toggle acts on the field being typed
                // in.
                pwdView.requestFocus();
                if (isChecked) {
                    pwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display changes.
                pwdView.setSelection(pwdView.length());
            }
        });

        codeBtnView = (Button) findViewById(R.id.userregister_btn_code);
        codeBtnView.setOnClickListener(this);
        registerBtnView = (TextView) findViewById(R.id.userregister_btn);
        registerBtnView.setOnClickListener(this);
    }

    /**
     * 输入框的清除按钮只在有焦点且有内容时显示，左侧图标随是否有内容切换
     */
    private void bindField(final EditText edit, final View deleteView, final ImageView iconView,
                           final int onIcon, final int offIcon) {
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged below, which hides this button and
                // switches to the off icon.
                edit.setText("");
                edit.requestFocus();
            }
        });
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The button is hidden when focus leaves, so only the focused field shows its
                // clear button; INVISIBLE keeps its space in the layout.
                boolean show = hasFocus && !StringUtil.isEmpty(edit.getText().toString());
                deleteView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs for every edit, including setText from the clear button or from an SMS
                // code, so the icon always follows whether the field has content.
                if (StringUtil.isEmpty(s.toString())) {
                    deleteView.setVisibility(View.INVISIBLE);
                    iconView.setImageResource(offIcon);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(onIcon);
                }
            }
        });
    }

    private void initData() {
        // Sixty seconds in one-second steps. Each tick shows the remaining whole seconds: 42500 ms
        // left reads "42秒后重试". The button stays disabled until onFinish restores it. The timer is
        // only started by a successful captcha reply.
        countTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeBtnView.setText(millisUntilFinished / 1000 + "秒后重试");
                codeBtnView.setBackgroundResource(R.drawable.common_selector_grey_bg_02);
                codeBtnView.setEnabled(false);
            }

            @Override
            public void onFinish() {
                codeBtnView.setText("获取验证码");
                codeBtnView.setBackgroundResource(R.drawable.common_selector_grey_bg_01);
                codeBtnView.setEnabled(true);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.userregister_btn_code) {
            getCodeFun();
        } else if (id == R.id.userregister_btn) {
            registerFun();
        }
    }

    /**
     * 获取验证码
     */
    private void getCodeFun() {
        // This is a local variable; the phone field is set only by registerFun.
        String phone = phoneView.getText().toString().trim();
        if (StringUtil.isEmpty(phone) || !StringUtil.isMobileNumber(phone)) {
            UIUtil.showToast(this, "请输入有效手机号");
            return;
        }
        // The button is disabled before sending, so repeated taps cannot send several requests.
        // The reply handler then either starts the countdown or re-enables the button.
        codeBtnView.setEnabled(false);
        codeBtnView.setBackgroundResource(R.drawable.common_selector_grey_bg_02);
        UIUtil.showWaitDialog(this);
        // The reply arrives later as an SmsCaptchaResponse event.
        UserModuleMgr.getInstance().getSmsCaptcha(phone, SMS_SOURCE_TYPE);
    }

    /**
     * 注册
     */
    private void registerFun() {
        // Kept in the field so the sign-up reply handler can store it in the user record.
        phone = phoneView.getText().toString().trim();
        if (StringUtil.isEmpty(phone) || !StringUtil.isMobileNumber(phone)) {
            UIUtil.showToast(this, "请输入有效手机号");
            return;
        }
        String code = codeView.getText().toString().trim();
        if (StringUtil.isEmpty(code)) {
            UIUtil.showToast(this, "请输入验证码");
            return;
        }
        // The password is trimmed too, so leading and trailing spaces are never sent.
        String pwd = pwdView.getText().toString().trim();
        if (StringUtil.isEmpty(pwd)) {
            UIUtil.showToast(this, "请输入密码");
            return;
        }
        UIUtil.showWaitDialog(this);
        // The reply arrives as a SignUpResponse event; the wait dialog stays open until that
        // handler dismisses it.
        UserModuleMgr.getInstance().userSignUp(phone, pwd, code);
    }

    /**
     * 通过短信监听获取验证码
     */
    public void onEventMainThread(SmsEvent event) {
        // A null event or an empty body is ignored. The code is taken from the message body, and
        // only a non-empty result overwrites the field.
        if (event != null && !StringUtil.isEmpty(event.body)) {
            String verifyCode = StringUtil.getCodeBySmsObserver(event.body);
            if (!StringUtil.isEmpty(verifyCode)) {
                codeView.setText(verifyCode);
            }
        }
    }

    public void onEventMainThread(SmsCaptchaResponse res) {
        // 只处理本界面请求的验证码
        if (null != res && SMS_SOURCE_TYPE.equals(res.sourceType)) {
            // Replies with another sourceType fall through without dismissing the dialog or
            // touching the button.
            UIUtil.dismissDlg();
            String msg = "亲，验证码发送失败";
            // "1000" is the success code. Only then does the countdown start, which keeps the
            // button disabled for 60 seconds.
            if ("1000".equals(res.code)) {
                msg = "亲，验证码发送成功";
                countTimer.start();
            } else {
                // When the server sends a message, it replaces the default failure text.
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                codeBtnView.setEnabled(true);
                codeBtnView.setBackgroundResource(R.drawable.common_selector_grey_bg_01);
            }
            UIUtil.showToast(this, msg);
        }
    }

    public void onEventMainThread(SignUpResponse res) {
        // A null reply is ignored and leaves the wait dialog open.
        if (null == res) {
            return;
        }
        UIUtil.dismissDlg();
        String msg = "亲，注册失败请再次尝试";
        // Success needs code "1000" and a result with both user_id and session_id. In every other
        // case the server message or the default text is shown, and the user stays on this screen.
        if (!"1000".equals(res.code)
                || null == res.result
                || StringUtil.isEmpty(res.result.user_id)
                || StringUtil.isEmpty(res.result.session_id)) {
            if (!StringUtil.isEmpty(res.msg)) {
                msg = res.msg;
            }
            UIUtil.showToast(this, msg);
            return;
        }

        SignUpResponse.SignUpResult sr = res.result;
        // The push alias is set to the new user id before the user is stored.
        BumuPushManger.getInstance().addAlias(sr.user_id);

        UserBean userBean = new UserBean();
        userBean.setSessionId(sr.session_id);
        userBean.setUserId(sr.user_id);
        userBean.setNickName(sr.nick_name);
        userBean.setPhone(phone);
        // An insert result of 0 counts as failure; the user is then neither posted nor taken to
        // the main screen.
        long ret = UserDbManger.getInstance().insert(userBean);
        if (ret != 0) {
            UIUtil.showToast(this, "亲，注册成功");
            // The stored user is posted as an event for any EventBus subscriber.
            EventBus.getDefault().post(userBean);
            // 与找回密码一样回到主界面，登录界面等中间页面一并关闭
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP closes the activities above an existing MainActivity in the task. finish()
            // also closes this screen when no MainActivity was there to clear back to.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            UIUtil.showToast(this, msg);
        }
    }
}
