/*
 * Runs a payment for one order with no visible screen and hands the outcome back to the caller as
 * an activity result. On creation it reads the amount and order number from the intent, shows a
 * wait dialog and asks PayModuleMgr for a signed order string. The reply arrives as a
 * GenerateRsaSignResponse event on the main thread. A good reply starts the Alipay SDK on a
 * background thread, and the SDK's result string comes back through mHandler, which turns it into
 * a result flag and finishes.
 */
package com.dorrofen.arya.ui.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.pay.api.PayModuleMgr;
import com.dorrofen.arya.ui.activity.pay.api.bean.GenerateRsaSignResponse;
import com.dorrofen.arya.ui.activity.pay.bean.PayResult;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;

/**
 * 支付逻辑统一处理的类
 *
 */
public class PayActivity extends BaseActivity{
	
	/**
	 * Message code that marks a message to mHandler as carrying the Alipay SDK result string.
	 */
	private static final int SDK_PAY_FLAG = 1001;
	
	private Activity mActivity;
	
	private String moneyTotal = "";
	private String orderNum = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 透明底
		View view = new View(this);
	    view.setBackgroundColor(getResources().getColor(R.color.transparent));
	    setContentView(view); 
		setTheme(R.style.Transparent);
		mActivity = this;
		// The check avoids registering twice. Registration must happen before initData sends the
		// request, because the reply is delivered only to registered subscribers.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		initIntent();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void initIntent() {
		Intent intent = getIntent();
		if(intent != null){
			if(intent.hasExtra("money_total_intent")){
				moneyTotal = intent.getStringExtra("money_total_intent");
			}
			if(intent.hasExtra("order_num_intent")){
				orderNum = intent.getStringExtra("order_num_intent");
			}
		}
		
		// Both extras are required, and the activity finishes when either one is missing or empty.
		if(StringUtil.isEmpty(moneyTotal) || StringUtil.isEmpty(orderNum)){
			finish();
		}
	}

	private void initData() {
		UIUtil.showWaitDialog(mActivity, "支付交易中");
		PayModuleMgr.getInstance().generateRsaSign(orderNum);
	}
	
	/**
	 * PayTask.pay blocks until the SDK returns, so it runs off the main thread. Its result is
	 * posted back through mHandler so that dialog and toast work happens on the main thread.
	 */
	private void startAlipay(final String orderInfo){
		Thread thread = new Thread(){
			public void run() {
				PayTask payTask = new PayTask(mActivity);
				String result = payTask.pay(orderInfo, true);
				Message message = Message.obtain();
				message.what = SDK_PAY_FLAG;
				message.obj = result;
				mHandler.sendMessage(message);
			};
		};
		thread.start();
	}
	
	/**
	 * Returns the outcome to the starting activity: flag "1" for success, "2" when the result is
	 * still being confirmed and "3" for failure. msg is attached only when it is non-empty, so a
	 * server message from a failed sign request reaches the caller, while SDK outcomes carry none.
	 */
	private void finishFun(String flag, String msg) {
		Intent dataIntent = new Intent();
		dataIntent.putExtra("pay_result_flag", flag);
		if(!StringUtil.isEmpty(msg)){
			dataIntent.putExtra("pay_result_msg", msg);
		}
		setResult(RESULT_OK, dataIntent);
		finish();
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The wait dialog shown in initData stays up until this point, covering both the sign
			// request and the SDK call.
			UIUtil.dismissDlg();
			switch(msg.what){
			case SDK_PAY_FLAG:{
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				@SuppressWarnings("unused")
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					UIUtil.showToast(mActivity, "支付成功");
					finishFun("1", "");
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000” 代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						UIUtil.showToast(mActivity, "支付结果确认中，请稍等");
						finishFun("2", "");
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						UIUtil.showToast(mActivity, "支付失败，请重新支付");
						finishFun("3", "");
					}
				}
				break;
			}
			}
		}
		
	};
	
	
	/**
	 * EventBus calls this on the main thread with the reply to the sign request. Only code "1000"
	 * with a non-empty sign starts payment. Any other reply closes the dialog and returns flag "3"
	 * with the reply's msg, including the object PayApi builds when parsing or the network fails.
	 * A null event is ignored.
	 */
	public void onEventMainThread(GenerateRsaSignResponse res){
		if(res != null){
			if("1000".equals(res.code) && (res.result != null) && !StringUtil.isEmpty(res.result.sign)){
				startAlipay(res.result.sign);
			}else {
				UIUtil.dismissDlg();
				finishFun("3", res.msg);
			}
		}
		
	}
}
