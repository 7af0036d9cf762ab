/*
 * Displays one company notice passed in the launching intent under
 * enterprise_notice_detail_intent. initIntent reads it, then initView finds the three text views
 * and changeUi fills them. When the extra is missing the activity calls finish, but onCreate still
 * continues into initView, and changeUi's null check then leaves the views as laid out.
 */
package com.dorrofen.arya.ui.activity.entry.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.CorpNoticeBean;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.widget.TitleBar;

/**
  * 企业公告详情
  */
public class EnterpriseNoticeDetailActivity extends BaseActivity {
    private Activity mActivity;
    private TitleBar mTitleBar;
    private CorpNoticeBean mCorpNotice;

    private TextView contentTitleView;
    private TextView contentTimeView;
    private TextView contentView;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_enterprise_notice_detail);
        mActivity = this;
        initIntent();
        initView();
    }

    /**
      * 加载intent传递过来的值
      * <p>Description: 如果没有公告数据，直接finish掉</p>
     */
    private void initIntent() {
        Intent intent = getIntent();
        // The extra is cast to CorpNoticeBean, so the caller must put that type under this key.
        if(intent!=null && intent.hasExtra("enterprise_notice_detail_intent")) {
            mCorpNotice = (CorpNoticeBean) intent.getSerializableExtra("enterprise_notice_detail_intent");
        }
        // finish only marks the activity to close; control still returns to onCreate, which goes
        // on to initView.
        if(mCorpNotice == null) {
            finish();
        }
    }

    /**
      * 加载view内容
     */
    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.enterprisenoticedetail_title);
        mTitleBar.setTitle("企业公告");
        mTitleBar.setLeftClickFinish(mActivity);

        contentTitleView = (TextView) findViewById(R.id.enterprisenoticedetail_content_title);
        contentTimeView = (TextView) findViewById(R.id.enterprisenoticedetail_content_time);
        contentView = (TextView) findViewById(R.id.enterprisenoticedetail_content_content);
        changeUi();
    }

    /**
      * 设置ui内容
     */
    private void changeUi() {
        // Empty fields become empty strings here, unlike the "--" the list rows show, and
        // createTime passes through TimeUtil.getYMD as in the list.
        if(mCorpNotice!=null) {
            if(StringUtil.isEmpty(mCorpNotice.title)) {
                contentTitleView.setText("");
            } else {
                contentTitleView.setText(mCorpNotice.title);
            }

            if(StringUtil.isEmpty(mCorpNotice.createTime)) {
                contentTimeView.setText("");
            } else {
                contentTimeView.setText(TimeUtil.getYMD(mCorpNotice.createTime));
            }

            if(StringUtil.isEmpty(mCorpNotice.content)) {
                contentView.setText("");
            } else {
                contentView.setText(mCorpNotice.content);
            }
        }
    }

}
