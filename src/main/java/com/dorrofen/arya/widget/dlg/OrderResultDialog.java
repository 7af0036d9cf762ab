/*
 * Shows a full-screen order-result dialog whose message and two buttons depend on
 * OrderResultBean.payCode. onCreate loads the layout and blocks dismissal by touching outside,
 * then init finds the views and sizes the window before initData fills them, so the views exist
 * before any text or listener is set. With payCode equal to PAY_SUCCESS the buttons lead to the
 * main screen or to the order detail screen; any other code offers the main screen or a plain
 * dismiss. Each navigation path also finishes the host when the stored context is an Activity.
 */
package com.dorrofen.arya.widget.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.ui.activity.main.MainActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialOrderDetailActivity;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.widget.dlg.bean.OrderResultBean;

public class OrderResultDialog extends Dialog {
	/**
	 * Only this value counts as success; any other payCode, such as 0 or 2, takes the failure
	 * branch.
	 */
	public static final int PAY_SUCCESS = 1;
	private OrderResultBean resultBean;
	private Context mContent;
	private TextView msgText;
	private Button btnLeft;
	private Button btnRight;

	public OrderResultDialog(Context context,OrderResultBean vo ) {
		super(context, R.style.orderResultDialog);
		resultBean =vo;
		mContent = context;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_order_result);
		setCanceledOnTouchOutside(false);
		init();
		initData();
	}
	
	private void init(){
		msgText = (TextView) findViewById(R.id.orderresult_msg_text);
		btnLeft = (Button) findViewById(R.id.orderresult_btn_01);
		btnRight = (Button) findViewById(R.id.orderresult_btn_02);
		//window
		Window w = getWindow();
		w.setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp  = getWindow().getAttributes();
		w.getDecorView().setPadding(0, 0, 0, 0);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
	}
	
	private void initData(){
		// With a null bean nothing is set, so the message keeps its layout text and neither button
		// gets a click listener.
		if(resultBean!=null){
			if(PAY_SUCCESS == resultBean.payCode){
				// An empty titleMsg falls back to a fixed default message; otherwise the caller's
				// text is shown as given.
				if(StringUtil.isEmpty(resultBean.titleMsg)){
					msgText.setText("订购成功");
				}else{
					msgText.setText(resultBean.titleMsg);
				}
				btnLeft.setText("返回首页");
				btnLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderResultDialog.this.dismiss();
						Intent intent  = new Intent(mContent, MainActivity.class);
						// NEW_TASK lets the start work from a non-Activity context, and CLEAR_TOP
						// removes activities above an existing MainActivity in its task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContent.startActivity(intent);
						if(mContent instanceof Activity){
							((Activity)mContent).finish();
						}
					}
				});
				btnRight.setText("订单详情");
				btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderResultDialog.this.dismiss();
						// Without an order id the button only dismisses and the host stays open.
						if(!StringUtil.isEmpty(resultBean.orderId)){
							Intent it = new Intent(mContent, PaymentSocialOrderDetailActivity.class);
                            it.putExtra("order_id", resultBean.orderId);
                            it.putExtra("source_type", "PaymentSocialCreateOrder2Activity");
							mContent.startActivity(it);
                            if(mContent instanceof Activity){
                                ((Activity)mContent).finish();
                            }
						}
						
					}
				});
			}else{
				// Same fallback rule as the success branch, with a fixed default failure message.
				if(StringUtil.isEmpty(resultBean.titleMsg)){
					msgText.setText("订购失败");
				}else{
					msgText.setText(resultBean.titleMsg);
				}
				btnLeft.setText("返回首页");
				btnLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderResultDialog.this.dismiss();
						Intent intent  = new Intent(mContent, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContent.startActivity(intent);
						if(mContent instanceof Activity){
							((Activity)mContent).finish();
						}
					}
				});
				btnRight.setText("取消");
				btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderResultDialog.this.dismiss();
					}
				});
			}
		}
	}
	
	/**
	 * onCreate sets this to false on first show, so a value passed here before the dialog is first
	 * shown is overwritten; call it after show for it to last.
	 */
	public void setCanceled(boolean flag){
		setCanceledOnTouchOutside(flag);
	}
}
