/*
 * An eagerly created singleton that owns one RecruitApi built with the application context and
 * requests job pages without category or city filters.
 */
package com.dorrofen.arya.ui.fragment.recruitment.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.JobList;

public class RecruitModuleMgr {

    private static RecruitModuleMgr mgr = new RecruitModuleMgr();
    private RecruitApi api;

    private RecruitModuleMgr() {
        api = new RecruitApi(BumuArayApplication.getAppContext());
    }

    public static RecruitModuleMgr getInstance() {
        return mgr;
    }

    public interface QueryRecruitListener {
        void onGetRecruit(HttpResponse<JobList> jobListRes);
    }

    public void getJobList(int pageIndex, int pageSize, QueryRecruitListener listene) {

        // The empty filters make RecruitApi skip setting category and city on the command.
        String categoryId = "";
        String city = "";
        api.getJobList(categoryId, city, pageIndex, pageSize, listene);

    }

}
