/*
 * Exposes the welfare API calls through one shared instance and fills in the logged-in user's id
 * and session id for the calls that need them. The instance and its WelfareApi are created eagerly
 * when the class loads, using the application context. When nobody is logged in, calls that need a
 * user do nothing: no request is sent and no response is posted, so a subscriber waiting for one
 * receives nothing.
 */
package com.dorrofen.arya.ui.activity.welfare.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.welfare.bean.CreateOrderBean;

public class WelfareModuleMgr {

    /**
     * This is created when the class is initialized, so getInstance never returns null and needs
     * no locking.
     */
    static private WelfareModuleMgr mgr = new WelfareModuleMgr();
    private WelfareApi api = null;

    private WelfareModuleMgr() {
        api = new WelfareApi(BumuArayApplication.getAppContext());
    }

    static public WelfareModuleMgr getInstance() {
        return mgr;
    }

    // 用户福利购商品列表
    public void getWelfareGoodsList() {
        api.getWelfareGoodsList();
    }

    // 候选企业列表
    public void getWelfareCorporationList(String sourceType) {
        api.getWelfareCorporationList(sourceType);
    }

    // 用户是否购买过
    public void getWelfareOrderBought() {
        // Both ids are read from the current user at call time, so each call uses whoever is
        // logged in at that moment.
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.getWelfareOrderBought(userId, sessionId);
        }
    }

    // 获取商品详情
    public void getWelfareGoodDetail(String goodId) {
        api.getWelfareGoodDetail(goodId);
    }

    // 福利购上一次填写过的信息
    public void getWelfarePersonalInfo() {
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.getWelfarePersonalInfo(userId, sessionId);
        }
    }

    // 提交订单
    public void welfareOrderCommit(CreateOrderBean createOrder) {
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.welfareOrderCommit(userId, sessionId, createOrder);
        }
    }
}
