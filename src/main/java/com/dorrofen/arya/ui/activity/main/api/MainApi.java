/*
 * Fetches the home page ads list asynchronously and passes it to a caller's listener.
 * getHomePageData builds an AdsCommand for "api/ads/list" under the inherited URL and attaches a
 * cache configuration. It sends the command through the inherited httpApi and forwards the parsed
 * response to the listener from the response callback.
 */
package com.dorrofen.arya.ui.activity.main.api;

import android.content.Context;

import com.dorrofen.arya.HttpHandler;
import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.cache.CacheConfig;
import com.dorrofen.arya.command.AdsCommand;
import com.dorrofen.arya.response.AdsList;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.util.LogUtil;

public class MainApi extends BaseApi {
    public static final String LOG_TAG = MainApi.class.getSimpleName();
    public MainApi(Context context) {
        super(context);
    }


    public void getHomePageData(final MainModuleMgr.QueryAdsListListener listener) {
        CacheConfig config = new CacheConfig(4);
        // The interval works out to 6 * 60 * 60 = 21600, in whatever unit CacheConfig uses.
        config.setExpireTimeInterval(6 * 60 * 60);

        String mUrl = URL + "api/ads/list";
        AdsCommand adsCommand = new AdsCommand(mUrl);
        adsCommand.setCacheConfig(config);
        httpApi.getAsync(adsCommand, new HttpHandler<HttpResponse<AdsList>>() {
            @Override
            public void onResponse(HttpResponse<AdsList> result) {
                if (null != result)
                    LogUtil.i(LOG_TAG, result.toString());
                // The listener receives the result even when it is null, so it must handle a null
                // response.
                if (null != listener) {
                    listener.onGetAdsList(result);
                }
            }

            @Override
            public void onException(Exception ex) {

            }
        });
    }
}
