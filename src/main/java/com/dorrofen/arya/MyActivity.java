/*
 * Test screen whose buttons each send one sample request to the server through HttpApiAndroid and
 * log what comes back. onCreate binds every button to this activity, and onClick builds a fresh
 * HttpApi client on each click before sending to the matching call helper. Each helper fills a
 * command object with fixed sample values and passes it, with an anonymous HttpHandler typed to
 * the expected response, to getAsync, postAsync or uploadFileAsync. The only state the helpers
 * share is the httpApi field, so they must run after onClick has set it.
 */
package com.dorrofen.arya;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dorrofen.arya.api.HttpApiAndroid;
import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.command.AdsCommand;
import com.dorrofen.arya.command.DeviceInfo;
import com.dorrofen.arya.command.IdCardPicUploadCommand;
import com.dorrofen.arya.command.PunchCommand;
import com.dorrofen.arya.command.PunchHistoryCommand;
import com.dorrofen.arya.command.SigninCommand;
import com.dorrofen.arya.command.SmsCaptchaCommand;
import com.dorrofen.arya.command.UserInfoCommand;
import com.dorrofen.arya.response.AdsList;
import com.dorrofen.arya.response.CaptchaResult;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.IdCardPicUploadResult;
import com.dorrofen.arya.response.PunchHistory;
import com.dorrofen.arya.response.PunchResult;
import com.dorrofen.arya.response.SignResult;
import com.dorrofen.arya.yunclass.Course;
import com.dorrofen.arya.yunclass.CourseList;
import com.dorrofen.arya.yunclass.CourseListCommand;

import java.io.File;
import java.util.List;

public class MyActivity extends Activity implements View.OnClickListener {
    public static final String HOST_TEST = "test-server.example:5872";
    public static final String HOST_DEV = BaseApi.HOST;
    public static final String URL = String.format("http://%s/arya/", HOST_DEV);
    public static final String LOG_TAG = MyActivity.class.getSimpleName();
    /**
     * Null until the first click; the helpers use it without checking, so they are only called
     * from onClick after it is assigned.
     */
    HttpApi httpApi;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which look the buttons up in this layout.
        setContentView(R.layout.main);
        Button btnPunch = (Button) findViewById(R.id.btn_punch);
        btnPunch.setOnClickListener(this);

        Button btnPunchRecord = (Button) findViewById(R.id.btn_punch_record);
        btnPunchRecord.setOnClickListener(this);

        Button btnYun = (Button) findViewById(R.id.btn_yun_class);
        btnYun.setOnClickListener(this);

        Button btnSignin = (Button) findViewById(R.id.btn_signin);
        btnSignin.setOnClickListener(this);

        Button btnAll = (Button) findViewById(R.id.btn_all_api);
        btnAll.setOnClickListener(this);

        Button btnCache = (Button) findViewById(R.id.btn_test_cache);
        btnCache.setOnClickListener(this);

        Button btnUpload = (Button) findViewById(R.id.btn_upload_file);
        btnUpload.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Built again on every click and given the application context rather than this activity.
        httpApi = new HttpApiAndroid(this.getApplicationContext());

        // These requests are sent one after another without waiting for any handler, and
        // callSocialInsurance is empty, so this button sends three requests.
        if (view.getId() == R.id.btn_all_api) {
            callSignupApi();
            callSocialInsurance();
            callAdsApi();
            callSmsCaptcha();
        } else if (view.getId() == R.id.btn_punch) {
            callPunchApi();
        } else if (view.getId() == R.id.btn_punch_record) {
            callPunchHistoryApi();
        } else if (view.getId() == R.id.btn_yun_class) {
            callCourseListApi();
        } else if (view.getId() == R.id.btn_signin) {
            callSigninApi();
        } else if (view.getId() == R.id.btn_test_cache) {
            testCacheByJobApi();
        } else if (view.getId() == R.id.btn_upload_file) {
            callUploadApi();
        }
    }

    private void callUploadApi() {
        // Upload request with a user id, an insured person id and two files, sent as a
        // FileHttpCommand through uploadFileAsync.
        IdCardPicUploadCommand cmd = new IdCardPicUploadCommand(URL+"user/account/upload_idcard");
        cmd.setUserId("SDGHSDGSDGWE");
        cmd.setInsuredPersonId("DGSHHWHWEWR");
        // add files
        cmd.addFile(new File(Environment.getExternalStorageDirectory(), "360sicheck.txt"));
        cmd.addFile(new File(Environment.getExternalStorageDirectory(), "wll_push_log.txt"));
        // The handler's type argument, HttpResponse of IdCardPicUploadResult, is the type
        // onResponse receives; it prints the response code and how many file ids came back.
        httpApi.uploadFileAsync(cmd, new HttpHandler<HttpResponse<IdCardPicUploadResult>>() {
            @Override
            public void onResponse(HttpResponse<IdCardPicUploadResult> response) {
                System.out.println(response.getCode());
                System.out.println(response.getResult().getFileIds().size());
            }

            @Override
            public void onException(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Bound to btn_test_cache, but its body is empty, so that button sends no request.
     */
    public void testCacheByJobApi() {
    }

    private void callSmsCaptcha() {
        SmsCaptchaCommand cmd = new SmsCaptchaCommand(URL+"sms_captcha");
        cmd.setPhoneNumber("13900000000");
        // POST with only a phone number; the CaptchaResult is logged only when the response
        // carries one, and failures are not logged.
        httpApi.postAsync(cmd, new HttpHandler<HttpResponse<CaptchaResult>>() {
            @Override
            public void onResponse(HttpResponse<CaptchaResult> response) {
                Log.i(LOG_TAG, response.getCode());
                if (response.getResult() != null) {
                    Log.i(LOG_TAG, String.valueOf(response.getResult()));
                }
            }

            @Override
            public void onException(Exception e) {
            }
        });
    }

    /**
     * Empty, so the btn_all_api group gets no request from this step.
     */
    private void callSocialInsurance() {
    }

    private void callPunchApi() {
        Log.i(LOG_TAG, "测试打卡");
        PunchCommand punchCommand = new PunchCommand(URL+"user/punch");
        // Coordinates are passed as strings; the longitude and beacon values here are non-numeric
        // text.
        punchCommand.setType(1);
        punchCommand.setLocLatitude("21.88");
        punchCommand.setLocLongitude("中文坐标");
        punchCommand.setBeaconId("中文beacon");
        punchCommand.setSessionId("23058237423048");
        // On success logs the whole response, its code, then the PunchResult's status, points and
        // target id.
        httpApi.postAsync(punchCommand, new HttpHandler<HttpResponse<PunchResult>>() {
            @Override
            public void onResponse(HttpResponse<PunchResult> result) {
                Log.i(LOG_TAG, result.toString());
                Log.i(LOG_TAG, result.getCode());
                Log.i(LOG_TAG, String.valueOf(result.getResult().getStatus()));
                Log.i(LOG_TAG, String.valueOf(result.getResult().getPoints()));
                Log.i(LOG_TAG, result.getResult().getTargetId());
            }

            @Override
            public void onException(Exception e) {
                Log.i(LOG_TAG, e.getLocalizedMessage());
            }
        });
    }

    private void callPunchHistoryApi() {
        Log.i(LOG_TAG, "测试打卡记录");
        // GET that carries only a session id.
        PunchHistoryCommand sessionHttpCommand = new PunchHistoryCommand(URL+"punch_history");
        sessionHttpCommand.setSessionId("LSJDOEIKDHNSKK938JD83IDU99");
        httpApi.getAsync(sessionHttpCommand, new HttpHandler<HttpResponse<PunchHistory>>() {
            @Override
            public void onResponse(HttpResponse<PunchHistory> result) {
                Log.i(LOG_TAG, result.toString());
                // Reads item 0 only after checking that the list is present and not empty, so an
                // empty history logs just the response.
                if (result.getResult() != null && result.getResult().size() > 0) {
                    Log.i(LOG_TAG, String.valueOf(result.getResult().size()));
                    PunchHistory.PunchHistoryItem pr = result.getResult().get(0);
                    Log.i(LOG_TAG, String.valueOf(pr.getTimestamp()));
                    Log.i(LOG_TAG, String.valueOf(pr.getStatus()));
                    Log.i(LOG_TAG, String.valueOf(pr.getType()));
                }
            }

            @Override
            public void onException(Exception e) {
                Log.i(LOG_TAG, e.getLocalizedMessage());
            }
        });
    }

    /**
     * Reached from no button; it uses the yunclass CourseListCommand with a fixed absolute address
     * instead of URL, and its handler takes a CourseList directly rather than wrapped in
     * HttpResponse.
     */
    private void callCourseListApiDeprecated() {
        Log.i(LOG_TAG, "测试云学堂课程");
        CourseListCommand cmd = new CourseListCommand("http://api.lecai.yxt.com/v1/hotspot/courses/list?type=2");
        httpApi.getAsync(cmd, new HttpHandler<CourseList>() {
            @Override
            public void onResponse(CourseList response) {
                List<Course> courses = response.getDatas();
                Log.i(LOG_TAG, String.valueOf(courses.size()));
                for (Course c : courses) {
                    Log.i(LOG_TAG, c.getProductname());

                }
            }

            @Override
            public void onException(Exception e) {
                Log.e(LOG_TAG, e.getLocalizedMessage());
            }
        });
    }

    private void callSignupApi() {
        Log.i(LOG_TAG, "测试注册");
        // Signup POST carrying profile fields, login details, an SMS captcha code and a nested
        // DeviceInfo.
        UserInfoCommand cmd = new UserInfoCommand(URL+"signup");
        cmd.setNickName("Jack");
        cmd.setRealName("Jack Ma");
        cmd.setPhoneNum("13800000000");
        cmd.setLoginPwd("PASSWORD_PLACEHOLDER");
        // Recommender, device id and device name are sent as empty strings rather than left unset.
        cmd.setRecommender("");
        cmd.setGender(1);
        cmd.setSmsCaptchaCode("1234566");
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setPlatform("android");
        deviceInfo.setVersion("4.4.2");
        deviceInfo.setMac("LOJJDJOEK");
        deviceInfo.setId("");
        deviceInfo.setName("");
        cmd.setDevice(deviceInfo);
        Log.i("callSignupApi", cmd.toString());
        // Logs the response and its code; the user id is read only when a SignResult is present.
        httpApi.postAsync(cmd, new HttpHandler<HttpResponse<SignResult>>() {
            @Override
            public void onResponse(HttpResponse<SignResult> result) {
                Log.i(LOG_TAG, String.valueOf(result));
                Log.i(LOG_TAG, result.getCode());
                if (result.getResult() != null) {
                    Log.i(LOG_TAG, result.getResult().getUserId());
                }
            }

            @Override
            public void onException(Exception e) {
                Log.e(LOG_TAG, e.getLocalizedMessage());
            }
        });
    }

    private void callSigninApi() {
        Log.i(LOG_TAG, "测试登录");
        // Signin POST with phone number, login password and a DeviceInfo; it expects the same
        // SignResult response type as signup.
        SigninCommand cmd = new SigninCommand(URL+"signin");
        cmd.setPhoneNum("13800000000");
        cmd.setLoginPwd("PASSWORD_PLACEHOLDER");
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setPlatform("android");
        deviceInfo.setVersion("4.4.2");
        deviceInfo.setId("aabbccdd");
        deviceInfo.setMac("FEABCDBDA");
        cmd.setDevice(deviceInfo);
        httpApi.postAsync(cmd, new HttpHandler<HttpResponse<SignResult>>() {
            @Override
            public void onResponse(HttpResponse<SignResult> result) {
                Log.i(LOG_TAG, String.valueOf(result));
                Log.i(LOG_TAG, result.getCode());
                if (result.getResult() != null) {
                    Log.i(LOG_TAG, result.getResult().getUserId());
                }
            }

            @Override
            public void onException(Exception e) {
                Log.e(LOG_TAG, e.getLocalizedMessage());
            }
        });
    }


    private void callAdsApi() {
        // GET with no parameters beyond the URL.
        AdsCommand cmd = new AdsCommand(URL+"ads");
        httpApi.getAsync(cmd, new HttpHandler<HttpResponse<AdsList>>() {
            @Override
            public void onResponse(HttpResponse<AdsList> result) {
                Log.i(LOG_TAG, String.valueOf(result));
                Log.i(LOG_TAG, result.getCode());
                // Guarded like the punch history: only when the list is present and not empty are
                // its size and the first ad's hint and picture URL logged.
                if (result.getResult() != null && result.getResult().size() > 0) {
                    Log.i(LOG_TAG, String.valueOf(result.getResult().size()));
                    AdsList.Ads ads = result.getResult().get(0);
                    Log.i(LOG_TAG, ads.getHint());
                    Log.i(LOG_TAG, ads.getPicUrl());
                }
            }

            @Override
            public void onException(Exception e) {
                Log.e(LOG_TAG, e.getLocalizedMessage());
            }
        });
    }

    private void callCourseListApi() {
        // Fully qualified because the yunclass CourseListCommand is imported under the same simple
        // name; this one gets its URL through setUrl instead of the constructor.
        com.dorrofen.arya.command.CourseListCommand cmd = new com.dorrofen.arya.command.CourseListCommand();
        cmd.setUrl(URL+"course/list");
        // The response type is written out in full for the same reason, since yunclass.CourseList
        // is imported as CourseList.
        httpApi.getAsync(cmd, new HttpHandler<HttpResponse<com.dorrofen.arya.response.CourseList>>() {
            @Override
            public void onResponse(HttpResponse<com.dorrofen.arya.response.CourseList> result) {
                Log.i(LOG_TAG, String.valueOf(result));
                Log.i(LOG_TAG, result.getCode());
                if (result.getResult() != null && result.getResult().size() > 0) {
                    Log.i(LOG_TAG, String.valueOf(result.getResult().size()));
                    com.dorrofen.arya.response.CourseList.Course course = result.getResult().get(0);
                    Log.i(LOG_TAG, course.getKngSummary());
                    Log.i(LOG_TAG, course.getLogoUrl());
                }
            }

            // Failures are dropped without being logged.
            @Override
            public void onException(Exception e) {
            }
        });
    }

}
