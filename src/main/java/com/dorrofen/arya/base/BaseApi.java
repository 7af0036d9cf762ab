/*
 * Builds every endpoint address from one string resource when the class is loaded, and gives each
 * API object its own pair of HTTP clients. The constants read BumuArayApplication.getAppContext()
 * during class initialization, so BaseApi must first be touched after the Application's onCreate.
 */
package com.dorrofen.arya.base;

import android.content.Context;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.HttpApi;
import com.dorrofen.arya.R;
import com.dorrofen.arya.api.HttpApiAndroid;
import com.dorrofen.arya.http.HttpManager;

/**
 * 接口基类：服务器地址（全部来自字符串资源 server_host）和两套 HTTP 客户端。
 */
public class BaseApi {

    /** 服务器地址 host[:port]，唯一的配置项 */
    public static final String HOST = BumuArayApplication.getAppContext().getString(R.string.server_host);
    /** 主业务接口 */
    public static final String URL = "http://" + HOST + "/arya/";
    /** 蓝库（入职/人事）接口 */
    public static final String URL_BLUEKU = "http://" + HOST + "/blueku/";
    /** 人脸检测/比对接口 */
    public static final String URL_FACE_DETECT = "http://" + HOST + "/face/";
    /** 支付签名接口 */
    public static final String URL_PAY = "http://" + HOST + "/pay/";
    /** 服务协议页面 */
    public static final String SERVICE_URL = URL + "page/service.html";
    /** 问答详情页面，后接 qa_id */
    public static final String QA_DETAIL_URL = URL + "page/qa_detail?qa_id=";
    /** 默认分享链接 */
    public static final String DEFAULT_SHARE_URL = URL + "page/share.html";

    /** loopj 字符串请求（Gson 解析） */
    protected HttpManager mHttpManager;
    /** Jackson 命令式请求 */
    protected HttpApi httpApi;

    /**
     * The address constants are computed once per process, so a changed server_host takes effect
     * only in a new process. Every subclass instance creates new clients here.
     */
    public BaseApi(Context context) {
        mHttpManager = new HttpManager();
        httpApi = new HttpApiAndroid(context);
    }
}
