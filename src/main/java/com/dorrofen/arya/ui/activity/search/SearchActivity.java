/*
 * Screen with two tappable rows, salary and social insurance. Tapping either one only shows a
 * fixed toast, and the title bar's left button closes the screen.
 */
package com.dorrofen.arya.ui.activity.search;

import android.os.Bundle;
import android.view.View;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

public class SearchActivity extends BaseActivity implements View.OnClickListener{

	private TitleBar titleBar;
	private View salaryLay,socialinsuranceLay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
	}
	
	private void initView(){
		
		titleBar = (TitleBar)findViewById(R.id.search_title);
		titleBar.setTitle("查询");
		titleBar.setLeftClickFinish(this);
		
		salaryLay = (View)findViewById(R.id.search_salary_lay);
		salaryLay.setOnClickListener(this);
		socialinsuranceLay = (View)findViewById(R.id.search_socialinsurance_lay);
		socialinsuranceLay.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		// Both rows share this activity as their click listener, so the view id picks the message.
		// Any other id falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.search_salary_lay:
			UIUtil.showToast(this, "亲，我是薪资查询君");
			break;
		case R.id.search_socialinsurance_lay:
			UIUtil.showToast(this, "亲，我是社保查询君");
			break;

		default:
			break;
		}
		
	}

}
