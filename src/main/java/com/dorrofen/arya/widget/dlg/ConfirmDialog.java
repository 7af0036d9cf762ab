/*
 * Shows a two-button confirm dialog on the shared dialog_confirm layout, configured only through
 * its constructors. The constructor stores the texts, colour ids and right-button listener.
 * initView, run once from onCreate, binds them to the layout's views. onClick handles both buttons
 * in one listener, telling them apart by view id.
 */
package com.dorrofen.arya.widget.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.util.StringUtil;

/**
 * 两个按钮的确认框（WarnDialog 的双按钮版）：左键只关闭，右键先回调再关闭。
 * 颜色参数是颜色资源 id（R.color.xxx），0 表示用布局里的颜色。
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
	private TextView titleView;
	private TextView contentView;
	private TextView leftBut;
	private TextView rightBut;

	private String mTitle = "";
	private String mContent = "";
	private String mLeftText = "";
	private String mRightText = "";
	private int mLeftColor;
	private int mRightColor;

	private Context mContext;
	/**
	 * Only the right button has a caller hook. The left button just closes the dialog.
	 */
	private View.OnClickListener mRightListener;

	public ConfirmDialog(Context context, String title, String content, String leftText, String rightText,
						 int leftColor, int rightColor, View.OnClickListener rightListener) {
		super(context, R.style.commonConfirmDialog);
		mContext = context;
		mTitle = title;
		mContent = content;
		mLeftText = leftText;
		mRightText = rightText;
		mLeftColor = leftColor;
		mRightColor = rightColor;
		mRightListener = rightListener;
	}

	/**
	 * 按钮颜色取布局默认值。
	 */
	public ConfirmDialog(Context context, String title, String content, String leftText, String rightText,
						 View.OnClickListener rightListener) {
		// Passing 0 for both colours makes initView skip setTextColor, so the layout's colours are
		// kept.
		this(context, title, content, leftText, rightText, 0, 0, rightListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		// Tapping outside dismisses the dialog without calling the right listener, the same as the
		// left button.
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.dialog_confirm_title);
		// 空标题/空内容隐藏，布局随之收拢
		if (StringUtil.isEmpty(mTitle)) {
			titleView.setText("");
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(mTitle);
			titleView.setVisibility(View.VISIBLE);
		}

		contentView = (TextView) findViewById(R.id.dialog_confirm_content);
		if (StringUtil.isEmpty(mContent)) {
			contentView.setText("");
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setText(mContent);
			contentView.setVisibility(View.VISIBLE);
		}

		leftBut = (TextView) findViewById(R.id.dialog_confirm_left);
		leftBut.setOnClickListener(this);
		// An empty text leaves the layout's default label in place instead of blanking the button.
		if (!StringUtil.isEmpty(mLeftText)) {
			leftBut.setText(mLeftText);
		}
		if (mLeftColor != 0) {
			// The id is resolved against mContext's resources when the dialog is created, not when
			// it is constructed.
			leftBut.setTextColor(mContext.getResources().getColor(mLeftColor));
		}

		rightBut = (TextView) findViewById(R.id.dialog_confirm_right);
		rightBut.setOnClickListener(this);
		if (!StringUtil.isEmpty(mRightText)) {
			rightBut.setText(mRightText);
		}
		if (mRightColor != 0) {
			rightBut.setTextColor(mContext.getResources().getColor(mRightColor));
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Both buttons share this listener, so the view id decides which action runs.
		if (id == R.id.dialog_confirm_left) {
			dismiss();
		} else if (id == R.id.dialog_confirm_right) {
			// 回调在 dismiss 之前，回调里仍可见对话框
			if (mRightListener != null) {
				mRightListener.onClick(view);
			}
			dismiss();
		}
	}
}
