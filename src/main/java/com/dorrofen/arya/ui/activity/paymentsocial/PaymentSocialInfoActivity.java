/*
 * Lets the user choose an insurance type for the insured person in a chosen city before an order
 * is created. The person comes from "intent_data_soin_user". The starting city is the first cached
 * city, or city id 320500 when the cache is empty. The type list for that city is requested, and
 * the reply arrives as a BaseInfoAnyResponse event tagged sourceType "1". On a failure code, the
 * screen switches to city 320500 and requests again if it is not already there; otherwise it
 * empties the list and reports that the city is not open. The address row opens
 * PaymentSocialAddr2Activity, and a returned city reloads the list. The next button passes the
 * person, the selected type and the city to PaymentSocialCreateOrder2Activity.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.CityCacheBean;
import com.dorrofen.arya.database.mgr.CityCacheDbManger;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.BaseInfoAnyResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.PersonListResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.SoinBaseInfoBean;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 社保-选择参保类型
 * 
 */
public class PaymentSocialInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private TitleBar titleBar;

	private View addLayView;
	private TextView addNameView;

	private ListView listview;

	private MyAdapter adapter;

	private TextView nextButView;

	/**
	 * Filled by initIntent; when it is null the activity finishes.
	 */
	private PersonListResponse.PersonListResult personIntent;

	/**
	 * The city whose types are shown. It is set from the cache, the fallback id 320500, or the
	 * address screen's result.
	 */
	private CityBean mCityBean;

	private Activity mActivity;

	private int requestCodeSelectAdd = 1001;

	public static final String SOURCE_TYPE = "soin_district_base_info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_social_info);
		mActivity = this;
		
		// Register this activity to eventbus
		if (EventBus.getDefault().isRegistered(this)==false) {
			EventBus.getDefault().register(this);
		}
		
		// finish() only requests closing and does not return from onCreate, so initView and
		// initData still run after it.
		initIntent();
		initView();
		initData();
		
		// Statistics
		UmengManger.getInstance().onEvent("PAY_SOCIAL_EVENT", "pay_social_info");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregister this activity from eventbus
		EventBus.getDefault().unregister(this);
	}

	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// 获取参保人信息
			if (intent
					.hasExtra("intent_data_soin_user")) {
				personIntent = (PersonListResponse.PersonListResult) intent
						.getSerializableExtra("intent_data_soin_user");
			}
		}
		
		if(personIntent==null)
		{
			finish();
		}
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.paymentsocialinfo_title);
		titleBar.setTitle("选择参保类型");
		titleBar.setLeftClickFinish(mActivity);

		addLayView = findViewById(R.id.paymentsocialinfo_add_lay);
		addLayView.setOnClickListener(this);

		addNameView = (TextView) findViewById(R.id.paymentsocialinfo_add_name);

		nextButView = (TextView) findViewById(R.id.paymentsocialinfo_next_but);
		nextButView.setOnClickListener(this);

		adapter = new MyAdapter();
		listview = (ListView) findViewById(R.id.paymentsocialinfo_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Moving the selection redraws the list so that the check mark follows the tap;
				// the next button reads this index.
				adapter.setSelectIndex(position);
			}
		});
	}

	private void initData() {
		// 获取当前城市
		CityCacheBean cacheBean = CityCacheDbManger.getInstance()
				.getFirstCacheCity();
		if (cacheBean != null) {
			// Copies the cached entry's id, name and short name into a CityBean, the type that the
			// rest of the screen and the order screen use.
			mCityBean = new CityBean();
			mCityBean.setId(cacheBean.getId());
			mCityBean.setName(cacheBean.getName());
			mCityBean.setSname(cacheBean.getSname());
		} else {
			// The same id, 320500, serves as the default city in onEventMainThread. If the lookup
			// returns null, getSoinTypeBaseInfoList skips the request.
			mCityBean = CityDbManger.getInstance().getCityById(320500L);
		}

		PaymentSocialModuleMgr.getInstance().getSoinBaseList(1);
		// 获取参保列表
		getSoinTypeBaseInfoList();
	}

	// 获取参保信息列表
	private void getSoinTypeBaseInfoList() {
		if (mCityBean != null) {
			UIUtil.showWaitDialog(mActivity);
			// The city id is sent as a string. The last argument, "1", matches the sourceType that
			// onEventMainThread accepts.
			PaymentSocialModuleMgr.getInstance().getSocialBaseInfo(1, ""+mCityBean.getId(), "1");
		}
	}

	private void setAddInfo() {
		// Shows the current city's short name after a loaded list, after a failed default city,
		// and after an address change.
		addNameView.setText(mCityBean.getSname());
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		if (viewId == R.id.paymentsocialinfo_add_lay) {
			// 点击选择地址
			Intent intent = new Intent(mActivity,
					PaymentSocialAddr2Activity.class);
			intent.putExtra("api_flag_intent", 1);
			startActivityForResult(intent, requestCodeSelectAdd);
		} else if (viewId == R.id.paymentsocialinfo_next_but) {
			// getSelectInfo returns null for an empty list, so the button does nothing until some
			// type exists.
			SoinBaseInfoBean info = adapter.getSelectInfo();
			if (info != null) {
				// 跳转到创建订单界面
				Intent intent = new Intent(mActivity,
						PaymentSocialCreateOrder2Activity.class);
				intent.putExtra("intent_data_soin_user",
						personIntent);
				intent.putExtra("intent_data_soin_info",
						info);
				intent.putExtra("intent_data_soin_add",
						mCityBean);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == requestCodeSelectAdd) {
				// 获取选中的城市
				Intent intent = data;
				if (intent != null
						&& intent
								.hasExtra("intent_put_extra_add")) {
					// The address screen returns its chosen CityBean under "intent_put_extra_add".
					mCityBean = (CityBean) intent
							.getSerializableExtra("intent_put_extra_add");
					if (mCityBean != null) {
						// The old city's types are cleared before the new request, so they cannot
						// be chosen while it is pending; setDatas also resets the selection to 0.
						adapter.setDatas(null);
						// 获取参保列表
						getSoinTypeBaseInfoList();
						setAddInfo();
					}
				}
			}
		}
	}

	/**
	 * 参保类型列表结果
	 * 
	 * @param resp
	 */
	public void onEventMainThread(BaseInfoAnyResponse resp) {
		if (resp != null) {
			// 参保类型结果返回
			if ("1".equals(resp.sourceType)) {
				UIUtil.dismissDlg();
				// An empty code is treated as a network failure rather than a server rejection.
				if (!StringUtil.isEmpty(resp.code)) {
					if ("1000".equals(resp.code)) {
						adapter.setDatas(resp.result);
						setAddInfo();
					} else {
						// 当前城市不是默认城市时切换到默认城市
						if (320500L != mCityBean.getId()) {
							// 切换当前城市
							mCityBean = CityDbManger.getInstance().getCityById(
									320500L);
							// If 320500 is missing from the database, no new request is made, and
							// the dialog has already been dismissed.
							if (mCityBean != null) {
								// 获取参保列表
								getSoinTypeBaseInfoList();
							}
						} else {
							adapter.setDatas(null);
							setAddInfo();
							UIUtil.showToast(mActivity, "当前城市尚未开通社保代缴");
						}
					}
				} else {
					UIUtil.showToast(mActivity, "网络异常");
				}
			}
		}
	}

	class MyAdapter extends BaseAdapter {

		private List<SoinBaseInfoBean> datas = new ArrayList<SoinBaseInfoBean>();

		public void setDatas(List<SoinBaseInfoBean> list) {
			// Every data change puts the selection back on the first row, so the next button
			// defaults to the first type.
			selectIndex = 0;
			datas.clear();
			if (list != null)
				datas.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * Set from row taps without a bounds check; getSelectInfo does the bounds check instead.
		 */
		private int selectIndex = 0;

		public void setSelectIndex(int index) {
			selectIndex = index;
			notifyDataSetChanged();
		}

		public SoinBaseInfoBean getSelectInfo() {
			// An empty list, or an index past the end, yields null.
			if (datas.size() > selectIndex) {
				SoinBaseInfoBean dd = datas.get(selectIndex);
				if (dd != null) {
					return dd;
				}
			}

			return null;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their child views are cached in the tag, so recycled rows
			// skip the findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(mActivity,
						R.layout.items_payment_social_info, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.paymentsocialinfo_item_name);
				holder.focusImgView = (ImageView) convertView
						.findViewById(R.id.paymentsocialinfo_item_focus_img);
				holder.lineView = convertView
						.findViewById(R.id.paymentsocialinfo_item_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SoinBaseInfoBean info = datas.get(position);
			// A missing type name is shown as "--".
			if (StringUtil.isEmpty(info.type_name)) {
				holder.nameView.setText("--");
			} else {
				holder.nameView.setText(info.type_name);
			}

			// Only the row at selectIndex shows the focus image; all other rows hide it with GONE.
			if (selectIndex == position) {
				holder.focusImgView.setVisibility(View.VISIBLE);
			} else {
				holder.focusImgView.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			ImageView focusImgView;
			View lineView;
		}
	}
}
