/*
 * Runs the phone-and-password login screen. Each input has a clear button and a left-side icon
 * that follow whether the field has text and focus, and a checkbox switches password masking on
 * and off. The login button validates both fields, shows a wait dialog and passes the credentials
 * to UserModuleMgr.userSignIn, then the screen waits for a SignInResponse through EventBus. On
 * code "1000" the result becomes a UserBean, which is stored through UserDbManger, posted on
 * EventBus, and the screen closes; any other outcome shows a toast and the screen stays open.
 */
package com.dorrofen.arya.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.database.mgr.UserDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.push.BumuPushManger;
import com.dorrofen.arya.ui.activity.user.api.UserModuleMgr;
import com.dorrofen.arya.ui.activity.user.api.bean.SignInResponse;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private ImageView phoneHaveView, pwdHaveView;
    private EditText phoneView, pwdView;
    private TextView loginBtnView, findPwdView;
    private View phoneDeleteView, pwdDeleteView;
    private CheckBox pwdShowView;

    private Handler mhandler = new Handler();

    /**
     * Set by loginFun from the trimmed input and read by the response handler, so the stored phone
     * is the one submitted, even if the field is edited while the request is pending.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // The isRegistered check avoids registering the same instance twice; onDestroy unregisters
        // it so a finished screen no longer receives SignInResponse events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.userlogin_title);
        titleBar.setTitle("登录");
        titleBar.setLeftClickFinish(this);
        titleBar.setRightTextButton("快速注册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserLoginActivity.this, UserRegisterActivity.class));
            }
        });

        phoneHaveView = (ImageView) findViewById(R.id.userlogin_phone_img);
        phoneView = (EditText) findViewById(R.id.userlogin_phone);
        phoneDeleteView = findViewById(R.id.userlogin_phone_delete);
        phoneDeleteView.setOnClickListener(this);
        // The clear button shows only while the phone field has focus and text, and losing focus
        // always hides it; MyPhoneTextWatcher re-evaluates it on every edit.
        phoneView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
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

        pwdHaveView = (ImageView) findViewById(R.id.userlogin_pwd_img);
        pwdView = (EditText) findViewById(R.id.userlogin_pwd);
        pwdDeleteView = findViewById(R.id.userlogin_pwd_delete);
        pwdDeleteView.setOnClickListener(this);
        pwdShowView = (CheckBox) findViewById(R.id.userlogin_pwd_show);
        pwdShowView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text and unchecked masks it; focus moves to
                // the field first and the caret is put back at the end, so typing continues after
                // the last character.
                pwdView.requestFocus();
                if (b) {
                    pwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdView
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                }
                pwdView.setSelection(pwdView.length());
            }
        });
        pwdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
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

        loginBtnView = (TextView) findViewById(R.id.userlogin_login_btn);
        loginBtnView.setOnClickListener(this);

        findPwdView = (TextView) findViewById(R.id.userlogin_find_pwd);
        findPwdView.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
    }

    @Override
    public void onClick(View v) {
        // One handler serves four views by id: login, forgot password, and the two clear buttons,
        // which empty their field and give it focus again.
        int i = v.getId();
        if (i == R.id.userlogin_login_btn) {
            loginFun();

        } else if (i == R.id.userlogin_find_pwd) {
            startActivity(new Intent(this, UserFindPwdActivity.class));

        } else if (i == R.id.userlogin_phone_delete) {
            phoneView.setText("");
            phoneView.requestFocus();

        } else if (i == R.id.userlogin_pwd_delete) {
            pwdView.setText("");
            pwdView.requestFocus();

        }
    }

    private void loginFun() {
        // The input is trimmed before validation, so surrounding spaces neither fail
        // isMobileNumber nor reach the server; an empty string is rejected by the first check.
        phone = phoneView.getText().toString().trim();
        if (StringUtil.isEmpty(phone) || !StringUtil.isMobileNumber(phone)) {
            UIUtil.showToast(UserLoginActivity.this, "请输入有效手机号");
            return;
        }

        // The password is trimmed too, so leading and trailing spaces are never sent, and a
        // password made only of spaces counts as empty.
        String pwd = pwdView.getText().toString().trim();
        if (StringUtil.isEmpty(pwd)) {
            UIUtil.showToast(UserLoginActivity.this, "请输入密码");
            return;
        }

        // The wait dialog stays up until onEventMainThread dismisses it, because the result of
        // userSignIn arrives only through that handler.
        UIUtil.showWaitDialog(UserLoginActivity.this);
        UserModuleMgr.getInstance().userSignIn(phone, pwd);
    }

    /**
     * The message starts as a generic failure and is replaced by res.msg only when the code is not
     * "1000" and msg is non-empty. With code "1000" but a null result, or an insert that returns
     * 0, the generic toast appears and the screen stays open. A null response returns before the
     * dialog is dismissed.
     */
    public void onEventMainThread(SignInResponse res) {
        if (res == null) return;
        UIUtil.dismissDlg();
        String msg = "亲，登录失败请再次尝试";
        if ("1000".equals(res.code)) {
            if (res.result != null) {
                SignInResponse.SignInBean signInBean = res.result;
                // The push alias is added before the user is stored, so it is set even if the
                // insert then fails.
                BumuPushManger.getInstance().addAlias(signInBean.user_id);
                UserBean userBean = new UserBean();
                userBean.setSessionId(signInBean.session_id);
                userBean.setUserId(signInBean.user_id);
                userBean.setNickName(signInBean.nick_name);
                userBean.setPoints(signInBean.points);
                userBean.setAvatarUrl(signInBean.avatar_url);
                userBean.setAcceptOffer(signInBean.accept_offer);
                userBean.setCheckinComplete(signInBean.checkin_complete);
                userBean.setCorpCheckinCode(signInBean.corp_checkin_code);
                userBean.setPhone(phone);
                // A return of 0 from insert counts as a failed save. Any other value posts the new
                // UserBean so other subscribers see the logged-in user, and then closes the
                // screen.
                long ret = UserDbManger.getInstance().insert(userBean);
                if (ret != 0) {
                    UIUtil.showToast(this, "亲，登录成功");
                    EventBus.getDefault().post(userBean);
                    finish();
                    return;
                }
            }
        } else {
            if (!StringUtil.isEmpty(res.msg)) {
                msg = res.msg;
            }
        }
        UIUtil.showToast(UserLoginActivity.this, msg);
    }

    /**
     * Empty text hides the clear button and shows the off icon. Any text shows the button and the
     * on icon, whatever the focus.
     */
    class MyPhoneTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtil.isEmpty(s.toString())) {
                phoneDeleteView.setVisibility(View.INVISIBLE);
                phoneHaveView.setImageResource(R.drawable.edit_left_user_off_icon);
            } else {
                phoneDeleteView.setVisibility(View.VISIBLE);
                phoneHaveView.setImageResource(R.drawable.edit_left_user_on_icon);
            }
        }
    }

    /**
     * Applies the same rule as MyPhoneTextWatcher to the password field and its own icons.
     */
    class MyPwdTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtil.isEmpty(s.toString())) {
                pwdDeleteView.setVisibility(View.INVISIBLE);
                pwdHaveView.setImageResource(R.drawable.edit_left_pw_off_icon);
            } else {
                pwdDeleteView.setVisibility(View.VISIBLE);
                pwdHaveView.setImageResource(R.drawable.edit_left_pw_on_icon);
            }
        }
    }


}
