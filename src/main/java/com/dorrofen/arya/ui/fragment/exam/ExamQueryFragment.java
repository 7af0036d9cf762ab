/*
 * Lets the user look up a medical exam report in one of two ways: typing an exam number and ID
 * card number, or scanning a QR code with CaptureActivity. Two tab buttons switch which of the two
 * layouts is visible. Both paths show a wait dialog and call ExamModuleMgr.examQuery. The reply
 * comes back as an ExamResponse event in onEventMainThread, which either opens ExamResultActivity
 * or shows a toast. Focus listeners and text watchers keep each field's clear button and left icon
 * in step with its content.
 */
package com.dorrofen.arya.ui.fragment.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseFragment;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.exam.ExamResultActivity;
import com.dorrofen.arya.ui.activity.exam.api.ExamModuleMgr;
import com.dorrofen.arya.ui.activity.exam.api.bean.ExamResponse;
import com.dorrofen.arya.ui.activity.exam.api.bean.ExamResult;
import com.dorrofen.arya.util.IdcardValidator;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.zxing.CaptureActivity;

/**
 * 查询体检报告
 */
public class ExamQueryFragment extends BaseFragment implements
		View.OnClickListener {

	private Activity mActivity;
	private View mContentView;

	private EditText inputCodeView;
	private EditText inputCardView;
	private TextView queryView;

	private TextView inputMenuView;
	private TextView scanMenuView;
	private View inputLay;
	private View scanLay;
	private TextView scanTxtView;
	private ImageView inputCodeDelete;
	private ImageView inputCardDelete;

	/**
	 * Request code passed when the scanner is started from onClick.
	 */
	private int requestCode = 1001;
	private ImageView inputCodeImg;
	private ImageView inputCardImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// The guard keeps the fragment from being registered twice. Registration lasts from
		// onCreate to onDestroy, so events still arrive while the view is torn down and rebuilt.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		mContentView = inflater
				.inflate(R.layout.fragment_exam_query, null);
		initView();
		return mContentView;
	}

	private void initView() {
		inputMenuView = (TextView) mContentView
				.findViewById(R.id.examquery_menu_input_but);
		inputMenuView.setOnClickListener(this);
		scanMenuView = (TextView) mContentView
				.findViewById(R.id.examquery_menu_scan_but);
		scanMenuView.setOnClickListener(this);
		scanLay = mContentView.findViewById(R.id.examquery_scan_lay);
		scanTxtView = (TextView) mContentView
				.findViewById(R.id.examquery_scan_txt);
		scanTxtView.setOnClickListener(this);
		inputLay = mContentView.findViewById(R.id.examquery_input_lay);
		inputCodeImg = (ImageView) mContentView.findViewById(R.id.examquery_input_code_img);
		inputCodeView = (EditText) mContentView
				.findViewById(R.id.examquery_input_code);
		inputCodeDelete = (ImageView) mContentView.findViewById(R.id.examquery_input_code_delete);
		inputCodeDelete.setOnClickListener(this);
		// While the field has focus, the clear button shows only if there is text; losing focus
		// always hides it.
		inputCodeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					if (!StringUtil.isEmpty(inputCodeView.getText().toString())) {
						inputCodeDelete.setVisibility(View.VISIBLE);
					} else {
						inputCodeDelete.setVisibility(View.INVISIBLE);
					}
				} else {
					inputCodeDelete.setVisibility(View.INVISIBLE);
				}
			}
		});
		// The watcher, by contrast, shows the clear button whenever the text is non-empty, even
		// without focus. It also swaps the left icon.
		inputCodeView.addTextChangedListener(new MyCodeTextWatcher());
		inputCardImg = (ImageView) mContentView.findViewById(R.id.examquery_input_card_img);
		inputCardView = (EditText) mContentView
				.findViewById(R.id.examquery_input_card);
		inputCardDelete = (ImageView) mContentView.findViewById(R.id.examquery_input_card_delete);
		inputCardDelete.setOnClickListener(this);
		// Same focus rule for the ID card field as for the code field above.
		inputCardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					if (!StringUtil.isEmpty(inputCardView.getText().toString())) {
						inputCardDelete.setVisibility(View.VISIBLE);
					} else {
						inputCardDelete.setVisibility(View.INVISIBLE);
					}
				} else {
					inputCardDelete.setVisibility(View.INVISIBLE);
				}
			}
		});
		inputCardView.addTextChangedListener(new MyCardTextWatcher());

		queryView = (TextView) mContentView.findViewById(R.id.examquery_query);
		queryView.setOnClickListener(this);
	}

	//==========================================================================================响应方法

	public void onClick(View v) {
		int id = v.getId();
		// On a tab switch, the chosen tab gets the filled green background and white text, the
		// other gets the outline background and common_text_color_09. Only the chosen tab's layout
		// stays visible.
		if (id == R.id.examquery_menu_input_but) {
			inputMenuView
					.setBackgroundResource(R.drawable.common_rect_green_on_lb_lt);
			inputMenuView.setTextColor(getResources().getColor(
					R.color.common_color_white));
			scanMenuView
					.setBackgroundResource(R.drawable.common_rect_green_off_rb_rt);
			scanMenuView.setTextColor(getResources().getColor(
					R.color.common_text_color_09));
			inputLay.setVisibility(View.VISIBLE);
			scanLay.setVisibility(View.GONE);
			mContentView.postInvalidate();
		} else if (id == R.id.examquery_menu_scan_but) {
			inputMenuView
					.setBackgroundResource(R.drawable.common_rect_green_off_lb_lt);
			inputMenuView.setTextColor(getResources().getColor(
					R.color.common_text_color_09));
			scanMenuView
					.setBackgroundResource(R.drawable.common_rect_green_on_rb_rt);
			scanMenuView.setTextColor(getResources().getColor(
					R.color.common_color_white));
			inputLay.setVisibility(View.GONE);
			scanLay.setVisibility(View.VISIBLE);
			mContentView.postInvalidate();
		} else if (id == R.id.examquery_scan_txt) {
			// Starts the scanner with a source type and prompt text. Its reply comes back in
			// onActivityResult under the "scan_result_intent" extra.
			Intent intent = new Intent(mActivity, CaptureActivity.class);
			intent.putExtra("source_type_intent",
					"2");
			intent.putExtra("scan_advise_txt_inent", "扫描二维码");
			startActivityForResult(intent, requestCode);
		} else if (id == R.id.examquery_query) {
			queryFun();
		} else if (id == R.id.examquery_input_code_delete) {
			// Clearing the text fires the watcher, which hides this button and sets the off icon;
			// focus returns to the field so the user can type again.
			inputCodeView.setText("");
			inputCodeView.requestFocus();
		} else if (id == R.id.examquery_input_card_delete) {
			inputCardView.setText("");
			inputCardView.requestFocus();
		}
	}

	/**
	 * 查询体检结果
	 */
	private void queryFun(){
		// Checks run in order, and the first one that fails shows its toast and stops. The order
		// is: empty code, code longer than 13 characters, code rejected by StringUtil.isNum, empty
		// card, then IdcardValidator. For example, a 14-character code fails on length before its
		// characters are examined.
		String code = inputCodeView.getText().toString();
		String card = inputCardView.getText().toString();
		if (StringUtil.isEmpty(code)) {
			UIUtil.showToast(mActivity, "请输入体检单号");
		} else if (code.length() > 13) {
			UIUtil.showToast(mActivity, "体检单号长度不正确");
		} else if(!StringUtil.isNum(code)){
			UIUtil.showToast(mActivity, "体检单号为数字");
		} else if (StringUtil.isEmpty(card)) {
			UIUtil.showToast(mActivity, "请输入身份证号");
		} else if (!IdcardValidator.isValidatedAllIdcard(card)) {
			UIUtil.showToast(mActivity, "身份证号不正确");
		} else {
			UIUtil.showWaitDialog(mActivity, "查询中");
			// The manual path passes code and card with a null third argument; the scan path below
			// does the reverse.
			ExamModuleMgr.getInstance().examQuery(code, card, null);
		}
	}

	/**
	 * 扫码返回
	 * @param request
	 * @param result
	 * @param data
	 */
	@Override
	public void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// -1 is Activity.RESULT_OK. Any other result, such as a cancelled scan, does nothing and
		// shows no message.
		if (-1 == result) {
			if (data != null && data.hasExtra("scan_result_intent")) {
				String dimen = data.getStringExtra("scan_result_intent");
				UIUtil.showWaitDialog(mActivity, "查询中");
				// The scanned text goes as the third argument with code and card null, and the
				// answer arrives through onEventMainThread like a manual query.
				ExamModuleMgr.getInstance().examQuery(null, null, dimen);
			} else {
				UIUtil.showToast(mActivity, "扫描失败");
			}
		}
	}
	//=============================================================================================接收到的事件回调


	public void onEventMainThread(ExamResponse event) {
		// The wait dialog is dismissed for every non-null response, whether it succeeded or
		// failed.
		if (event != null) {
			UIUtil.dismissDlg();

			// Success needs code "1000" and a non-null result; the ExamResult travels under
			// "exam_result_intent", the key ExamResultFragment reads from its arguments. Otherwise
			// the server's msg is shown, or "查询失败" when it is empty.
			if ("1000".equals(event.code) && event.result != null) {
				ExamResult result = event.result;
				Intent intent = new Intent(mActivity, ExamResultActivity.class);
				intent.putExtra("exam_result_intent", result);
				startActivity(intent);
			} else {
				String msg = "查询失败";
				if (!StringUtil.isEmpty(event.msg)) {
					msg = event.msg;
				}
				UIUtil.showToast(mActivity, msg);
			}
		}
	}

	//=============================================================================================自定义类

	class MyCardTextWatcher implements TextWatcher {

		/**
		 * Only afterTextChanged does work; the other two callbacks are empty.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text hides the clear button and shows the off icon; any text shows the button
			// and the on icon.
			if (StringUtil.isEmpty(s.toString())) {
				inputCardDelete.setVisibility(View.INVISIBLE);
				inputCardImg.setImageResource(R.drawable.edit_left_examquery_card_off_icon);
			} else {
				inputCardDelete.setVisibility(View.VISIBLE);
				inputCardImg.setImageResource(R.drawable.edit_left_examquery_card_on_icon);
			}
		}
	}

	class MyCodeTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same rule as the card watcher, applied to the exam code field and its icons.
			if (StringUtil.isEmpty(s.toString())) {
				inputCodeDelete.setVisibility(View.INVISIBLE);
				inputCodeImg.setImageResource(R.drawable.edit_left_examquery_code_off_icon);
			} else {
				inputCodeDelete.setVisibility(View.VISIBLE);
				inputCodeImg.setImageResource(R.drawable.edit_left_examquery_code_on_icon);
			}
		}
	}


}
