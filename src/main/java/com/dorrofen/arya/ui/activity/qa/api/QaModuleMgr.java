/*
 * Eagerly created singleton that routes question-list requests to QaApi instances built with the
 * application context. Category 0 and the listener form go through api, and every other category
 * goes through api0. Callers get their results from QaApi's EventBus post or from the listener,
 * not from these methods.
 */
package com.dorrofen.arya.ui.activity.qa.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.QuestionList;

public class QaModuleMgr {

    private static QaModuleMgr mgr = new QaModuleMgr();
    private QaApi api;
    private QaApi api0;

    private QaModuleMgr() {
        api = new QaApi(BumuArayApplication.getAppContext());
        api0 = new QaApi(BumuArayApplication.getAppContext());
    }

    public static QaModuleMgr getInstance() {
        return mgr;
    }

    public void getQaList(int pageIndex, int pageSize, int type) {
        if (type == 0) {
            api.getQaList(pageIndex, pageSize, type);
        } else {
            api0.getQaList(pageIndex, pageSize, type);
        }
    }

    /** 旧的回调方式（QaActivity）：结果以 HttpResponse<QuestionList> 交给 listener，失败时为 null */
    public void getQaList(int pageIndex, int pageSize, QuestionListListener listener) {
        api.getQaList(pageIndex, pageSize, listener);
    }

    public interface QuestionListListener {
        void onGetQuestion(HttpResponse<QuestionList> response);
    }
}
