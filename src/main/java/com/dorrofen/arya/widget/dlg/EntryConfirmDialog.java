/*
 * Shows a reminder dialog with fixed texts on the shared dialog_confirm layout that either records
 * a dismissal or resumes the entry flow. The left button stores the cancel flag through
 * SimplePreference and closes the dialog. The right button closes the dialog and reads the current
 * user from UserManger. It then opens EnterpriseActivity with the saved check-in code, or shows a
 * toast when the user has none.
 */
package com.dorrofen.arya.widget.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.entry.process.EnterpriseActivity;
import com.dorrofen.arya.util.SimplePreference;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;

/**
 * 已确认入职要求、但入职流程未走完时的提醒框。
 * "继续入职"：带上用户保存的入职口令打开企业入职页（与首页"继续入职"按钮相同）；
 * "暂不入职"：记下 sp_entry_confirm_cancel = "1"，之后首页不再弹出（重新确认入职时清掉）。
 */
public class EntryConfirmDialog extends Dialog implements View.OnClickListener {

	/** 首页据此判断用户是否取消过提醒 */
	private static final String SP_ENTRY_CONFIRM_CANCEL = "sp_entry_confirm_cancel";

	/**
	 * This is kept as an Activity so startActivity runs from an activity context without needing a
	 * new-task flag.
	 */
	private Activity mActivity;

	public EntryConfirmDialog(Activity activity) {
		super(activity, R.style.commonConfirmDialog);
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		// 只有两个按钮能做出选择
		setCanceledOnTouchOutside(false);
		initView();
	}

	private void initView() {
		TextView titleView = (TextView) findViewById(R.id.dialog_confirm_title);
		titleView.setText("入职提醒");
		TextView contentView = (TextView) findViewById(R.id.dialog_confirm_content);
		contentView.setText("您已确认入职要求，入职流程还没有完成，是否继续入职？");
		TextView cancelView = (TextView) findViewById(R.id.dialog_confirm_left);
		cancelView.setText("暂不入职");
		cancelView.setOnClickListener(this);
		TextView confirmView = (TextView) findViewById(R.id.dialog_confirm_right);
		confirmView.setText("继续入职");
		confirmView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialog_confirm_left) {
			SimplePreference.getPreference(mActivity).saveString(SP_ENTRY_CONFIRM_CANCEL, "1");
			dismiss();
		} else if (id == R.id.dialog_confirm_right) {
			// The dialog is dismissed first, so it is closed whether the entry page opens or the
			// toast shows.
			dismiss();
			UserBean userBean = UserManger.getInstance().getCurrentUser();
			// 继续入职需要入职口令；没有口令只能重新扫码
			if (userBean != null && !StringUtil.isEmpty(userBean.getCorpCheckinCode())) {
				Intent intent = new Intent(mActivity, EnterpriseActivity.class);
				// The receiving activity reads the code under this exact key, so both sides must
				// change together.
				intent.putExtra("employe_checkincode_intent", userBean.getCorpCheckinCode());
				mActivity.startActivity(intent);
			} else {
				UIUtil.showToast(mActivity, "请重新扫描入职");
			}
		}
	}
}
