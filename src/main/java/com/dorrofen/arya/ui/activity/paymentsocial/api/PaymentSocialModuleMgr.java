/*
 * Single shared entry point for the social-insurance payment screens. It builds one
 * PaymentSocialApi with the application context and forwards each request to it, first adding the
 * current user's id and session id from UserManger. Nearly every call checks isLogin before
 * reading the user, and when logged out it does nothing, returning no value and raising no error.
 * getSocialBaseInfo, getSoinCityList and getSoinBaseList can instead go out without credentials,
 * and getSoinCalculate always does. The three listener overloads at the end differ: a logged-out
 * caller has its listener called at once.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.OrderCreate;
import com.dorrofen.arya.response.OrderList;
import com.dorrofen.arya.response.SoinTypeBaseInfoList;
import com.dorrofen.arya.ui.activity.paymentsocial.bean.CreateOrderRequest;
import com.dorrofen.arya.util.SimplePreference;

public class PaymentSocialModuleMgr {

    /**
     * Created eagerly when the class loads, so BumuArayApplication.getAppContext() must already
     * return a context the first time this class is touched; every getInstance call returns this
     * same object and its single api.
     */
    private static PaymentSocialModuleMgr mgr = new PaymentSocialModuleMgr();

    private PaymentSocialApi api;

    private PaymentSocialModuleMgr() {
        api = new PaymentSocialApi(BumuArayApplication.getAppContext());
    }

    public static PaymentSocialModuleMgr getInstance() {
        return mgr;
    }

    /**
     * Arguments go to the api in the same order with no checks; when nobody is logged in the
     * request is dropped and the caller is not told.
     */
    public void createAccountUser(String name, String cadenum, String phone, String code, String cityCode, int type, String frontFile, String contraryFile) {
        // The user is only read after isLogin returns true; each method repeats this guard, and
        // removing it would call getUserId and getSessionId on whatever getCurrentUser returns
        // while logged out.
        if(UserManger.getInstance().isLogin()){
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.createAccountUser(userId, sessionId, name, cadenum, phone, code, cityCode, type, frontFile, contraryFile);
        }
    }

    /**
     * person_id is sent as given; a logged-out call is silently skipped like the others.
     */
    public void deleteAccountUser(String person_id) {
        if(UserManger.getInstance().isLogin()){
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.deleteAccountUser(userId, sessionId,person_id);
        }
    }


    /**
     * pageIndex and pageSize are forwarded unchanged; no bounds are enforced here.
     */
    public void getPaymentSocialUserList(int pageIndex, int pageSize, String type) {
        if(UserManger.getInstance().isLogin()){
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.getPaymentSocialUserList(userId, sessionId, pageIndex, pageSize, type);
        }
    }

    // type 1: request as the logged-in user, otherwise anonymously
    public void getSocialBaseInfo(int type, String districtId, String sourceType) {
        // Any type other than 1, for example 0 or 2, takes the anonymous branch; type 1 while
        // logged out sends nothing at all.
        if (1 == type) {
            if(UserManger.getInstance().isLogin()){
                UserBean userBean = UserManger.getInstance().getCurrentUser();
                String userId = userBean.getUserId();
                String sessionId = userBean.getSessionId();
                api.getSocialBaseInfo(userId, sessionId, districtId, sourceType);
            }
        }else {
            api.getSocialBaseInfo(districtId, sourceType);
        }
    }

    public void getOrderList(int pageIndex, int pageSize) {

        if(UserManger.getInstance().isLogin()){
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.getOrderList(userId, sessionId,pageIndex,pageSize);
        }
    }

    public void createOrder(CreateOrderRequest request) {

        if(UserManger.getInstance().isLogin()){
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.createOrder(userId, sessionId,request);
        }
    }

    public void cancelOrder(String orderId,String sourceType) {
        if(UserManger.getInstance().isLogin()){
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.cancelOrder(userId, sessionId,orderId,sourceType);
        }
    }

    public void deleteOrder(String orderId,String sourceType) {
        if(UserManger.getInstance().isLogin()){
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.deleteOrder(userId, sessionId,orderId,sourceType);
        }
    }



    public void detailOrder(String orderId,String sourceType) {
        if(UserManger.getInstance().isLogin()){
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.detailOrder(userId, sessionId,orderId,sourceType);
        }
    }

    public void getBaseInfoByID(String soinTypeId, String sourceType) {

        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.getBaseInfoByID(userId, sessionId, soinTypeId, sourceType);
        }
    }

    public void uploadFile(String person_id, String file1, String file2) {
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.uploadFile(userId, sessionId, person_id, file1, file2);
        }
    }

    /**
     * All seven values are strings and are neither parsed nor validated here, so formatting of
     * year, month, count and both bases is up to the caller.
     */
    public void getOrderCalculate(String personId, String typeId, String year, String startMonth, String count, String base, String houseFundBase) {

        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.getOrderCalculate(userId, sessionId, personId, typeId, year, startMonth, count, base, houseFundBase);
        }
    }

    // type 1: request as the logged-in user, otherwise anonymously
    public void getSoinCityList(int type) {
        if (1 == type) {
            if (UserManger.getInstance().isLogin()) {
                UserBean userBean = UserManger.getInstance().getCurrentUser();
                String userId = userBean.getUserId();
                String sessionId = userBean.getSessionId();
                api.getSoinCityList(userId, sessionId);
            }
        }else {
            api.getSoinCityList();
        }
    }

    // type 1: request as the logged-in user, otherwise anonymously
    public void getSoinBaseList(int type) {

        // Read before branching so both the logged-in and anonymous requests carry the same cached
        // version; 0 is sent when the key has never been stored.
        int version = SimplePreference.getPreference(BumuArayApplication.getAppContext()).getInt("soin_base_version",0);

        if (1 == type) {
            if (UserManger.getInstance().isLogin()) {
                UserBean userBean = UserManger.getInstance().getCurrentUser();
                // Unlike the other authenticated calls, only the session id is sent here, not the
                // user id.
                String sessionId = userBean.getSessionId();
                api.getSoinBaseList(sessionId,version);
            }
        }else {
            api.getSoinBaseList(version);
        }
    }

    /**
     * No login check: the request is forwarded whether or not a user is logged in.
     */
    public void getSoinCalculate(String typeId,String base,String houseFundBase) {
        api.getSoinCalculate(typeId,base,houseFundBase);
    }

    /*
     * 旧的回调形式（PaymentSocialAddrActivity / PaymentSocialCreateOrderActivity / PaymentSocialOrderActivity）：
     * 同样的接口，结果以 HttpResponse 交给 listener（请求失败或未登录时为 null），不发 EventBus。
     */
    public interface PaymentSocialBaseInfoListener {
        void onGetSocialBaseInfo(HttpResponse<SoinTypeBaseInfoList> result);
    }

    public interface PaymentSocialOrderListener {
        void onGetRecruit(HttpResponse<OrderList> result);
    }

    public interface PaymentSocialOrderCreateListener {
        void onGetSocialOrderCreate(HttpResponse<OrderCreate> result);
    }

    /**
     * Always the logged-in request, with a null sourceType in place of the one the event-style
     * overload takes.
     */
    public void getSocialBaseInfo(String districtId, PaymentSocialBaseInfoListener listener) {
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            api.getSocialBaseInfo(userBean.getUserId(), userBean.getSessionId(), districtId, null, listener);
        } else {
            // Called synchronously on the caller's thread before this method returns, so the
            // listener must handle null immediately; a null listener throws NullPointerException
            // on this path.
            listener.onGetSocialBaseInfo(null);
        }
    }

    public void getOrderList(int pageIndex, int pageSize, PaymentSocialOrderListener listener) {
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            api.getOrderList(userBean.getUserId(), userBean.getSessionId(), pageIndex, pageSize, listener);
        } else {
            // Same immediate null delivery as above, through onGetRecruit.
            listener.onGetRecruit(null);
        }
    }

    /**
     * Unlike the void createOrder above, a logged-out caller is not left without an answer: the
     * listener gets null right away.
     */
    public void createOrder(CreateOrderRequest request, PaymentSocialOrderCreateListener listener) {
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            api.createOrder(userBean.getUserId(), userBean.getSessionId(), request, listener);
        } else {
            listener.onGetSocialOrderCreate(null);
        }
    }
}
