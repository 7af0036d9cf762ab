/*
 * Eager singleton that holds one InformationApi built on the application context and forwards list
 * requests to it.
 */
package com.dorrofen.arya.ui.fragment.information.api;

import com.dorrofen.arya.BumuArayApplication;

public class InformationModuleMgr {
	private static InformationModuleMgr mgr = new InformationModuleMgr();
	private InformationApi api;

	private InformationModuleMgr() {
		api = new InformationApi(BumuArayApplication.getAppContext());
	}

	public static InformationModuleMgr getInstance() {
		return mgr;
	}

	public void getInfoList(String district, int page, int pageSize,
			String type) {
		api.getInfoList(district, page, pageSize, type);
	}

}
