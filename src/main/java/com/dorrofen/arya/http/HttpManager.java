/*
 * Wraps the loopj async HTTP client to send GET requests, JSON POSTs, multipart uploads and form
 * POSTs, and passes each outcome to an HttpListener as plain text. Each public entry point builds
 * a fresh client with a 20-second timeout. It then optionally attaches signing headers through
 * addMd5Parma and hands off to a private sender, which installs a TextHttpResponseHandler and
 * starts the request. Signing collects the app id, version name, version code, a timestamp and,
 * for GET only, the parameter values; it sorts them, joins them with "&", appends the secret and
 * hashes the result with Utils.md5. The headers sit on the client instance, so they apply to that
 * one request only.
 */
package com.dorrofen.arya.http;

import android.content.Context;
import android.text.TextUtils;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.util.LogUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HttpManager {
    /** AppID */
    public static final String APP_ID = "YOUR_APP_ID";
    /** AppSecret */
    private final static String APP_SECRET = "YOUR_APP_SECRET";
    /**
     * Read once, when the manager is constructed, and used only to look up the version name and
     * code for the signing headers.
     */
    private Context mContext = BumuArayApplication.getAppContext();
    private Gson mGson = new Gson();

    /**
     * A new client is built for every request because addMd5Parma adds headers to the client
     * itself, so reusing one would carry one request's signature and session into the next.
     */
    private AsyncHttpClient getHttpClient() {
        // With loopj's constructor, false leaves the no-response workaround off and 80 and 443 are
        // the HTTP and HTTPS ports; the timeout below is in milliseconds.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setTimeout(20000);
        return client;
    }

    //----------------------------------------get请求----------------------------------
    public void doGetRequest(String url, RequestParams parameters,
                             final HttpListener httpListener) {
        doGetRequest(url, null, parameters, httpListener, true);
    }

    public void doGetRequest(String url, String sessionId,
                             RequestParams parameters, final HttpListener httpListener) {
        doGetRequest(url, sessionId, parameters, httpListener, true);
    }

    /**
     * Unlike the POST and upload paths, the GET path passes the real parameters into signing, so
     * their values take part in the signature.
     */
    private void doGetRequest(String url, String sessionId,
                              RequestParams parameters, final HttpListener httpListener,
                              boolean isNeedMd5) {
        AsyncHttpClient client = getHttpClient();
        // An empty RequestParams is substituted so that logging and signing can call toString on
        // it; from this path get therefore never receives null.
        if (parameters == null) {
            parameters = new RequestParams();
        }
        if (isNeedMd5) {
            // addMd5Parma returns the same object it receives, so this reassignment leaves the
            // parameters unchanged; the call is made for the headers it adds to the client.
            parameters = addMd5Parma(parameters, sessionId, client);
        }
        get(url, parameters, httpListener, client);
    }

    private void get(final String url, RequestParams parameters,
                     final HttpListener httpListener, final AsyncHttpClient client) {
        LogUtil.i("http", url + "?" + parameters.toString());
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String errorResponse, Throwable t) {
                if (httpListener != null) {
                    // 请求失败
                    LogUtil.i(url, errorResponse);
                    // A null or empty error body is passed on as "", so listeners never receive
                    // null text, although the Throwable may still describe the cause.
                    httpListener.onFailure(TextUtils.isEmpty(errorResponse) ? ""
                            : errorResponse, t);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                if (httpListener != null) {
                    // 请求成功
                    LogUtil.i(url, responseString);
                    httpListener.onSuccess(responseString);
                }
            }
        };
        // Lets get be called directly with no query parameters; the loopj overload without params
        // then sends the bare URL.
        if (parameters == null) {
            client.get(url, responseHandler);
        } else {
            client.get(url, parameters, responseHandler);
        }
    }

    //---------------------------------------------Post请求-------------------------------------
    public void doPostRequest(String url, String jsonContent,
                              final HttpListener httpListener) {
        doPostRequest(url, null, jsonContent, httpListener, true);
    }

    public void doPostRequest(String url, String sessionId, String jsonContent,
                              final HttpListener httpListener) {
        doPostRequest(url, sessionId, jsonContent, httpListener, true);
    }

    /**
     * Signing here passes null instead of the JSON body, so the signature covers only the app id,
     * version name, version code and timestamp.
     */
    private void doPostRequest(String url, String sessionId, String jsonContent,
                               final HttpListener httpListener, boolean isNeedMd5) {
        AsyncHttpClient client = getHttpClient();
        if (isNeedMd5) {
            addMd5Parma(null, sessionId, client);
        }
        post(url, jsonContent, httpListener, client);
    }

    /**
     * The body is sent as a UTF-8 application/json entity, and the response handler mirrors the
     * one in get.
     */
    private void post(final String url, String jsonContent,
                      final HttpListener httpListener, final AsyncHttpClient client) {
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String errorResponse, Throwable t) {
                if (httpListener != null) {
                    // 请求错误
                    LogUtil.i(url, errorResponse);
                    httpListener.onFailure(TextUtils.isEmpty(errorResponse) ? ""
                            : errorResponse, t);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                if (httpListener != null) {
                    // 请求成功
                    LogUtil.i(url, responseString);
                    httpListener.onSuccess(responseString);
                }
            }
        };
        StringEntity entity;
        try {
            // If building the entity throws, for example when jsonContent is null, the empty catch
            // below swallows it: no request is sent and the listener is never called.
            entity = new StringEntity(jsonContent, "UTF-8");
            String contentType = "application/json";
            client.post(BumuArayApplication.getAppContext(), url, entity,
                    contentType, responseHandler);
        } catch (Exception e) {

        }

    }

    //------------------------------------------上传文件带参数-------------------------------
    public void doUploadFile(String url, RequestParams parameters,
                             List<File> files, final HttpListener httpListener) {
        doUploadFile(url, null, parameters, files, httpListener, true);
    }

    public void doUploadFile(String url, String sessionId,
                             RequestParams parameters, List<File> files,
                             final HttpListener httpListener) {
        doUploadFile(url, sessionId, parameters, files, httpListener, true);
    }

    /**
     * Form fields are signed with null here, so only the four fixed values are hashed, while the
     * fields themselves travel in the multipart body.
     */
    private void doUploadFile(String url, String sessionId,
                              RequestParams parameters, List<File> files,
                              final HttpListener httpListener, boolean isNeedMd5) {
        AsyncHttpClient client = getHttpClient();
        if (parameters == null) {
            parameters = new RequestParams();
        }
        if (isNeedMd5) {
            addMd5Parma(null, sessionId, client);
        }

        uploadFile(url, parameters, files, httpListener, client);
    }

    private void uploadFile(final String url, final RequestParams parameters,
                            final List<File> files, final HttpListener httpListener,
                            AsyncHttpClient client) {
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String errorResponse, Throwable t) {
                if (httpListener != null) {
                    LogUtil.i(url, errorResponse);
                    httpListener.onFailure(TextUtils.isEmpty(errorResponse) ? ""
                            : errorResponse, t);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                if (httpListener != null) {
                    LogUtil.i(url, responseString);
                    httpListener.onSuccess(responseString);
                }
            }
        };

        MultipartEntity entity = new MultipartEntity(null, null,
                Charset.forName("UTF-8"));// 解决中文乱码的问题
        // The fields are read back from the text form of the RequestParams; if a key appears
        // twice, the HashMap keeps only the last value.
        Map<String, String> maps = changeRequestParams2map(parameters);
        if (maps != null) {
            for (Map.Entry<String, String> m : maps.entrySet()) {
                try {
                    entity.addPart(m.getKey(),
                            new StringBody(m.getValue(), Charset
                                    .forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                }
            }
        }

        if (files != null) {
            for (File file : files) {
                // Missing files are skipped without a callback, so a list of absent files still
                // posts the form fields.
                if (file.exists()) {
                    FileBody fb = new FileBody(file);
                    // Every file goes under the same part name "files", so the server receives
                    // them as repeated parts of one field, in list order.
                    entity.addPart("files", fb);
                }
            }
        }

        // The entity's own content type is used because it carries the multipart boundary, which
        // the server needs to split the parts.
        client.post(BumuArayApplication.getAppContext(), url, entity,
                entity.getContentType().getValue(), responseHandler);
    }

    /**
     * 上传已构建好的 MultipartEntity，不附加签名请求头
     * @param url
     * @param entity
     * @param httpListener
     */
    public void doUploadFileName(String url,MultipartEntity entity,
                       final HttpListener httpListener) {
        doUploadFileName(url, null, entity, httpListener, false);
    }

    public void doUploadFileName(String url, String sessionId,
                              final MultipartEntity entity, final HttpListener httpListener) {
        doUploadFileName(url, sessionId, entity, httpListener, true);
    }

    /**
     * When isNeedMd5 is true, the signature again covers only the four fixed values, since the
     * entity's contents cannot be read into the list.
     */
    private void doUploadFileName(String url, String sessionId,
                             MultipartEntity entity, final HttpListener httpListener, boolean isNeedMd5) {
        AsyncHttpClient client = getHttpClient();
        if (isNeedMd5) {
            addMd5Parma(null, sessionId, client);
        }
        doUploadFileName(url,entity,httpListener,client);
    }

    /**
     * Posts a multipart entity built by the caller as is; unlike uploadFile, it adds no fields and
     * skips no files.
     */
    private void doUploadFileName(final String url, final MultipartEntity entity,
                             final HttpListener httpListener,
                             AsyncHttpClient client) {
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String errorResponse, Throwable t) {
                if (httpListener != null) {
                    LogUtil.i(url, errorResponse);
                    httpListener.onFailure(TextUtils.isEmpty(errorResponse) ? ""
                            : errorResponse, t);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                if (httpListener != null) {
                    LogUtil.i(url, responseString);
                    httpListener.onSuccess(responseString);
                }
            }
        };


        client.post(BumuArayApplication.getAppContext(), url, entity,
                entity.getContentType().getValue(), responseHandler);
    }
    /**
     * 与服务器API对接的post提交，但参数直接用键值对，非json.
     *
     * @param url
     * @param parameters
     * @param httpListener
     */
    public void doPostNoJson(String url, RequestParams parameters,
                             final HttpListener httpListener) {
        // This path never calls addMd5Parma, so the request carries no signature, session or app
        // headers.
        AsyncHttpClient client = getHttpClient();
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String errorResponse, Throwable t) {
                if (httpListener != null) {
                    LogUtil.i(url, errorResponse);
                    httpListener.onFailure(TextUtils.isEmpty(errorResponse) ? ""
                            : errorResponse, t);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                if (httpListener != null) {
                    LogUtil.i(url, responseString);
                    httpListener.onSuccess(responseString);
                }

            }
        };

        // Passing RequestParams lets loopj encode them as the request body in its default form
        // encoding, instead of appending them to the URL.
        client.post(BumuArayApplication.getAppContext(), url,
                parameters, responseHandler);
    }

    /**
     * 拼接请求头
     *
     * @param params
     * @param sessionId
     * @return
     */
    public RequestParams addMd5Parma(RequestParams params, String sessionId,
                                     AsyncHttpClient client) {
        // The same timeStamp string is hashed into the signature and sent in the timestamp header,
        // so the server can rebuild the list exactly.
        String timeStamp = Utils.currentTimestamp();
        // The version name gets an "a" prefix; for example, version name 2.1 becomes "a2.1", both
        // in the hash and in the app_version header.
        String appVersion = "a" + BumuCenterMgr.getCurrentVersion(mContext);
        int appVersionCode = BumuCenterMgr.getCurrentCode(mContext);

        // This list is mutated by makeSignature (parameter values are appended and the list is
        // sorted), so it must not be reused afterwards.
        List<String> list = new LinkedList<String>();
        list.add(APP_ID);
        list.add(appVersion);
        list.add(appVersionCode + "");
        list.add(timeStamp);

        // The session header is only sent for a non-empty id, and the session id itself is never
        // part of the hashed list.
        if (!StringUtil.isEmpty(sessionId)) {
            client.addHeader("session_id", sessionId);
        }
        // The signature is computed before any header is added, and adding headers does not change
        // the parameters, so the order of the remaining calls does not matter.
        client.addHeader("signature", makeSignature(list, params));
        client.addHeader("app_id", APP_ID);
        client.addHeader("app_version", appVersion);
        client.addHeader("app_version_code", appVersionCode + "");
        client.addHeader("timestamp", timeStamp);
        return params;

    }



    /**
     * 将RequestParams转为list
     *
     * @param ps
     * @return
     */
    private List<String> changeRequestParams2List(RequestParams ps) {
        // Returns null rather than an empty list for null input; makeSignature checks for both.
        List<String> list = null;
        if (ps == null) {
            return list;
        }
        list = new LinkedList<String>();
        String pstring = ps.toString().trim();
        String[] strArray = pstring.split("\\&");
        for (String str : strArray) {
            // Only values are kept, and only when splitting on "=" gives exactly two pieces. For
            // "a=1&b=&c=x=y" this yields just ["1"]: "b=" splits to one piece and "c=x=y" to
            // three.
            if (str.split("\\=") != null && str.split("\\=").length == 2) {
                list.add(str.split("\\=")[1]);
            }
        }
        return list;
    }

    /**
     * 将RequestParams转为map
     *
     * @param ps
     * @return
     */
    private HashMap<String, String> changeRequestParams2map(RequestParams ps) {
        // Like the list form, this returns null for null input, and uploadFile skips the field
        // loop when that happens.
        HashMap<String, String> map = null;
        if (ps == null) {
            return map;
        }
        map = new HashMap<String, String>();
        String pstring = ps.toString().trim();
        String[] strArray = pstring.split("\\&");
        for (String str : strArray) {
            // The limit of 2 keeps later "=" signs inside the value and keeps empty values.
            // "c=x=y" maps c to "x=y", and "b=" maps b to "", both of which the list form would
            // drop.
            String[] kv = str.split("\\=", 2);
            if (kv.length == 2) {
                map.put(kv[0], kv[1]);
            }
        }
        return map;
    }

    /**
     * 生成签名
     *
     * @param list
     * @param ps
     * @return
     */
    public String makeSignature(List<String> list, RequestParams ps) {
        // Parameter values are merged into the caller's list before sorting, so they are
        // interleaved with the fixed entries instead of being appended at the end.
        if (ps != null) {
            List<String> psList = changeRequestParams2List(ps);
            if (psList != null && psList.size() > 0)
                list.addAll(psList);
        }
        // Sorting uses plain string order, with no regard to which entry is the timestamp or the
        // version. For example, entries "12", "a2.1" and "9" sort to "12", "9", "a2.1", because
        // '1' < '9' < 'a'.
        Collections.sort(list);
        String str = StringUtil.join(list.toArray(), "&");
        // The secret is appended directly after the joined text with no separator. For example,
        // "12&9&a2.1" followed by the secret is the exact string passed to Utils.md5.
        str += APP_SECRET;
        return Utils.md5(str);
    }
}
