/*
 * Shows one exam result read from the fragment arguments under "exam_result_intent", filling name,
 * time, code, result and advice views. onCreateView runs initIntent, then initView, then initData.
 * When the argument is missing, the host activity is finished and the views are left unfilled.
 * Tapping the detail link opens ExamDetailActivity with the report's URL and exam id.
 */
package com.dorrofen.arya.ui.fragment.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseFragment;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.exam.ExamDetailActivity;
import com.dorrofen.arya.ui.activity.exam.api.bean.ExamResult;
import com.dorrofen.arya.util.StringUtil;

/**
 * 体检报告结果
 */
public class ExamResultFragment extends BaseFragment implements
		View.OnClickListener {

	private Activity mActivity;
	private View mContentView;

	private TextView nameView;
	private TextView timeView;
	private TextView codeView;
	private TextView resultView;
	private TextView adviseView;
	private TextView detailView;

	private ExamResult examResult;

	//=====================================================================================生命周期方法

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved here because onCreate runs before onCreateView, where initIntent may call finish
		// on it.
		mActivity = getActivity();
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
				.inflate(R.layout.fragment_exam_result, null);
		// initIntent must come first because initData reads examResult. initView must also come
		// before initData, which writes into the views it looks up.
		initIntent();
		initView();
		initData();
		return mContentView;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		nameView = (TextView) mContentView.findViewById(R.id.examresult_name);
		timeView = (TextView) mContentView.findViewById(R.id.examresult_time);
		codeView = (TextView) mContentView.findViewById(R.id.examresult_code);
		resultView = (TextView) mContentView.findViewById(R.id.examresult_result);
		adviseView = (TextView) mContentView.findViewById(R.id.examresult_advise);
		detailView = (TextView) mContentView.findViewById(R.id.examresult_detail);
		detailView.setOnClickListener(this);
	}

	/**
	 * 获取Intent
	 */
	private void initIntent() {
		Bundle bundle = this.getArguments();
		// A missing bundle or key leaves examResult null. The activity is then finished, but
		// onCreateView still returns the inflated view.
		if (bundle != null && bundle.containsKey("exam_result_intent")) {
			examResult = (ExamResult) bundle
					.getSerializable("exam_result_intent");
		}
		if (examResult == null) {
			mActivity.finish();
		}
	}

	private void initData() {
		// Each view gets its field when it is non-empty and "" otherwise. With no result at all,
		// the views keep whatever the layout set.
		if (examResult != null) {
			if (StringUtil.isEmpty(examResult.name)) {
				nameView.setText("");
			} else {
				nameView.setText(examResult.name);
			}
			if (StringUtil.isEmpty(examResult.examTime)) {
				timeView.setText("");
			} else {
				timeView.setText(examResult.examTime);
			}
			if (StringUtil.isEmpty(examResult.examCode)) {
				codeView.setText("");
			} else {
				codeView.setText(examResult.examCode);
			}
			if (StringUtil.isEmpty(examResult.examResult)) {
				resultView.setText("");
			} else {
				resultView.setText(examResult.examResult);
			}
			if (StringUtil.isEmpty(examResult.examAdvise)) {
				adviseView.setText("");
			} else {
				adviseView.setText(examResult.examAdvise);
			}
		}
	}

	//==========================================================================================响应方法

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.examresult_detail) {
			Intent intent = new Intent(mActivity, ExamDetailActivity.class);
			// The URL and exam id both come from the ExamResult loaded in initIntent.
			intent.putExtra("exam_detail_url_intent", examResult.url);
			intent.putExtra("exam_detail_id_intent", examResult.examId);
			startActivity(intent);
		}
	}

}
