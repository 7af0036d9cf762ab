/*
 * Shows a confirm-only message dialog that can be closed by touching outside. Three constructors
 * store title, content and listener, plus optionally a button text and a color resource; initView
 * applies them on first show, hiding the title or content when empty and keeping the layout's own
 * button text and color when none is given. Pressing confirm calls the caller's listener with the
 * button view and then dismisses.
 */
package com.dorrofen.arya.widget.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.util.StringUtil;

public class WarnDialog extends Dialog implements View.OnClickListener{
	private TextView titleView;
	private TextView contentView;
	private TextView confirmBut;
	
	private String mtitle = "";
	private String mcontent = "";
	private String mConfirmText = "";

	private Context mcontext;
	private View.OnClickListener mlistener;
	/**
	 * A color resource id; the default 0 means no color was supplied, which is what the first and
	 * third constructors leave.
	 */
	private int mConfirmColor;

	public WarnDialog(Context context,String title,String content, View.OnClickListener listener){
		super(context,R.style.commonConfirmDialog);
		mcontext  = context;
		mtitle = title;
		mcontent = content;
		mlistener = listener;
	}

	public WarnDialog(Context context,String title,String content, String confirmText, int confirmColor,
					  View.OnClickListener listener){
		super(context,R.style.commonConfirmDialog);
		mcontext  = context;
		mtitle = title;
		mcontent = content;
		mlistener = listener;
		mConfirmText = confirmText;
		mConfirmColor = confirmColor;
	}

	public WarnDialog(Context context,String title,String content, String confirmText,
					  View.OnClickListener listener){
		super(context,R.style.commonConfirmDialog);
		mcontext  = context;
		mtitle = title;
		mcontent = content;
		mlistener = listener;
		mConfirmText = confirmText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_warn);
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView(){
		titleView = (TextView)findViewById(R.id.dialog_warn_title);
		if(StringUtil.isEmpty(mtitle)){
			titleView.setText("");
			titleView.setVisibility(View.GONE);
		}
		else{
			titleView.setText(mtitle);
			titleView.setVisibility(View.VISIBLE);
		}

		contentView = (TextView)findViewById(R.id.dialog_warn_content);
		if(StringUtil.isEmpty(mcontent)){
			contentView.setText("");
			contentView.setVisibility(View.GONE);
		}
		else{
			contentView.setText(mcontent);
			contentView.setVisibility(View.VISIBLE);
		}

		confirmBut = (TextView)findViewById(R.id.dialog_warn_confirm);
		confirmBut.setOnClickListener(this);
		// An empty or null confirm text leaves the button with its layout text.
		if (!StringUtil.isEmpty(mConfirmText)){
			confirmBut.setText(mConfirmText);
		}
		// Non-zero values are resolved through the context's resources, so this must be a color
		// resource id, not a raw ARGB value.
		if (mConfirmColor != 0)
			confirmBut.setTextColor(mcontext.getResources().getColor(mConfirmColor));

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_warn_confirm:
			// The listener runs before dismiss, and with a null listener the button still closes
			// the dialog.
			if(mlistener!=null){
				mlistener.onClick(view);
			}
			dismiss();
			break;
		}
	}
}
