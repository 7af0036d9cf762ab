/*
 * Runs the password recovery screen. The user enters a phone number and requests an SMS captcha,
 * then enters the captcha and a new password twice and submits. Both requests go out through
 * UserModuleMgr, and their results come back as EventBus events to the onEventMainThread
 * overloads, which run after onCreate has registered the activity. An SmsEvent carrying a message
 * body can fill in the captcha field automatically. On a successful reset, the returned account
 * data becomes a UserBean, which is stored, posted on the bus, and followed by opening
 * MainActivity; the phone field set in findFun carries the submitted number over to that handler.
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
import com.dorrofen.arya.ui.activity.user.api.bean.ForgetPwdResponse;
import com.dorrofen.arya.ui.activity.user.api.bean.SmsCaptchaResponse;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

public class UserFindPwdActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    //电话号
    private EditText phoneView;
    private ImageView phoneHaveView;
    private View phoneDeleteView;

    //验证码
    private EditText codeView;
    private ImageView codeHaveView;
    private View codeDeleteView;

    //密码
    private EditText pwdView;
    private ImageView pwdHaveView;
    private View pwdDeleteView;
    private CheckBox pwdShowView;

    //确认密码
    private EditText re_pwdView;
    private ImageView rePwdHaveView;
    private View rePwdDeleteView;
    private CheckBox rePwdShowView;

    //获取验证码按钮
    private Button codeBtnView;
    //确定按钮
    private TextView confirmBtnView;


    /**
     * 监听验证码
     */
    private SmsObserver mObserver;
    /**
     * Assigned only by findFun and read by the ForgetPwdResponse handler. getCodeFun declares a
     * local of the same name and leaves this field untouched.
     */
    private String phone;
    //消息处理
    private Handler mhandle = new Handler();
    //发送短信验证码时的倒计时
    private CountDownTimer countTimer = null;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_find_pwd);

        // The observer's Handler is created here on the main thread, so its callbacks are
        // delivered on the main looper.
        mObserver = new SmsObserver(this, new Handler());
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mObserver);

        // Checked first so the activity is registered on the bus at most once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Views are bound before initData builds the timer, because the timer callbacks write to
        // codeBtnView.
        initView();
        initData();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.findpwd_title);
        titleBar.setTitle("密码找回");
        titleBar.setLeftClickFinish(this);

        phoneHaveView = (ImageView) findViewById(R.id.findpwd_phone_img);
        phoneView = (EditText) findViewById(R.id.findpwd_phone);
        phoneDeleteView = findViewById(R.id.findpwd_phone_delete);
        phoneDeleteView.setOnClickListener(this);
        // While the field has focus, the clear button shows only if the field holds text; losing
        // focus always hides it. The text watcher below can show it again while unfocused if the
        // text changes.
        phoneView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (!StringUtil.isEmpty(phoneView.getText().toString())) {
                        phoneDeleteView.setVisibility(View.VISIBLE);
                    } else {
                        phoneDeleteView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    phoneDeleteView.setVisibility(View.INVISIBLE);
                }
            }
        });
        phoneView.addTextChangedListener(new MyPhoneTextWatcher());

        codeHaveView = (ImageView) findViewById(R.id.findpwd_code_img);
        codeView = (EditText) findViewById(R.id.findpwd_code);
        codeDeleteView = findViewById(R.id.findpwd_code_delete);
        codeDeleteView.setOnClickListener(this);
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

        pwdHaveView = (ImageView) findViewById(R.id.findpwd_pwd_img);
        pwdView = (EditText) findViewById(R.id.findpwd_pwd);
        pwdDeleteView = findViewById(R.id.findpwd_pwd_delete);
        pwdDeleteView.setOnClickListener(this);
        pwdShowView = (CheckBox) findViewById(R.id.findpwd_pwd_show);
        // Checked shows the password in plain text, unchecked masks it.
        pwdShowView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Focusing the field first lets its focus listener update the clear button.
                pwdView.requestFocus();
                if (isChecked) {
                    pwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end, since swapping the transformation method
                // otherwise leaves it at the start.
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

        rePwdHaveView = (ImageView) findViewById(R.id.findpwd_re_img);
        re_pwdView = (EditText) findViewById(R.id.findpwd_re_pwd);
        rePwdDeleteView = findViewById(R.id.findpwd_re_delete);
        rePwdDeleteView.setOnClickListener(this);
        rePwdShowView = (CheckBox) findViewById(R.id.findpwd_re_pwd_show);
        // Same plain or masked toggle as the first password, applied to the confirmation field.
        rePwdShowView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                re_pwdView.requestFocus();
                if (isChecked) {
                    re_pwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    re_pwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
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

        codeBtnView = (Button) findViewById(R.id.findpwd_btn_code);
        codeBtnView.setOnClickListener(this);

        confirmBtnView = (TextView) findViewById(R.id.findpwd_confirm_btn);
        confirmBtnView.setOnClickListener(this);

    }

    private void initData() {
        // Counts 60,000 ms in 1,000 ms ticks. onFinish restores the label, grey_bg_01 background
        // and enabled state that getCodeFun changed.
        countTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 42,700 ms remaining shows 42. The button is
                // disabled on every tick as well as in getCodeFun.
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
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations from onCreate are undone here, so no further bus events or SMS
        // changes reach this destroyed activity.
        EventBus.getDefault().unregister(this);
        getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public void onClick(View view) {
        // Each clear button empties its own field and refocuses it; the text watcher then hides
        // the button and switches the icon to its off state.
        int i = view.getId();
        if (i == R.id.findpwd_btn_code) {
            getCodeFun();

        } else if (i == R.id.findpwd_confirm_btn) {
            findFun();

        } else if (i == R.id.findpwd_phone_delete) {
            phoneView.setText("");
            phoneView.requestFocus();

        } else if (i == R.id.findpwd_code_delete) {
            codeView.setText("");
            codeView.requestFocus();

        } else if (i == R.id.findpwd_pwd_delete) {
            pwdView.setText("");
            pwdView.requestFocus();

        } else if (i == R.id.findpwd_re_delete) {
            re_pwdView.setText("");
            re_pwdView.requestFocus();

        }
    }

    /**
     * 获取验证码
     */
    private void getCodeFun() {
        // A number must be non-empty and pass isMobileNumber, otherwise the method toasts and
        // returns. Disabling the button blocks repeat taps while the request is in flight. It is
        // re-enabled by the failure branch of the SmsCaptchaResponse handler, or by the timer's
        // onFinish after a success.
        String phone = phoneView.getText().toString().trim();
        if (StringUtil.isEmpty(phone) || !StringUtil.isMobileNumber(phone)) {
            UIUtil.showToast(this, "请输入有效手机号");
            return;
        }
        codeBtnView.setEnabled(false);
        codeBtnView.setBackgroundResource(R.drawable.common_selector_grey_bg_02);
        UIUtil.showWaitDialog(this);
        // The response handler accepts only responses whose sourceType is "1", which matches the
        // value passed here.
        UserModuleMgr.getInstance().getSmsCaptcha(phone, "1");
    }

    /**
     * 密码找回
     */
    private void findFun() {
        // Checks run in order: phone, captcha, both passwords present, passwords equal. The first
        // one that fails shows its toast and stops. Trimming means a password of only spaces
        // counts as empty, and edge spaces are dropped before sending.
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
        // Argument order is phone, new password, captcha. The wait dialog stays up until the
        // ForgetPwdResponse handler dismisses it.
        UserModuleMgr.getInstance().userForgetPwd(phone, pwd, code);
    }

    /**
     * 通过短信监听获取验证码
     */
    public void onEventMainThread(SmsEvent event) {
        // A null or empty body, or a body from which getCodeFun extracts no code, leaves the
        // captcha field unchanged. Setting the text triggers MyCodeTextWatcher, which swaps the
        // icon to its on state.
        String body = event.body;

        if (!StringUtil.isEmpty(body)) {
            String verifyCode = StringUtil.getCodeBySmsObserver(body);
            if (!StringUtil.isEmpty(verifyCode)) {
                codeView.setText(verifyCode);
            }
        }

    }

    /**
     * A null response is ignored and the wait dialog stays open. Success requires code "1000", a
     * non-null result, and non-empty user_id and session_id. Any other case shows the server's msg
     * if present, otherwise the default failure text.
     */
    public void onEventMainThread(ForgetPwdResponse res) {
        if (null != res) {
            UIUtil.dismissDlg();
            String msg = "亲，密码找回失败";

            if (!"1000".equals(res.code)
                    || null == res.result
                    || StringUtil.isEmpty(res.result.user_id)
                    || StringUtil.isEmpty(res.result.session_id)
                    ) {
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(this, msg);
                return;
            }

            ForgetPwdResponse.ForgetPwdBean sr = res.result;
            // The alias is added before the database insert, so it is set even when the insert
            // returns 0 and the screen reports failure.
            BumuPushManger.getInstance().addAlias(sr.user_id);//先保存alias

            UserBean userBean = new UserBean();
            userBean.setSessionId(sr.session_id);
            userBean.setUserId(sr.user_id);
            userBean.setNickName(sr.nick_name);
            userBean.setPoints(sr.points);
            userBean.setAvatarUrl(sr.avatar_url);
            userBean.setAcceptOffer(sr.accept_offer);
            userBean.setCheckinComplete(sr.checkin_complete);
            userBean.setCorpCheckinCode(sr.corp_checkin_code);

            // Uses the number captured when the form was submitted, so edits made to the phone
            // field afterwards do not change what is stored.
            userBean.setPhone(phone);

            // A return of 0 is treated as a failed save: the failure toast is shown and the flow
            // stays on this screen.
            long l = UserDbManger.getInstance().insert(userBean);
            if (l != 0) {
                msg = "亲，密码找回成功";
                UIUtil.showToast(this, msg);

                // Posts the new UserBean on the bus so that other registered subscribers receive
                // the logged-in user.
                EventBus.getDefault().post(userBean);

                Intent intent = new Intent(this, MainActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, every
                // activity above it is removed, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                UIUtil.showToast(this, msg);
            }
        }
    }

    public void onEventMainThread(SmsCaptchaResponse res) {
        // Responses with any other sourceType are ignored entirely, including the dialog
        // dismissal.
        if (null != res && "1".equals(res.sourceType)) {
            UIUtil.dismissDlg();
            String msg = "亲，验证码发送失败";
            if ("1000".equals(res.code)) {
                msg = "亲，验证码发送成功";
                // Starting the countdown keeps the button disabled until onFinish, so it is not
                // re-enabled here.
                countTimer.start();
            } else {
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }

                // On failure the button comes back immediately, undoing the disabled state set by
                // getCodeFun.
                codeBtnView.setEnabled(true);
                codeBtnView.setBackgroundResource(R.drawable.common_selector_grey_bg_01);
            }
            UIUtil.showToast(this, msg);
        }
    }

    /**
     * 手机号输入判断
     */
    class MyPhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button and the active icon follow whether the field is empty, regardless
            // of focus. Clearing to empty switches back to the off icon.
            if (StringUtil.isEmpty(editable.toString())) {
                phoneDeleteView.setVisibility(View.INVISIBLE);
                phoneHaveView.setImageResource(R.drawable.edit_left_user_off_icon);
            } else {
                phoneDeleteView.setVisibility(View.VISIBLE);
                phoneHaveView.setImageResource(R.drawable.edit_left_user_on_icon);
            }
        }
    }

    /**
     * 验证码输入判断
     */
    class MyCodeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Same empty or non-empty toggle as the phone watcher, using the captcha icons.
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
     * 密码输入判断
     */
    class MyPwdTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Same toggle for the new password field, with the password icons.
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
     * Updates the confirmation field's clear button and icon. It uses the same password icons as
     * the first password field, so both fields look identical when filled.
     */
    class MyRePwdTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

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
