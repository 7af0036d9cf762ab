/*
 * Shows a question detail page in a WebView, with a share button in the title bar. onCreate reads
 * the target URL from one of two intent forms through initIntent and closes at once when neither
 * form yields a URL. Only after that does it build the views and start loading, so initView and
 * initData always see a non-empty qaUrl. The WebView clients keep every link inside this screen,
 * the back key walks the page history, and onDestroy releases the WebView.
 */
package com.dorrofen.arya.ui.activity.qa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.response.QuestionList;
import com.dorrofen.arya.share.ShareManager;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

/**
 * 问题详情。
 * QaItemFragment 传入 intent_qa_url（详情页地址）、intent_qa_share_url（分享地址）和 intent_qa_title（问题标题），
 * 页面在 WebView 中打开，标题栏右侧可分享；
 * 旧的 QaActivity 传入 question_detail（QuestionList.Question），按其 qa_id 打开同一个详情页。
 */
public class QaDetailActivity extends BaseActivity {

    private View contentLay;
    private TitleBar titleBar;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * These start empty rather than null so the emptiness check in onCreate works when the intent
     * carries neither extra.
     */
    private String qaUrl = "";
    private String shareUrl = "";
    private String qaTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_site);
        initIntent();
        // Returning here skips initView, so webView stays null; the null checks in onKeyDown and
        // onDestroy cover this case.
        if (StringUtil.isEmpty(qaUrl)) {
            finish();
            return;
        }
        initView();
        initData();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The URL extra wins when both forms are present. The share URL and title may be absent;
        // they are only used when sharing, and each has a fallback there.
        if (intent.hasExtra("intent_qa_url")) {
            qaUrl = intent.getStringExtra("intent_qa_url");
            shareUrl = intent.getStringExtra("intent_qa_share_url");
            qaTitle = intent.getStringExtra("intent_qa_title");
        } else if (intent.hasExtra("question_detail")) {
            // 旧的 QaActivity 传入问题对象，详情页地址由 qa_id 拼出
            QuestionList.Question question = (QuestionList.Question) intent.getSerializableExtra("question_detail");
            if (question != null && !StringUtil.isEmpty(question.getQaId())) {
                // For example, a qa_id of "25" gives BaseApi.QA_DETAIL_URL followed by "25". A
                // null question or an empty qa_id leaves qaUrl empty, so the screen closes.
                qaUrl = BaseApi.QA_DETAIL_URL + question.getQaId();
                shareUrl = question.getShareUrl();
                qaTitle = question.getTitle();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        contentLay = findViewById(R.id.website_content_lay);
        titleBar = (TitleBar) findViewById(R.id.website_title);
        titleBar.setTitle("问题详情");
        titleBar.setLeftClickFinish(this);
        titleBar.setRightTextButton("分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same text is passed as both the share title and the description.
                String title = StringUtil.isEmpty(qaTitle) ? "常见问题" : qaTitle;
                // 没有单独的分享地址时分享详情页本身
                String url = StringUtil.isEmpty(shareUrl) ? qaUrl : shareUrl;
                ShareManager.share(QaDetailActivity.this, contentLay, title, title, url);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.website_progress);
        webView = (WebView) findViewById(R.id.website_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows is loaded in this same WebView; returning true tells
                // the WebView the link has been handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible while the page loads and hides at 100, so it comes back
                // for each new page that reports progress.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void initData() {
        // This is only a warning: the page is loaded anyway, and the WebView shows whatever result
        // it gets.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            UIUtil.showToast(this, "网络不可用，请检查网络");
        }
        webView.loadUrl(qaUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; only when no history is left does the
        // activity handle the key and close.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The loading is stopped and the WebView destroyed before the activity goes away. Nulling
        // the field makes a later back key fall through to the default handling.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
