/*
 * Gets the device's city once through the Baidu location client and hands it to the listener
 * passed to the constructor as a CityBean. The constructor configures the client and registers
 * MyLocationListener. startLocation starts the client and asks for a fix. On the first result the
 * listener stops the client, looks the city name up through CityDbManger and passes the bean, or
 * null, to the caller. Each later startLocation call repeats this cycle.
 */
package com.dorrofen.arya.mgr;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.util.StringUtil;

/**
 * 定位manger
 */
public class LocationMgr {
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	/**
	 * May be null, in which case the result is looked up but not delivered.
	 */
	private LocationCityListener mlistener;

	public LocationMgr(LocationCityListener listener) {
		mlistener = listener;
		mLocationClient = new LocationClient(BumuArayApplication.getAppContext());

		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
		option.setCoorType("gcj02");// 设置返回的定位结果坐标系
		option.setScanSpan(0);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// gps有效时输出GPS结果
		option.setIgnoreKillProcess(true);// stop的时候不杀死定位进程

		mLocationClient.setLocOption(option);
	}

	public void startLocation() {
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// Stopping here means each startLocation call yields a single callback; the client
			// does not keep running between requests.
			mLocationClient.stop();
			// Stays null when there is no location, no address or an empty city name, so the
			// listener must accept a null bean.
			CityBean cityBean = null;
			if (bdLocation != null && bdLocation.getAddress() != null
					&& !StringUtil.isEmpty(bdLocation.getAddress().city)) {
				cityBean = CityDbManger.getInstance().getCityByBDLocation(
						bdLocation.getAddress().city);
			}
			if (mlistener != null) {
				mlistener.onGetLocationCity(cityBean);
			}
		}
	}

	/**
	 * 定位listener回调
	 */
	public interface LocationCityListener {
		public void onGetLocationCity(CityBean cityBean);
	}
}
