/*
 * An eagerly created singleton holds one EntryApi built with the application context. It forwards
 * each request only while a user is logged in, taking the session id from the current user. With
 * nobody logged in, the call is dropped and no response event is posted.
 */
package com.dorrofen.arya.ui.activity.entry.other.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;

public class EntryModuleMgr {

    private static EntryModuleMgr mgr = new EntryModuleMgr();
    private EntryApi api;

    private EntryModuleMgr() {
        api = new EntryApi(BumuArayApplication.getAppContext());
    }

    public static EntryModuleMgr getInstance() {
        return mgr;
    }

    public void corpNotice(int pageIndex, int pageSize) {
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String session = userBean.getSessionId();
            api.corpNotice(session, pageIndex, pageSize);
        }
    }

    public void getUserIntegrity() {
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String session = userBean.getSessionId();
            api.getUserIntegrity(session);
        }
    }

}
