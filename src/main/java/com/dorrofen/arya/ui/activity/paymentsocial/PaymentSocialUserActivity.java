/*
 * Shows a paged list of insured persons and, depending on how the screen was opened, lets the user
 * either delete them or open one of them. List and delete requests go through
 * PaymentSocialModuleMgr, and their results come back as EventBus events handled by the two
 * onEventMainThread methods. Every list request is tagged "1", and the list handler ignores
 * responses with any other tag. The pageIndex field links request and response: senders set it
 * before calling, and the handler reads it to decide whether to replace or append rows and whether
 * to roll it back. Returning from the create screen, a pull-to-refresh and a successful delete all
 * reload from the first page.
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
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.PersonDeleteResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.PersonListResponse;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.PullListView;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class PaymentSocialUserActivity extends BaseActivity {
	private Activity mActivity;

	private TitleBar titleBar;
	private PullListView listView;
	private View noLay, haveLay;

	private MyAdapter adapter;

	/**
	 * Zero-based page number. The response handler reads its value at the moment the response
	 * arrives, so pageIndex == 0 there means the adapter is cleared and refilled.
	 */
	private int pageIndex = 0;
	/**
	 * A page with fewer than this many rows is taken to be the last one, which turns off further
	 * get-more loading.
	 */
	public static final int pageSize = 15;

	/**
	 * Sent with the create-screen launch and checked again in onActivityResult, so results from
	 * other requests are ignored.
	 */
	private int requestCode = 100;
	/** 来源类型：非空时点击条目跳转到卡列表或参保信息页面，为空时显示删除按钮 */
	private String sourceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_social_user);
		mActivity = this;
		// The guard stops a second registration of the same instance; onDestroy undoes it.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// initView must run before initData: the list response handler uses listView and adapter,
		// which initView creates.
		initIntentData();
		initView();
		initData();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initIntentData() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("intent_data_source_type")) {
			sourceType = intent.getStringExtra("intent_data_source_type");
		} else {
			// A missing extra becomes "" rather than null, so sourceType is never null and an
			// empty value selects delete mode.
			sourceType = "";
		}
		if (!StringUtil.isEmpty(sourceType)) {
			UmengManger.getInstance().onEvent("PAY_SOCIAL_EVENT", "pay_social_user");
		}
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.paymentsocialuser_title);
		titleBar.setTitle("参保人管理");
		titleBar.setLeftClickFinish(mActivity);
		titleBar.setRightButton(R.drawable.create_insurance_person, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, PaymentSocialUserCreateActivity.class);
				startActivityForResult(intent, requestCode);
			}
		});

		noLay = findViewById(R.id.paymentsocialuser_no_lay);
		haveLay = findViewById(R.id.paymentsocialuser_have_lay);
		adapter = new MyAdapter();
		listView = (PullListView) findViewById(R.id.paymentsocialuser_listview);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Because pageIndex is 0 when the response arrives, the handler replaces the whole
				// list instead of appending to it.
				pageIndex = 0;
				PaymentSocialModuleMgr.getInstance().getPaymentSocialUserList(pageIndex, pageSize, "1");
			}
		});
		listView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				// pageIndex is advanced before the response arrives and is rolled back by the
				// response handler if the request fails.
				pageIndex++;
				PaymentSocialModuleMgr.getInstance().getPaymentSocialUserList(pageIndex, pageSize, "1");
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//  sourceType非空时，按审核状态跳转到参保信息页面或卡列表页面
				PersonListResponse.PersonListResult person = (PersonListResponse.PersonListResult) adapter.getItem(position - 1);

				if (!StringUtil.isEmpty(sourceType)) {
					// A verify_status of "1" or "2" opens the info page; any other value,
					// including null, opens the card page. Clicks do nothing in delete mode.
					if ("2".equals(person.verify_status) || "1".equals(person.verify_status)) {
						Intent intent = new Intent(mActivity, PaymentSocialInfoActivity.class);
						intent.putExtra("intent_data_soin_user", person);
						startActivity(intent);
					} else {
						Intent intent = new Intent(PaymentSocialUserActivity.this, PaymentSocialCardActivity.class);
						intent.putExtra("intent_data_soin_user", person);
						startActivity(intent);

					}

				}
			}
		});
	}

	private void initData() {
		// When offline, only a toast is shown and no request is sent; the list stays empty until
		// the user refreshes.
		if (!NetWorkUtil.isNetworkConnected(mActivity)) {
			UIUtil.showToast(mActivity, "网络不可用，请检查网络");
		} else {
			UIUtil.showWaitDialog(mActivity);
			PaymentSocialModuleMgr.getInstance().getPaymentSocialUserList(pageIndex, pageSize, "1");
		}
	}

	@Override
	protected void onActivityResult(int requestCodeT, int resultCode, Intent data) {
		super.onActivityResult(requestCodeT, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == requestCodeT) {
			pageIndex = 0;
			PaymentSocialModuleMgr.getInstance().getPaymentSocialUserList(pageIndex, pageSize, "1");
		}
	}

	public void onEventMainThread(PersonListResponse response) {
		// 只处理本页面以来源标记"1"发起的请求结果
		if (response != null && "1".equals(response.sourceType)){
			// Both the refresh and get-more indicators are closed, whichever one started the
			// request, because the response does not say which it was.
			UIUtil.dismissDlg();
			listView.refreshComplete();
			listView.getMoreComplete();
			String tips = "加载失败";
			if ("1000".equals(response.code)) {
				// Example: page 0 returns 15 rows, so the list is replaced and more loading stays
				// on; page 1 then returns 7 rows, so they are appended and setNoMore is called.
				if (response.result != null && response.result.size() > 0) {
					adapter.setDatas(response.result, pageIndex == 0);
					if (response.result.size() < pageSize) {
						listView.setNoMore();
					} else {
						listView.setHasMore();
					}
					noLay.setVisibility(View.GONE);
					haveLay.setVisibility(View.VISIBLE);
					return;
				} else if (pageIndex == 0) {
					noLay.setVisibility(View.VISIBLE);
					haveLay.setVisibility(View.GONE);
					listView.setNoMore();
					return;
				} else {
					tips = "没有更多数据";
					listView.setNoMore();
				}
			} else {
				// Example: a failed request for page 2 sets pageIndex back to 1, so the next
				// get-more asks for page 2 again. A failure on page 0 leaves it at 0.
				if (pageIndex > 0) {
					pageIndex--;
				}
				if (!StringUtil.isEmpty(response.msg)) {
					tips = response.msg;
				}
			}
			UIUtil.showToast(mActivity, tips);
		}
	}

	/**
	 * Unlike the list handler, this one does not check any source tag, so any delete response
	 * posted while the screen is registered is handled here.
	 */
	public void onEventMainThread(PersonDeleteResponse response) {
		if (response == null) {
			return;
		}
		UIUtil.dismissDlg();
		String tips = "删除失败";
		// After a successful delete, the first page is reloaded, which replaces every row so the
		// deleted person disappears.
		if ("1000".equals(response.code)) {
			UIUtil.showToast(mActivity, "删除成功");
			pageIndex = 0;
			PaymentSocialModuleMgr.getInstance().getPaymentSocialUserList(pageIndex, pageSize, "1");
		} else {
			if (!StringUtil.isEmpty(response.msg)) {
				tips = response.msg;
			}
			UIUtil.showToast(mActivity, tips);
		}
	}

	class MyAdapter extends BaseAdapter {
		private List<PersonListResponse.PersonListResult> datas = new ArrayList<>();

		/**
		 * With isClear true, the old rows are dropped even when the new list is null or empty, so
		 * the adapter can end up empty while still being notified.
		 */
		public void setDatas(List<PersonListResponse.PersonListResult> datas, boolean isClear) {
			if (isClear) {
				this.datas.clear();
			}
			if (datas != null && datas.size() > 0) {
				this.datas.addAll(datas);
			}
			notifyDataSetChanged();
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
			// Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.items_payment_social_user, null);
				holder = new ViewHolder();
				holder.delImgView = (ImageView) convertView.findViewById(R.id.paymentsocialuser_item_del_img);
				holder.rightImgView = (ImageView) convertView.findViewById(R.id.paymentsocialuser_item_right_img);

				holder.nameView = (TextView) convertView.findViewById(R.id.paymentsocialuser_item_name);
				holder.stateView = (TextView) convertView.findViewById(R.id.paymentsocialuser_item_state);
				holder.idcardView = (TextView) convertView.findViewById(R.id.paymentsocialuser_item_idcard);
				holder.hukouView = (TextView) convertView.findViewById(R.id.paymentsocialuser_item_hukou);
				holder.phoneView = (TextView) convertView.findViewById(R.id.paymentsocialuser_item_phone);
				holder.typeView = (TextView) convertView.findViewById(R.id.paymentsocialuser_item_type);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PersonListResponse.PersonListResult person = datas.get(position);

			// Visibility and the click listener are set on every bind because rows are recycled.
			// Without this, a row could keep the button state or listener of the person it showed
			// before.
			if (StringUtil.isEmpty(sourceType)) {
				holder.delImgView.setVisibility(View.VISIBLE);
				holder.rightImgView.setVisibility(View.GONE);
				holder.delImgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ConfirmDialog dialog = new ConfirmDialog(mActivity, "提示", "亲，删除后将无法恢复", "取消", "确定", R.color.common_color_theme, R.color.common_text_color_06, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The delete result comes back through
								// onEventMainThread(PersonDeleteResponse), which then refreshes
								// the list.
								PaymentSocialModuleMgr.getInstance().deleteAccountUser(person.insured_person_id);
							}
						});
						dialog.show();
					}
				});
			} else {
				holder.delImgView.setVisibility(View.GONE);
				holder.rightImgView.setVisibility(View.VISIBLE);
			}

			// Each empty field is shown as "--" so a recycled row never keeps text from the person
			// it showed earlier.
			if (StringUtil.isEmpty(person.name)) {
				holder.nameView.setText("--");
			} else {
				holder.nameView.setText(person.name);
			}

			String verifyCode = person.verify_status;
			if (StringUtil.isEmpty(person.verify_status_name)) {
				holder.stateView.setText("--");
			} else {
				holder.stateView.setText(person.verify_status_name);
			}
			// The status colour depends on verify_status, while the label text comes from
			// verify_status_name.
			holder.stateView.setTextColor(getTextColorByState(verifyCode));

			if (StringUtil.isEmpty(person.idcard_no)) {
				holder.idcardView.setText("身份证：--");
			} else {
				holder.idcardView.setText("身份证：" + person.idcard_no);
			}

			if (StringUtil.isEmpty(person.hukou)) {
				holder.hukouView.setText("户口城市：--");
			} else {
				holder.hukouView.setText("户口城市：" + person.hukou);
			}

			if (StringUtil.isEmpty(person.phone_no)) {
				holder.phoneView.setText("手机号：--");
			} else {
				holder.phoneView.setText("手机号：" + person.phone_no);
			}

			String typeStr = person.hukou_type_name;
			if (StringUtil.isEmpty(typeStr)) {
				holder.typeView.setText("户口性质：--");
			} else {
				holder.typeView.setText("户口性质：" + typeStr);
			}
			return convertView;
		}

		/**
		 * Maps "2" to colour 14 and "4" to colour 13; every other value, including null, uses
		 * colour 12.
		 */
		private int getTextColorByState(String state) {
			int textColor = getResources().getColor(R.color.common_text_color_12);
			if ("2".equals(state)) {
				textColor = getResources().getColor(R.color.common_text_color_14);
			} else if ("4".equals(state)) {
				textColor = getResources().getColor(R.color.common_text_color_13);
			}
			return textColor;
		}

		class ViewHolder {
			ImageView delImgView, rightImgView;
			TextView nameView, stateView, idcardView, hukouView, phoneView, typeView;
		}
	}

}
