/*
 * Eager singleton that gives callers one shared MainApi and forwards home page requests to it.
 */
package com.dorrofen.arya.ui.activity.main.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.response.AdsList;
import com.dorrofen.arya.response.HttpResponse;

public class MainModuleMgr {

    private static MainModuleMgr mgr = new MainModuleMgr();
    /**
     * Built during class initialization, so the application context must already be set when
     * getInstance is first called.
     */
    private MainApi api = new MainApi(BumuArayApplication.getAppContext());

    public static MainModuleMgr getInstance() {
        return mgr;
    }

    private MainModuleMgr() {}

    public interface QueryAdsListListener {
        public void onGetAdsList(HttpResponse<AdsList> result);
    }

    public void getHomePageData(QueryAdsListListener listener){
        api.getHomePageData(listener);
    }
}
