/*
 * Sends GET, JSON POST and multipart file-upload requests for HttpCommand objects and turns each
 * JSON response into a Serializable result. Every request first gets app id, app version, version
 * code, timestamp and signature headers. URLs beginning with "https" go through the shared hsc
 * client built in init. Other URLs go through a new client from httpClientBuilder, which shares
 * one pooling connection manager. Only GET reads from and writes to cacheService, keyed by the
 * final URL plus the command's header string. Each Async variant runs its blocking counterpart on
 * a new thread and reports through HttpHandler.
 */
package com.dorrofen.arya.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dorrofen.arya.HttpApi;
import com.dorrofen.arya.HttpHandler;
import com.dorrofen.arya.ParamUtils;
import com.dorrofen.arya.Utils;
import com.dorrofen.arya.cache.CacheService;
import com.dorrofen.arya.command.FileHttpCommand;
import com.dorrofen.arya.command.HttpCommand;
import com.dorrofen.arya.exception.BumuException;
import com.dorrofen.arya.exception.NetworkException;
import com.dorrofen.arya.mgr.BumuCenterMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.client.utils.URLEncodedUtilsHC4;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.entity.StringEntityHC4;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtilsHC4;

/**
 * 实现(android版)
 */
public class HttpApiAndroid extends BaseHttpApiImpl implements HttpApi{

    public static final String LOG_TAG = HttpApiAndroid.class.getSimpleName();

    /**
     * Android file-system cache. get reads it before any network call, and handleHttpResponse
     * writes to it only when given a non-blank cache key.
     */
    private CacheService cacheService;

    /**
     * Shared by every client that httpClientBuilder builds, so plain-http requests reuse pooled
     * connections even though each call builds a new client.
     */
    HttpClientConnectionManager poolingConnManager = new PoolingHttpClientConnectionManager();
    HttpClientBuilder httpClientBuilder;
    /**
     * Client for URLs starting with "https", built in init with the TLS context. It does not use
     * the pooling manager above.
     */
    private CloseableHttpClient hsc;

    /**
     * Sent with an "a" prefix, so a version "1.2" goes out as "a1.2".
     */
    private String appVersion;
    private int appCode;
    /**
     * Signs each request. It stays null if constructing ApiAuthV1 throws, because the constructor
     * only shows a toast and carries on.
     */
    ApiAuthCollection.ApiAuth apiAuth;

    /**
     * Fields must be set before init runs, since init only builds the TLS client and the request
     * methods rely on all of them.
     */
    public HttpApiAndroid(Context context) {
        this.cacheService = new AndroidFSCacheServiceImpl(context);
        this.httpClientBuilder = HttpClients.custom().setConnectionManager(poolingConnManager);
        this.appVersion=BumuCenterMgr.getCurrentVersion(context);
        this.appCode=BumuCenterMgr.getCurrentCode(context);

        try {
            apiAuth = new ApiAuthCollection.ApiAuthV1();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
        init();
    }

    @Override
    public void init() {
        // Runs the base class setup first; hsc is then rebuilt on every call to init.
        super.init();
        SSLContext sslContext = null;
        try {
            // default system trust store
            sslContext = SSLContexts.custom()
                    .useTLS()
                    .loadTrustMaterial((KeyStore) null)
                    .build();
            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext);
            HttpClientBuilder builder =HttpClients.custom();
            this.hsc = builder.setSSLSocketFactory(sslsf)
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // On failure only the stack trace is printed, so hsc keeps whatever value it had
            // before.
            e.printStackTrace();
        }

    }

    /**
     * Appends the command's parameters to the URL and checks the cache. On a miss it signs, sends
     * and caches the response; on a hit it parses the cached JSON without any network call.
     */
    @Override
    public Serializable get(final HttpCommand httpCommand) throws RuntimeException, BumuException {
        String url = httpCommand.getUrl();
        if (StringUtils.isBlank(url)) {
            throw new BumuException("No URL for this command");
        } else {
            Log.d(LOG_TAG, String.format("Do GET %s access to %s",   url.startsWith("https")?"secure":"insecure", url));
        }
        final List<NameValuePair> reqParams = new ArrayList<>();
        ParamUtils.iterate(httpCommand, new ParamUtils.Iterator() {
            @Override
            public void onParam(String k, Object v) {
                // String.valueOf turns a null value into the text "null" instead of dropping the
                // parameter.
                reqParams.add(new BasicNameValuePair(k, String.valueOf(v)));
            }
        });
        // An empty parameter list formats to an empty string, which leaves the URL unchanged
        // below.
        String queryString = URLEncodedUtilsHC4.format(reqParams, "utf-8");
        Log.d(LOG_TAG, String.format("    With params: '%s'", queryString));

        Serializable pojo;
        if (!StringUtils.isBlank(queryString)) {
            url = String.format("%s%s%s", url, url.endsWith("?") ? "&" : "?", queryString);
        }
        // Computed before this call sets the timestamp and signature headers, so those values from
        // this request are not part of the key.
        String cacheKey = Utils.md5(url + httpCommand.getHeaderString());

        CharSequence cache = (CharSequence) this.cacheService.retrieveCacheData(httpCommand.getCacheConfig(), cacheKey);

        if (StringUtils.isBlank(cache)) {
            // A cache-only command with no cached data returns null instead of going to the
            // network.
            if (httpCommand.isCacheOnly()) {
                pojo=null;
            } else {
                String timestamp=Utils.currentTimestamp();
                String andAppVer="a"+this.appVersion;
                httpCommand.setHeader("app_id",  "YOUR_APP_ID");
                httpCommand.setAppVersion(andAppVer);
                httpCommand.setAppVersionCode(String.valueOf(appCode));
                httpCommand.setHeader("timestamp",  timestamp);
                // Unlike post and uploadFile, the GET signature parameters include the command
                // itself.
                ApiAuthCollection.ApiAuthParams apiParams = new ApiAuthCollection.ApiAuthParams("YOUR_APP_ID",andAppVer,appCode,timestamp, httpCommand);
                httpCommand.setHeader("signature",  apiAuth.makeSignature(apiParams));
                HttpGetHC4 hcGet = new HttpGetHC4(url);
                CloseableHttpResponse  resp;
                Map<String, String> headers = httpCommand.getHeaders();
                // Copies every command header onto the request, including the auth headers just
                // set.
                if (headers != null) {
                    for (final String header : headers.keySet()) {
                        hcGet.setHeader(header, headers.get(header));
                    }
                }

                try {
                    // Chooses the client by a plain prefix test. Any URL not starting with "https"
                    // uses a client freshly built from the pooled builder.
                    if (url.startsWith("https")) {
                        resp = hsc.execute(hcGet);
                    } else {
                        CloseableHttpClient client = httpClientBuilder.build();
                        resp = client.execute(hcGet);
                    }
                    Log.d(LOG_TAG, String.format("    HTTP %s", resp.getStatusLine()));
                } catch (IOException e) {
                    throw new NetworkException("网络连接异常", e);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new BumuException("    Failed to GET request: " + url);
                }

                // Passing the cache key makes handleHttpResponse store the body for later GETs
                // with the same URL and header string.
                pojo = handleHttpResponse(httpCommand, resp, cacheKey);
            }

        } else {
            Log.i(LOG_TAG, "Hit the cache");
            try {
                // A cached entry that no longer parses as the command's result type fails the
                // whole call; it is not refetched.
                pojo =  convertJsonToPojo(httpCommand, String.valueOf(cache));
            } catch (Exception e) {
                e.printStackTrace();
                throw new BumuException("    Failed to retrieve data from cache");
            }
        }
        return pojo;
    }


    /**
     * Runs get on a new thread, so the handler is called on that worker thread. An exception
     * thrown from onResponse also reaches onException.
     */
    @Override
    public void getAsync(final HttpCommand httpCommand, final HttpHandler httpHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Serializable result = HttpApiAndroid.this.get(httpCommand);
                    httpHandler.onResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    httpHandler.onException(e);
                }
            }
        }).start();
    }

    /**
     * Sends the whole command serialized as a JSON body. The response is not cached, because a
     * null cache key is passed on.
     */
    @Override
    public Serializable post(HttpCommand httpCommand) throws BumuException {
        String url=httpCommand.getUrl();
        if (StringUtils.isBlank(url)) {
            throw new BumuException("No URL for this command");
        } else {
            Log.d(LOG_TAG, String.format("Do POST %s access to %s",  httpCommand.getUrl().startsWith("https")?"secure":"insecure", url));
        }

        HttpPostHC4 hcPost = new HttpPostHC4(httpCommand.getUrl());

        try{
            // The body is serialized before the app version fields are set below, so it carries
            // whatever values the command held before this call.
            String json = new String(mapper.writeValueAsBytes(httpCommand), "UTF-8");
            Log.d(LOG_TAG, String.format("  参数: %s", json));
            String timestamp=Utils.currentTimestamp();
            String andAppVer="a"+this.appVersion;
            httpCommand.setHeader("app_id",  "YOUR_APP_ID");
            httpCommand.setAppVersion(andAppVer);
            httpCommand.setAppVersionCode(String.valueOf(appCode));
            httpCommand.setHeader("timestamp",  timestamp);
            // The signature parameters here leave out the command, so the body does not affect the
            // signature.
            ApiAuthCollection.ApiAuthParams apiParams = new ApiAuthCollection.ApiAuthParams("YOUR_APP_ID",andAppVer,appCode,timestamp);
            httpCommand.setHeader("signature",  apiAuth.makeSignature(apiParams));
            Map<String, String> headers = httpCommand.getHeaders();
            if (headers != null) {
                for (final String header : headers.keySet())
                    hcPost.setHeader(header, headers.get(header));
            }

            StringEntityHC4 entity = new StringEntityHC4(json, "UTF-8");
            // Declares UTF-8 and application/json, matching how the JSON string was encoded above.
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
            hcPost.setEntity(entity);
            CloseableHttpResponse resp;
            if(httpCommand.getUrl().startsWith("https"))
                resp = hsc.execute(hcPost);
            else{
                CloseableHttpClient client = httpClientBuilder.build();
                resp = client.execute(hcPost);
            }

            Log.d(LOG_TAG, String.valueOf(resp.getStatusLine()));

            return handleHttpResponse(httpCommand, resp, null);
        } catch (final IOException e) {
            throw new NetworkException("网络连接异常", e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BumuException("    Failed to POST request: " + httpCommand.getUrl());
        }
    }

    @Override
    public void postAsync(final HttpCommand httpCommand, final HttpHandler httpHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Serializable result = HttpApiAndroid.this.post(httpCommand);
                    httpHandler.onResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    httpHandler.onException(e);
                }
            }
        }).start();
    }


    /**
     * Builds a multipart POST with one text part for each command parameter and one part for each
     * file, all sent under the same part name.
     */
    @Override
    public Serializable uploadFile(final FileHttpCommand cmd)  throws BumuException {
        String url=cmd.getUrl();
        if (StringUtils.isBlank(url)) {
            throw new BumuException("No URL for this command");
        } else {
            Log.d(LOG_TAG, String.format("Do POST %s upload files access to %s",   cmd.getUrl().startsWith("https")?"secure":"insecure", url));
        }

        HttpPostHC4 hcPost = new HttpPostHC4(cmd.getUrl());

        try{
            String timestamp=Utils.currentTimestamp();
            String andAppVer="a"+this.appVersion;
            cmd.setHeader("app_id",  "YOUR_APP_ID");
            cmd.setAppVersion(andAppVer);
            cmd.setAppVersionCode(String.valueOf(appCode));
            cmd.setHeader("timestamp",  timestamp);
            ApiAuthCollection.ApiAuthParams apiParams = new ApiAuthCollection.ApiAuthParams("YOUR_APP_ID",andAppVer,appCode,timestamp);
            cmd.setHeader("signature",  apiAuth.makeSignature(apiParams));

            Map<String, String> headers = cmd.getHeaders();
            if (headers != null) {
                for (final String header : headers.keySet())
                    hcPost.setHeader(header, headers.get(header));
            }

            final MultipartEntity multipartEntity = new MultipartEntity();
            // Parameters with an empty key are skipped silently. Null values are logged and
            // skipped, and an encoding failure only prints a stack trace and omits that part.
            ParamUtils.iterate(cmd, new ParamUtils.Iterator() {
                @Override
                public void onParam(String k, Object v) {

                    if (StringUtils.isEmpty(k)) {

                    } else if (v == null){
                        Log.w(LOG_TAG, "Null value for key: " + k);
                    } else {
                        try {
                            multipartEntity.addPart(k, new StringBody(v.toString()));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // A missing file stops the upload before anything is sent. FileNotFoundException is an
            // IOException, so the caller receives a NetworkException.
            for (File file : cmd.getFiles()) {
                if (!file.exists()){
                    System.out.println("文件不存在");
                    throw new FileNotFoundException("File not found: " + file.toString());
                }

                FileBody fb = new FileBody(file);
                // Every file uses the part name "files", so the server receives them as repeated
                // parts under one name.
                multipartEntity.addPart("files", fb);
            }

            hcPost.setEntity(multipartEntity);

            CloseableHttpResponse resp;
            if(cmd.getUrl().startsWith("https"))
                resp = hsc.execute(hcPost);
            else{
                CloseableHttpClient client = httpClientBuilder.build();
                resp = client.execute(hcPost);
            }

            Log.d(LOG_TAG, String.valueOf(resp.getStatusLine()));

            return handleHttpResponse(cmd, resp, null);
        } catch (final IOException e) {
            throw new NetworkException("网络连接异常", e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BumuException("    Failed to POST request: " + cmd.getUrl());
        }


    }

    /**
     * Same threading and callback contract as getAsync, applied to uploadFile.
     */
    @Override
    public void uploadFileAsync(final FileHttpCommand fileHttpCommand, final HttpHandler httpHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Serializable result = HttpApiAndroid.this.uploadFile(fileHttpCommand);
                    httpHandler.onResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    httpHandler.onException(e);
                }
            }
        }).start();

    }

    /**
     * Accepts only HTTP 200, reads the body as a string, optionally caches it, then converts it
     * with convertJsonToPojo. The response is closed on every path.
     */
    protected Serializable handleHttpResponse(HttpCommand httpCommand, CloseableHttpResponse resp, String cacheKey) throws BumuException {
        try{
            Serializable pojo;
            // This BumuException is caught by the catch below, so callers receive the generic
            // message with the URL and not the status code.
            if(resp.getStatusLine().getStatusCode()!=200)
                throw new BumuException(String.format("    Failed with response：%d -- %s", resp.getStatusLine().getStatusCode(), resp.getStatusLine().getReasonPhrase()));

            String jsonResult = EntityUtilsHC4.toString(resp.getEntity());
            Log.d(LOG_TAG, String.format("    <-- %s", jsonResult));

            // Caches only when a key was given (GET) and the body is non-blank; an empty 200 body
            // is never stored.
            if (!StringUtils.isBlank(cacheKey) && !StringUtils.isBlank(jsonResult)) {
                Log.d(LOG_TAG, "Store HTTP api result to cache");
                this.cacheService.storeCacheData(httpCommand.getCacheConfig(), cacheKey, jsonResult);
            }

            pojo = convertJsonToPojo(httpCommand, jsonResult);
            return pojo;
        } catch (final Exception ex) {
            ex.printStackTrace();
            throw new BumuException("    Failed to handle HTTP response: " + httpCommand.getUrl());
        } finally {
            try {
                // Closing in finally releases the connection on success, on a non-200 status and
                // on parse failure alike.
                resp.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
