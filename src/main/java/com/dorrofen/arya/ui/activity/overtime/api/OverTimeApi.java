/*
 * Sends overtime requests to endpoints under URL_BLUEKU through the inherited mHttpManager, and
 * reports results asynchronously by posting a typed response object on EventBus.getDefault()
 * instead of returning anything. Create, delete and update POST a JSON body built with
 * StringUtil.jsonObjectAddPram, while month, day and statistics send GET query parameters. Each
 * success callback parses the body with Gson into its response class, and falls back to a new
 * empty instance when the body is empty or parsing throws. Each failure callback also posts an
 * empty instance of that same class. Subscribers therefore pick out a request by the event's class
 * and must detect failure from the object's contents.
 */
package com.dorrofen.arya.ui.activity.overtime.api;

import android.content.Context;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.ui.activity.overtime.api.bean.CreateOverTimeResponse;
import com.dorrofen.arya.ui.activity.overtime.api.bean.OverTimeDayResponse;
import com.dorrofen.arya.ui.activity.overtime.api.bean.OverTimeDeleteResponse;
import com.dorrofen.arya.ui.activity.overtime.api.bean.OverTimeMonthResponse;
import com.dorrofen.arya.ui.activity.overtime.api.bean.OverTimeStatisticsResponse;
import com.dorrofen.arya.ui.activity.overtime.api.bean.OverTimeUpdateResponse;
import com.dorrofen.arya.util.StringUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class OverTimeApi extends BaseApi {
    public final static String LOG_TAG = OverTimeApi.class.getSimpleName();
    public Context mcontext;

    public OverTimeApi(Context context) {
        super(context);
        mcontext = context;
    }

    /**
     * The six values become fields of the POST body, while sessionID is handed to doPostRequest
     * separately and is not put in the body.
     */
    public void createOvertime(String sessionID, String year, String month, String day, String workType,
            String workClass, String workTime) {
        String url = URL_BLUEKU + "api/v1/overtime/create";

        // Key names here are the wire names the server reads, so renaming a parameter must not
        // change these strings.
        JSONObject jsonObject = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObject, "year", year);
        StringUtil.jsonObjectAddPram(jsonObject, "month", month);
        StringUtil.jsonObjectAddPram(jsonObject, "day", day);
        StringUtil.jsonObjectAddPram(jsonObject, "workType", workType);
        StringUtil.jsonObjectAddPram(jsonObject, "workClass", workClass);
        StringUtil.jsonObjectAddPram(jsonObject, "workTime", workTime);

        mHttpManager.doPostRequest(url, sessionID, jsonObject.toString(), new HttpListener() {
            @Override
            public void onSuccess(String response) {
                // res stays null if the body is empty or Gson throws, and the catch swallows the
                // exception so control always reaches the post below.
                CreateOverTimeResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        // A fresh Gson is built for each reply and holds no state between calls.
                        Gson gson = new Gson();
                        res = gson.fromJson(response, CreateOverTimeResponse.class);
                    } catch (Exception ex) {
                        // 请求出错
                    }
                }
                // An empty instance replaces a missing or unparsable reply, so subscribers get the
                // same event type as for a real reply and must check its fields, such as a null
                // result, to see that nothing was parsed.
                if (null == res) {
                    res = new CreateOverTimeResponse();
                }

                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                // errorMessage and error are dropped here, so the subscriber receives only a
                // default-constructed response with no cause attached.
                CreateOverTimeResponse res = new CreateOverTimeResponse();
                EventBus.getDefault().post(res);
            }
        });
    }

    /**
     * year, month and day are final because the anonymous listener captures them and copies them
     * into the posted event.
     */
    public void overtimeMonth(String sessionID, final String year, final String month, final String day) {
        String url = URL_BLUEKU + "api/v1/overtime/month";

        RequestParams params = new RequestParams();

        params.add("year", year);
        params.add("month", month);
        // day is optional, so a null or empty day sends only year and month and asks for the whole
        // month, while a day such as "5" adds a third query parameter.
        if (!StringUtil.isEmpty(day)) {
            params.add("day", day);
        }

        mHttpManager.doGetRequest(url, sessionID, params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                OverTimeMonthResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, OverTimeMonthResponse.class);
                    } catch (Exception ex) {
                        // 请求出错
                    }
                }
                if (null == res) {
                    res = new OverTimeMonthResponse();
                }
                // These are copied after parsing, so they overwrite any same-named values Gson
                // read from the JSON, and the subscriber can tell which query the reply answers.
                res.year = year;
                res.month = month;
                res.day = day;

                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                OverTimeMonthResponse res = new OverTimeMonthResponse();
                EventBus.getDefault().post(res);
            }
        });
    }

    /**
     * Unlike overtimeMonth, all three query parameters are always added here, including day.
     */
    public void overtimeDay(String sessionID, String year, String month, String day) {
        String url = URL_BLUEKU + "api/v1/overtime/day";

        RequestParams params = new RequestParams();

        params.add("year", year);
        params.add("month", month);
        params.add("day", day);

        mHttpManager.doGetRequest(url, sessionID, params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                OverTimeDayResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, OverTimeDayResponse.class);
                    } catch (Exception ex) {
                        // 请求出错
                    }
                }
                if (null == res) {
                    res = new OverTimeDayResponse();
                }

                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                OverTimeDayResponse res = new OverTimeDayResponse();
                EventBus.getDefault().post(res);
            }
        });
    }

    /**
     * The POST body carries only overTimeId, and the reply is posted as an OverTimeDeleteResponse
     * whether or not the delete succeeded.
     */
    public void overtimeDelete(String sessionID, String overTimeId) {
        String url = URL_BLUEKU + "api/v1/overtime/delete";

        JSONObject jsonObject = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObject, "overTimeId", overTimeId);

        mHttpManager.doPostRequest(url, sessionID, jsonObject.toString(), new HttpListener() {
            @Override
            public void onSuccess(String response) {
                OverTimeDeleteResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, OverTimeDeleteResponse.class);
                    } catch (Exception ex) {
                        // 请求出错
                    }
                }
                if (null == res) {
                    res = new OverTimeDeleteResponse();
                }

                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                OverTimeDeleteResponse res = new OverTimeDeleteResponse();
                EventBus.getDefault().post(res);
            }
        });
    }

    /**
     * index is never sent to the server and is only echoed back on the response event, so the
     * subscriber knows which on-screen item the edit belongs to.
     */
    public void overtimeUpdate(String sessionID, String overTimeId, String workType, String workClass, String workTime, final int index) {
        String url = URL_BLUEKU + "api/v1/overtime/update";

        JSONObject jsonObject = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObject, "overTimeId", overTimeId);
        StringUtil.jsonObjectAddPram(jsonObject, "workType", workType);
        StringUtil.jsonObjectAddPram(jsonObject, "workClass", workClass);
        StringUtil.jsonObjectAddPram(jsonObject, "workTime", workTime);

        mHttpManager.doPostRequest(url, sessionID, jsonObject.toString(), new HttpListener() {
            @Override
            public void onSuccess(String response) {
                OverTimeUpdateResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, OverTimeUpdateResponse.class);
                    } catch (Exception ex) {
                        // 请求出错
                    }
                }
                if (null == res) {
                    res = new OverTimeUpdateResponse();
                }

                res.indexSelect = index;

                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                OverTimeUpdateResponse res = new OverTimeUpdateResponse();
                res.indexSelect = index;

                EventBus.getDefault().post(res);
            }
        });
    }

    /**
     * 获取加班统计
     * @param sessionID
     * @param fromTime
     * @param toTime
     */
    public void overtimeStatistics(String sessionID, String fromTime, String toTime) {
        String url = URL_BLUEKU + "api/v1/overtime/statistics";
        RequestParams params = new RequestParams();

        // The caller's fromTime and toTime go out under the query keys startTime and endTime.
        params.add("startTime", fromTime);
        params.add("endTime", toTime);

        mHttpManager.doGetRequest(url, sessionID, params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                OverTimeStatisticsResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, OverTimeStatisticsResponse.class);
                    } catch (Exception ex) {
                        // 请求出错
                    }
                }
                if (null == res) {
                    res = new OverTimeStatisticsResponse();
                }

                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                OverTimeStatisticsResponse res = new OverTimeStatisticsResponse();
                EventBus.getDefault().post(res);
            }
        });
    }
}
