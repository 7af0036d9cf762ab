/*
 * Exposes methods that a WebView page can call from JavaScript, each forwarding to the hosting
 * WebSiteActivity on a newly started thread. Both methods answer at once with a JSON string whose
 * status is "1" when the host is a WebSiteActivity and "0" otherwise. The answer therefore reports
 * that the call was handed off, not that the activity finished acting on it.
 */
package com.dorrofen.arya.ui.activity.web;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 *jsInterface 接口类
 *
 */
public class JSInterface {
    private Activity context;
    final Handler handler = new Handler();
    public String des;
    public String title;
    public String url;
    
    /**
     * Both bridge methods act only when the activity kept here is a WebSiteActivity.
     */
    public JSInterface(Activity context) {
        this.context = context;
    }
    
    /**
     * 跳转到系统设置界面
     */
    @JavascriptInterface
    public String jumpToSetting() {
        String result = "";
        if (context != null && context instanceof WebSiteActivity) {
            new Thread() {
                @Override
                public void run() {
                    WebSiteActivity sitesWapPageActivity = (WebSiteActivity) context;
                    sitesWapPageActivity.jumpToSettings();
                }
            }.start();
            // This is returned before the new thread has run, so the success string does not wait
            // for jumpToSettings.
            result  = new String("{\"status\":\"1\",\"message\":\"接口调用成功\"}");
            
        }else {
            result  = new String("{\"status\":\"0\",\"message\":\"接口调用失败\"}");
        }
        return result;
    }
    
    
    /**
     * 页面刷新
     */
    @JavascriptInterface
    public String refreshRequest() {
        String result = "";
        if (context != null && context instanceof WebSiteActivity) {
            new Thread() {
                @Override
                public void run() {
                    WebSiteActivity sitesWapPageActivity = (WebSiteActivity) context;
                    sitesWapPageActivity.refreshRequest();
                }
            }.start();
            result  = new String("{\"status\":\"1\",\"message\":\"接口调用成功\"}");
            
        }else {
            result  = new String("{\"status\":\"0\",\"message\":\"接口调用失败\"}");
        }
        return result;
    }
    
    
}
