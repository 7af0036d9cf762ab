/*
 * Shows the account name in the shared dialog_confirm layout and copies it to the clipboard on
 * request. The name is read from resources once in the constructor and used both in the message
 * and as the copied text.
 */
package com.dorrofen.arya.widget.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.util.UIUtil;

/**
 * 设置页的"微信公众号"：显示公众号名称，"复制"把名称放进剪贴板，方便到微信里搜索关注。
 * 名称取字符串资源 dialogs_weixin_pub_num。
 */
public class WeiXinPubNumDialog extends Dialog implements View.OnClickListener {

	private Activity mActivity;
	private String mPubNum;

	public WeiXinPubNumDialog(Activity activity) {
		super(activity, R.style.commonConfirmDialog);
		mActivity = activity;
		mPubNum = activity.getString(R.string.dialogs_weixin_pub_num);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		// Tapping outside closes the dialog, the same as the close button.
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		TextView titleView = (TextView) findViewById(R.id.dialog_confirm_title);
		titleView.setText("微信公众号");
		TextView contentView = (TextView) findViewById(R.id.dialog_confirm_content);
		contentView.setText("在微信中搜索公众号“" + mPubNum + "”并关注，\n及时获取社保、工资和入职消息");
		TextView closeView = (TextView) findViewById(R.id.dialog_confirm_left);
		closeView.setText("关闭");
		closeView.setOnClickListener(this);
		TextView copyView = (TextView) findViewById(R.id.dialog_confirm_right);
		copyView.setText("复制公众号");
		copyView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialog_confirm_right) {
			ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			// getSystemService can return null. In that case the copy and its toast are skipped,
			// but the dialog still closes.
			if (clipboard != null) {
				// "weixin" is only the clip's label; the copied text is mPubNum.
				clipboard.setPrimaryClip(ClipData.newPlainText("weixin", mPubNum));
				UIUtil.showToast(mActivity, "已复制，请到微信中搜索关注");
			}
			dismiss();
		} else if (id == R.id.dialog_confirm_left) {
			dismiss();
		}
	}
}
