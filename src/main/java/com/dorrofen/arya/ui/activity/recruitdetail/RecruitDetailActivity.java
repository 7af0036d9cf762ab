/*
 * Loads and displays the details of one job posting named by the "job_id" extra of the starting
 * intent. onCreate runs initView, which reads the id and binds the views, then initData, which, if
 * the network is connected, shows a wait dialog and asks RecruitDetailModuleMgr for the posting.
 * The answer arrives at MyQueryRecruitDetailListener, which posts back through the Handler,
 * dismisses the dialog and fills each field, using "--" for missing values. The apply button only
 * shows a toast.
 */
package com.dorrofen.arya.ui.activity.recruitdetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.JobDetail;
import com.dorrofen.arya.ui.activity.recruitdetail.api.RecruitDetailModuleMgr;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

public class RecruitDetailActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private TextView typeTitleView;
	private TextView moneyView;
	private TextView employerView;
	private TextView categoryView;
	private TextView scaleView;
	private TextView timeView;
	private TextView experienceView;
	private TextView countView;
	private TextView educationalView;
	private TextView addressView;
	private TextView jobDetailView;
	private TextView jobQualificationView;
	private Button applyBut;
	/**
	 * Job id taken from the intent and sent with the detail request; it keeps its initial value
	 * when the extra is empty.
	 */
	private String categoryId = "";
	/**
	 * Bound to the looper of the thread constructing the activity; the response is applied to the
	 * views through it.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruit_detail);
		initView();
		initData();
	}

	private void initView() {

		Intent intent = getIntent();
		if (StringUtil.isEmpty(intent.getStringExtra("job_id"))) {
			// finish() does not return from this method: the rest of initView and then initData
			// still run, so a request can still be sent with the initial categoryId.
			finish();
		} else {
			categoryId = intent.getStringExtra("job_id");
		}
		
		titleBar = (TitleBar) findViewById(R.id.recruitdetail_title);
		titleBar.setTitle("热门招聘");
		titleBar.setLeftClickFinish(this);

		typeTitleView = (TextView) findViewById(R.id.recruitdetail_type_title);
		moneyView = (TextView) findViewById(R.id.recruitdetail_money);
		employerView = (TextView) findViewById(R.id.recruitdetail_employer);
		categoryView = (TextView) findViewById(R.id.recruitdetail_category);
		scaleView = (TextView) findViewById(R.id.recruitdetail_scale);
		timeView = (TextView) findViewById(R.id.recruitdetail_time);
		experienceView = (TextView) findViewById(R.id.recruitdetail_experience);
		countView = (TextView) findViewById(R.id.recruitdetail_count);
		educationalView = (TextView) findViewById(R.id.recruitdetail_educational);
		addressView = (TextView) findViewById(R.id.recruitdetail_address);
		jobDetailView = (TextView) findViewById(R.id.recruitdetail_job_detail);
		jobQualificationView = (TextView) findViewById(R.id.recruitdetail_job_qualification);
		applyBut = (Button) findViewById(R.id.recruitdetail_apply_but);
		applyBut.setOnClickListener(this);
	}

	private void initData() {

		// Without a connection only a toast appears; no request is made and the fields keep
		// whatever the layout gives them.
		if (!NetWorkUtil.isNetworkConnected(this)) {
			UIUtil.showToast(this,"网络不可用，请检查网络");
		} else {
			UIUtil.showWaitDialog(this);
			RecruitDetailModuleMgr.getInstance().getJobDetail(categoryId, new MyQueryRecruitDetailListener());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The apply button does nothing beyond this toast.
		case R.id.recruitdetail_apply_but:
			//申请报名
			UIUtil.showToast(RecruitDetailActivity.this,"亲，点我去申请报名");
			break;
		default:
			break;
		}
	}

	class MyQueryRecruitDetailListener implements RecruitDetailModuleMgr.QueryRecruitDetailListener {

		@Override
		public void onGetRecruitDetail(final HttpResponse<JobDetail> result) {
			// Views are updated inside a Runnable posted to mHandler, so they run on the looper
			// the handler was created on.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The wait dialog is dismissed before any check, so it closes even for a null
					// or failed response.
					UIUtil.dismissDlg();
					if(result !=null){
						// Fields are filled only when the code equals the string "1000" and a
						// JobDetail is present; otherwise nothing changes and no message is shown.
						if("1000".equals(result.getCode()) && result.getResult()!=null){
							// Each string field below is shown as is unless StringUtil.isEmpty
							// rejects it, in which case "--" is shown; the publish time is always
							// passed through TimeUtil.getYMD.
							JobDetail jobDetail = result.getResult();
							//岗位
							if(!StringUtil.isEmpty(jobDetail.getTitle())){
								typeTitleView.setText(jobDetail.getTitle());
							}else{
								typeTitleView.setText("--");
							}
							//公司
							if(!StringUtil.isEmpty(jobDetail.getEmployer())){
								employerView.setText(jobDetail.getEmployer());
							}else{
								employerView.setText("--");
							}
							//行业
							if(!StringUtil.isEmpty(jobDetail.getEmployerType())){
								categoryView.setText(jobDetail.getEmployerType());
							}else{
								categoryView.setText("--");
							}
							//公司规模
							if(!StringUtil.isEmpty(jobDetail.getEmployerSize())){
								scaleView.setText(jobDetail.getEmployerSize());
							}else{
								scaleView.setText("--");
							}
							//发布时间
							timeView.setText(TimeUtil.getYMD(jobDetail.getTimestamp()));
							//工作经验
							if(!StringUtil.isEmpty(jobDetail.getExperienceYear())){
								experienceView.setText(jobDetail.getExperienceYear());
							}else{
								experienceView.setText("--");
							}
							//招聘人数
							if(jobDetail.getCount()!=0){
								// A count of 0 is treated as missing and shown as "--"; any other
								// value, such as 3, becomes the text "3" through string
								// concatenation.
								countView.setText(""+jobDetail.getCount());
							}else{
								countView.setText("--");
							}
							//工作的学历水平
							if(!StringUtil.isEmpty(jobDetail.getEducation())){
								educationalView.setText(jobDetail.getEducation());
							}else{
								educationalView.setText("--");
							}
							//工作城市
							if(!StringUtil.isEmpty(jobDetail.getCity())){
								addressView.setText(jobDetail.getCity());
							}else{
								addressView.setText("--");
							}
							//工作职责
							if(!StringUtil.isEmpty(jobDetail.getJobDetail())){
								jobDetailView.setText(jobDetail.getJobDetail());
							}else{
								jobDetailView.setText("--");
							}
							//工作资格
							if(!StringUtil.isEmpty(jobDetail.getJobQuolification())){
								jobQualificationView.setText(jobDetail.getJobQuolification());
							}else{
								jobQualificationView.setText("--");
							}
						}
					}
				}
			});
		}
	}
}
