/*
 * Sends a paged course-list request asynchronously and hands the parsed result to a
 * TrainModuleMgr.QueryTrainListener. getCourseList builds a CourseListCommand against the
 * inherited URL prefix and adds the session and user ids only when they are non-empty. It then
 * passes the command to the inherited httpApi with a handler that reports success and failure
 * through the same listener method.
 */
package com.dorrofen.arya.ui.fragment.train.api;

import android.content.Context;

import com.dorrofen.arya.HttpHandler;
import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.command.CourseListCommand;
import com.dorrofen.arya.response.CourseList;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.util.LogUtil;
import com.dorrofen.arya.util.StringUtil;

public class TrainApi extends BaseApi {
    public final static String LOG_TAG = TrainApi.class.getSimpleName();

    public TrainApi(Context context) {
        super(context);
    }

    /**
     * page and pageSize are always sent. The listener may be null; then a non-null result is only
     * logged.
     */
    public void getCourseList(String sessionid,String userid, final int page, int pageSize, final TrainModuleMgr.QueryTrainListener listener) {
        String url = URL + "api/course/list";
        CourseListCommand cmd = new CourseListCommand(url);
        if (!StringUtil.isEmpty(sessionid)) {
        	cmd.setSessionId(sessionid);
        }
        if (!StringUtil.isEmpty(userid)) {
        	cmd.setUserId(userid);
        }
        cmd.setPage(page);
        cmd.setPageSize(pageSize);
        httpApi.getAsync(cmd, new HttpHandler<HttpResponse<CourseList>>() {
            @Override
            public void onResponse(HttpResponse<CourseList> result) {
            	if (result !=null) {
            		LogUtil.i(LOG_TAG, result.toString());
            	}
	            if (listener != null) {
		            listener.onGetTrain(result);
	            }
            }

            @Override
            public void onException(Exception ex) {
                if (listener != null) {
                    // Failures reach the listener as a null response, and onResponse also forwards
                    // a null result unchanged, so callers must treat null as "no data".
                    listener.onGetTrain(null);
                }
            }
        });
    }
}
