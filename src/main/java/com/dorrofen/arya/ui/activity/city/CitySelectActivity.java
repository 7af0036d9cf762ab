/*
 * Lets the user pick a province, city and county through three chained picker dialogs and returns
 * the choice to the caller. Province records, each carrying its cities as a child list and each
 * city carrying its counties, are loaded on a background thread. Back on the main thread they are
 * indexed by id into two maps and the province dialog is built. Dismissing a dialog with a new
 * choice resets every level below it to its first child and rebuilds the lower dialogs. The next
 * button returns a colon-joined id code and a dash-joined name under KEY_ADD_CODE and
 * KEY_ADD_NAME.
 */
package com.dorrofen.arya.ui.activity.city;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.CitySelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CitySelectActivity extends BaseActivity implements View.OnClickListener{
	
	private TitleBar titleBar;
	private TextView nextBut;
	private TextView provinceNameView,cityNameView,countyNameView;
	private View provinceLay,cityLay,countyLay;
	
	private List<CityBean> provinceData;
	/**
	 * Keys are the string form of each id, so the value a dialog returns from getSelectIndex can
	 * be used to find that record and its child list.
	 */
	private HashMap<String, CityBean> provinceMap = new HashMap<String, CityBean>();
	/**
	 * Holds the cities of all provinces, so the city dialog can reach a city's counties without
	 * knowing its province. No county map exists because counties have no children here.
	 */
	private HashMap<String, CityBean> cityMap = new HashMap<String, CityBean>();
	
	/**
	 * These hold the current selection. A null or empty id means that level is unchosen, which
	 * nextButFun checks from the top down.
	 */
	private String provinceId,cityId,countyId,provinceName,cityName,countyName;
	/**
	 * The Handler is created with the activity on the main thread, so runnables posted from the
	 * loader thread run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * A dialog stays null until the level above has a choice with children, and onClick shows a
	 * toast instead of opening a null dialog.
	 */
	private CitySelectDialog provinceDialog,cityDialog,countyDialog;
	
	public static final String KEY_ADD_CODE = "key_add_code";
	public static final String KEY_ADD_NAME = "key_add_name";
	
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_city_select);
		initView();
		initData();
	}
	
	private void initView(){
		titleBar = (TitleBar) findViewById(R.id.cityselect_title);
		titleBar.setTitle("地区");
		titleBar.setLeftClickFinish(this);
		
		nextBut = (TextView) findViewById(R.id.cityselect_next_but);
		nextBut.setOnClickListener(this);
		
		provinceLay = findViewById(R.id.cityselect_province_lay);
		provinceLay.setOnClickListener(this);
		provinceNameView = (TextView) findViewById(R.id.cityselect_province_name);
		
		cityLay = findViewById(R.id.cityselect_city_lay);
		cityLay.setOnClickListener(this);
		cityNameView = (TextView) findViewById(R.id.cityselect_city_name);
		
		countyLay = findViewById(R.id.cityselect_county_lay);
		countyLay.setOnClickListener(this);
		countyNameView = (TextView) findViewById(R.id.cityselect_county_name);
	}
	
	private void initData(){
		UIUtil.showWaitDialog(this);
		new Thread(new Runnable() {
			public void run() {
				if(provinceData == null)
					provinceData = CityDbManger.getInstance().retriever("1");
				
				// Building the maps, creating the dialog and dismissing the wait dialog all touch
				// the UI, so they are posted back through mHandler.
				mHandler.post(new Runnable() {
					public void run() {
						if(provinceData != null){
							for(CityBean province:provinceData){
								provinceMap.put(province.getId()+"", province);
								List<CityBean> cityData = province.getChildList();
								if(cityData != null){
									for(CityBean city:cityData){
										cityMap.put(city.getId()+"", city);
									}
								}
							}
						}
						initProvinceDialog(provinceData);
						UIUtil.dismissDlg();
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.cityselect_next_but){
			nextButFun();
		}else if(id == R.id.cityselect_province_lay){
			// A tap before loading finishes does nothing, because the province dialog is only
			// built once the data arrives.
			if(provinceDialog != null)
				provinceDialog.showDialog();
		}else if(id == R.id.cityselect_city_lay){
			if(cityDialog != null){
				cityDialog.showDialog();
			}else{
				UIUtil.showToast(this, "请先选择省份");
			}
		}else if(id == R.id.cityselect_county_lay){
			if(countyDialog != null){
				countyDialog.showDialog();
			}else{
				UIUtil.showToast(this, "请先选择城市");
			}
		}
	}
	
	private void nextButFun(){
		// The checks run in order, so the toast names the highest level that is still unchosen.
		if(StringUtil.isEmpty(provinceId)){
			UIUtil.showToast(this, "请先选择省份");
		}else if(StringUtil.isEmpty(cityId)){
			UIUtil.showToast(this, "请先选择城市");
		}else if(StringUtil.isEmpty(countyId)){
			UIUtil.showToast(this, "请先选择区县");
		}else{
			// For example, ids 11, 1101 and 110101 with names A, B and C give the code
			// "11:1101:110101" and the name "A-B-C".
			String code = provinceId+":"+cityId+":"+countyId;
			String name = provinceName+"-"+cityName+"-"+countyName;
			Intent intent = new Intent();
			intent.putExtra(KEY_ADD_CODE, code);
			intent.putExtra(KEY_ADD_NAME, name);
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	
	private void initProvinceDialog(List<CityBean> list){
		provinceDialog = new CitySelectDialog(this, list, "省份","");
		provinceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// The listener reacts only to a non-empty selection that differs from the current
				// province, so dismissing without a change keeps the city and county picks.
				if(!StringUtil.isEmpty(provinceDialog.getSelectIndex()) && !provinceDialog.getSelectIndex().equals(provinceId)){
					provinceId = provinceDialog.getSelectIndex();
					provinceName = provinceDialog.getSelectName();
					provinceNameView.setText(provinceName);
					List<CityBean> cityDatas = new ArrayList<CityBean>();
					CityBean provinceBean = provinceMap.get(provinceId);
					if(provinceBean != null){
						cityDatas = provinceBean.getChildList();
					}
					if(cityDatas != null && cityDatas.size()>0){
						// Changing the province auto-selects its first city and that city's first
						// county, and rebuilds both dialogs with those choices preselected.
						cityId = cityDatas.get(0).getId()+"";
						cityName = cityDatas.get(0).getName();
						cityNameView.setText(cityName);
						initCityDialog(cityDatas,cityId);
						
						CityBean cityBean = cityDatas.get(0);
						List<CityBean> countyDatas = cityBean.getChildList();
						if(countyDatas != null && countyDatas.size()>0){
							countyId = cityBean.getChildList().get(0).getId()+"";
							countyName = cityBean.getChildList().get(0).getName();
							countyNameView.setText(countyName);
							initCountyDialog(countyDatas,countyId);
						}else{
							// When a city has no counties, the county stays unset and its dialog
							// stays null, so nextButFun will not finish.
							countyId = countyName = null;
							countyDialog = null;
							countyNameView.setText("--");
						}
					}else{
						// When a province has no cities, both lower levels are cleared and their
						// labels show the placeholder dashes.
						cityId = cityName = countyId = countyName = null;
						cityDialog = countyDialog = null;
						cityNameView.setText("--");
						countyNameView.setText("--");
					}
				}
			}
		});
	}
	
	private void initCityDialog(List<CityBean> list,String selectId){
		cityDialog = new CitySelectDialog(this, list, "城市", selectId);
		cityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// This is the same guard as the province dialog. A changed city selects its first
				// county from cityMap, which spans all provinces.
				if(!StringUtil.isEmpty(cityDialog.getSelectIndex()) && !cityDialog.getSelectIndex().equals(cityId)){
					cityId = cityDialog.getSelectIndex();
					cityName = cityDialog.getSelectName();
					cityNameView.setText(cityName);
					
					List<CityBean> countyDatas = new ArrayList<CityBean>();
					CityBean cityBean = cityMap.get(cityId);
					if(cityBean != null){
						countyDatas = cityBean.getChildList();
					}
					if(countyDatas != null && countyDatas.size()>0){
						countyId = countyDatas.get(0).getId()+"";
						countyName = countyDatas.get(0).getName();
						countyNameView.setText(countyName);
						initCountyDialog(countyDatas,countyId);
					}else{
						countyId = countyName = null;
						countyDialog = null;
						countyNameView.setText("--");
					}
				}
			}
		});
	}
	
	private void initCountyDialog(List<CityBean> list,String selectId){
		countyDialog = new CitySelectDialog(this, list, "区县", selectId);
		countyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// The county is the last level, so a changed pick only updates its id, name and
				// label.
				if(!StringUtil.isEmpty(countyDialog.getSelectIndex()) && !countyDialog.getSelectIndex().equals(countyId)){
					countyId = countyDialog.getSelectIndex();
					countyName = countyDialog.getSelectName();
					countyNameView.setText(countyName);
				}
			}
		});
	}
}
