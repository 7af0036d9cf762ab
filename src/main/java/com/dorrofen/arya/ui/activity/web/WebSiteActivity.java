/*
 * Loads a URL taken from the intent into a WebView, under a title bar whose back button walks the
 * page history and whose optional share button shares the page. initIntent fills url, title and
 * isShare, initView sets up the WebView and its clients, and loadPage starts loading;
 * refreshRequest reuses loadPage. jumpToSettings and refreshRequest are public so that a
 * JSInterface built with this activity can call them, and both run their work on the UI thread.
 * onDestroy removes the JavaScript interface and destroys the WebView.
 */
package com.dorrofen.arya.ui.activity.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.share.ShareManager;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

/**
 * 网页界面：加载 param_wap_url 指定的页面（http 地址或 file:///android_asset/ 下的本地页面）。
 * 可选参数 title 为标题（否则使用网页自身的标题），param_wap_is_share 为 "1" 时标题栏右侧显示“分享”。
 * 页面脚本可通过 JSInterface（名称 jsInterface）调用 jumpToSetting / refreshRequest。
 */
public class WebSiteActivity extends BaseActivity {

    public static final String PARAM_WAP_URL = "param_wap_url";
    public static final String PARAM_WAP_IS_SHARE = "param_wap_is_share";
    public static final String PARAM_TITLE = "title";
    /** 页面脚本中 JSInterface 的名称 */
    public static final String JS_INTERFACE_NAME = "jsInterface";

    private View contentLay;
    private TitleBar titleBar;
    private ProgressBar progressBar;
    private WebView webView;

    private String url = "";
    private String title = "";
    private boolean isShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_site);
        initIntent();
        initView();
        loadPage();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(PARAM_WAP_URL)) {
                url = intent.getStringExtra(PARAM_WAP_URL);
            }
            if (intent.hasExtra(PARAM_TITLE)) {
                title = intent.getStringExtra(PARAM_TITLE);
            }
            // Any value other than the string "1", including a missing extra, leaves sharing off.
            isShare = "1".equals(intent.getStringExtra(PARAM_WAP_IS_SHARE));
        }
        // getStringExtra can return null even when the extra exists, so url is normalised to
        // empty.
        if (url == null) {
            url = "";
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initView() {
        contentLay = findViewById(R.id.website_content_lay);
        titleBar = (TitleBar) findViewById(R.id.website_title);
        // An empty title is filled in later from the page's own title by onReceivedTitle.
        titleBar.setTitle(StringUtil.isEmpty(title) ? "" : title);
        // 返回键先在网页内后退，没有可后退的页面时才关闭界面
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        if (isShare) {
            titleBar.setRightTextButton("分享", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareFun();
                }
            });
        }

        progressBar = (ProgressBar) findViewById(R.id.website_progress);
        webView = (WebView) findViewById(R.id.website_webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport together with overview mode lays pages out by their viewport settings
        // and zooms out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        // Page scripts reach a JSInterface bound to this activity under the name jsInterface.
        webView.addJavascriptInterface(new JSInterface(this), JS_INTERFACE_NAME);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                // 电话等非网页链接交给系统处理，网页链接留在本界面内打开
                if (newUrl != null && (newUrl.startsWith("http") || newUrl.startsWith("file"))) {
                    view.loadUrl(newUrl);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(newUrl)));
                    } catch (Exception e) {
                        // 没有能处理该链接的应用
                    }
                }
                // Both branches return true, so the WebView never navigates on its own: each link
                // is either loaded here or handed to another app.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                super.onPageStarted(view, pageUrl, favicon);
                // The bar is shown at the start of every page; onPageFinished or progress 100
                // hides it again.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // 没有传入标题时显示网页自身的标题
                if (StringUtil.isEmpty(title) && !StringUtil.isEmpty(pageTitle)) {
                    titleBar.setTitle(pageTitle);
                }
            }
        });
    }

    private void loadPage() {
        // An empty URL only shows a toast and leaves the blank page open.
        if (StringUtil.isEmpty(url)) {
            UIUtil.showToast(this, "页面地址无效");
            return;
        }
        // Only remote pages need the network, so local file pages load without the warning; remote
        // pages are still tried even when the network is down.
        if (url.startsWith("http") && !NetWorkUtil.isNetworkConnected(this)) {
            UIUtil.showToast(this, "网络不可用，请检查网络");
        }
        webView.loadUrl(url);
    }

    private void shareFun() {
        String shareTitle = title;
        // The share title falls back from the passed title, to the page's own title, to a fixed
        // default.
        if (StringUtil.isEmpty(shareTitle) && webView.getTitle() != null) {
            shareTitle = webView.getTitle();
        }
        if (StringUtil.isEmpty(shareTitle)) {
            shareTitle = "招才进宝";
        }
        String shareUrl = webView.getUrl();
        if (StringUtil.isEmpty(shareUrl) || !shareUrl.startsWith("http")) {
            shareUrl = url.startsWith("http") ? url : BaseApi.DEFAULT_SHARE_URL;
        }
        ShareManager.share(this, contentLay, shareTitle, shareTitle, shareUrl);
    }

    private void goBack() {
        // The title bar's back button uses this method; unlike onKeyDown, it finishes the activity
        // itself when there is no history.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳转到系统网络设置界面（JSInterface 在工作线程中调用，这里切回主线程）
     */
    public void jumpToSettings() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If starting the wireless settings screen throws, the general settings screen
                    // is opened instead.
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } catch (Exception e) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            }
        });
    }

    /**
     * 重新加载当前页面（JSInterface 在工作线程中调用，这里切回主线程）
     */
    public void refreshRequest() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // webView is null once onDestroy has run, so a late call does nothing.
                if (webView == null) {
                    return;
                }
                // With no current URL nothing has loaded yet, so loadPage starts again from the
                // intent URL, toasts included; otherwise the current page is reloaded.
                if (StringUtil.isEmpty(webView.getUrl())) {
                    loadPage();
                } else {
                    webView.reload();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The interface is detached from page scripts before the WebView is stopped and
            // destroyed.
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
