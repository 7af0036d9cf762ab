/*
 * Lets the user edit one text field passed in as a PropertyBean and returns the edited bean as the
 * activity result. initIntent reads the bean and its limits before initView builds the title bar,
 * the length counter and the input box, so initView relies on propertyBean and maxLength already
 * being set. Each text change refreshes the counter through mTextWatcher and setLeftCount. Leaving
 * goes through backClick, which asks for confirmation when the text differs from the passed
 * content. The right title button goes through btnBackClick, which may check a phone number before
 * putting the bean back into the result intent.
 */
package com.dorrofen.arya.ui.activity.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.ui.activity.property.bean.PropertyBean;
import com.dorrofen.arya.ui.activity.property.constant.PropertyConstant;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.ConfirmDialog;

/**
 * Description: 编辑
 */
public class PropertyEditActivity extends BaseActivity {

    private TitleBar titleBar;
    private View contentLay;
    private TextView editCount;
    private EditText editContent;

    private PropertyBean propertyBean;
    private Activity mactivity;

    /**
     * Character limit for both the input filter and the counter label; stays 10 when the bean's
     * maxLong is 0.
     */
    private int maxLength = 10;

    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_edit);
        mactivity = this;
        initIntent();
        // initIntent has already called finish() when no bean arrived; returning here skips
        // initView, which would dereference the null bean.
        if (propertyBean == null) {
            return;
        }
        initView();
    }

    /**
     * 初始化传入参数
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(PropertyConstant.PROPERTY_BEAN_INTENT)) {
            propertyBean = (PropertyBean) intent.getSerializableExtra(PropertyConstant.PROPERTY_BEAN_INTENT);
            if (propertyBean != null) {
                // A maxLong of 0 means no limit was given, so the default of 10 is kept; e.g.
                // maxLong 30 sets maxLength to 30.
                if (propertyBean.maxLong != 0) {
                    maxLength = propertyBean.maxLong;
                }
                type = propertyBean.type;
            }
        }
        if (null == propertyBean){
            finish();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        contentLay = findViewById(R.id.propertyedit_title);
        titleBar = (TitleBar) findViewById(R.id.propertyedit_title);
        titleBar.setTitle(propertyBean.title);

        //点击左上角 返回
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClick();
            }
        });
        titleBar.setRightTextButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBackClick();
            }
        });
        editCount = (TextView) findViewById(R.id.propertyedit_count);
        String editCountStr = "0/" + maxLength;
        editCount.setText(editCountStr);
        editContent = (EditText) findViewById(R.id.propertyedit_content);
        // The watcher is attached before setText, so the preset content fires afterTextChanged and
        // the counter shows its real length from the start.
        editContent.addTextChangedListener(mTextWatcher);
        editContent.setText(propertyBean.content);
        editContent.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)});
        if ("PHONE".equals(type)){
            editContent.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else{
            // Only limits above 12 get the multi-line box; e.g. maxLength 30 gives 3 to 4 lines
            // aligned to the top, while 12 stays single-line text.
            if (maxLength > 12) {
                editContent.setMinLines(3);
                editContent.setMaxLines(4);
                editContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editContent.setGravity(Gravity.TOP);
                editContent.setSingleLine(false);
                editContent.setHorizontallyScrolling(false);
            } else {
                editContent.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
        editContent.setSelection(editContent.length());
    }

    /**
     * 返回按钮
     */
    private void backClick() {
        String contentNew = editContent.getText().toString();
        // Compares against the content passed in, not against any value saved since; any
        // difference asks before discarding.
        if (!contentNew.equals(propertyBean.content)) {
            ConfirmDialog dialog = new ConfirmDialog(mactivity,
                    "提示", "确定要离开吗？",
                    "点错了", "确定", R.color.common_text_color_11, R.color.common_text_color_06,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
            dialog.show();
        } else {
            finish();
        }
    }
    /**
     * 返回成功的按钮
     */
    public void btnBackClick(){
        String value = editContent.getText().toString();
        // Only checkFlag "1" turns on validation; a value that then fails
        // StringUtil.isMobileNumber keeps the screen open with a toast and returns nothing.
        if (!StringUtil.isEmpty(propertyBean.checkFlag) && "1".equals(propertyBean.checkFlag)
                && !StringUtil.isMobileNumber(value)){
            UIUtil.showToast(mactivity, "联系人手机号格式不正确");
        }else {
            // The same bean object goes back, so the caller keeps its id and title and sees only
            // the content changed.
            propertyBean.content = value;
            Intent intent = new Intent();
            intent.putExtra(PropertyConstant.PROPERTY_BEAN_INTENT, propertyBean);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
    /**
     * android 返回键被点击
     */
    @Override
    public void onBackPressed() {
        // Routes the hardware back key through the same unsaved-change check as the title bar's
        // left button.
        backClick();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void afterTextChanged(Editable s) {
            setLeftCount();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private void setLeftCount() {
        // When the count passes maxLength the label shows 0 rather than the count; e.g. 12
        // characters with a limit of 10 shows 0/10.
        if (maxLength - getInputCount() < 0) {
            editCount.setText("0/" + maxLength);
        } else {
            editCount.setText(getInputCount() + "/" + maxLength);
        }
        contentLay.postInvalidate();
    }

    private long getInputCount() {
        return calculateLength(editContent.getText().toString());
    }

    /**
     * Both branches add one, so every char, ASCII or not, counts once and the result equals the
     * string length; e.g. "ab" plus one Chinese character gives 3.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 1;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }
}
