/*
 * Shows an exam report page in a WebView and lets the user confirm it. onCreate registers with
 * EventBus, reads the URL and exam id from the Intent, builds the views and starts loading. The
 * confirm button calls ExamModuleMgr.examCommit, and an ExamCommitResponse handled in
 * onEventMainThread closes the wait dialog and updates the button. onDestroy unregisters and
 * destroys the WebView.
 */
package com.dorrofen.arya.ui.activity.exam;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.exam.api.ExamModuleMgr;
import com.dorrofen.arya.ui.activity.exam.api.bean.ExamCommitResponse;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

/**
 * 体检报告详情：在 WebView 中显示 exam_detail_url_intent 指向的报告页，
 * 底部“确认体检结果”按钮把 exam_detail_id_intent 提交给 api/v1/examination/commit，
 * 确认后该结果归属当前用户，下次进入体检查询直接显示。
 */
public class ExamDetailActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ProgressBar progressBar;
    private WebView webView;
    private TextView commitView;

    /**
     * Both start as "" so that a missing extra still leaves a non-null string for the emptiness
     * checks.
     */
    private String detailUrl = "";
    private String examId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_detail);
        // The isRegistered check keeps the same activity from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initIntent must run before initView, because initView hides the confirm button based on
        // examId.
        initIntent();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops any pending load and destroys the WebView so it frees its resources when the
        // activity goes away.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("exam_detail_url_intent")) {
                detailUrl = intent.getStringExtra("exam_detail_url_intent");
            }
            if (intent.hasExtra("exam_detail_id_intent")) {
                examId = intent.getStringExtra("exam_detail_id_intent");
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.examdetail_title);
        titleBar.setTitle("体检报告");
        titleBar.setLeftClickFinish(this);

        progressBar = (ProgressBar) findViewById(R.id.examdetail_progress);
        webView = (WebView) findViewById(R.id.examdetail_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
                // Hides the bar once progress reaches 100 and shows it again for any later load
                // below that.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        commitView = (TextView) findViewById(R.id.examdetail_commit);
        commitView.setOnClickListener(this);
        // 没有体检编号时无法确认，只能查看报告
        commitView.setVisibility(StringUtil.isEmpty(examId) ? View.GONE : View.VISIBLE);
    }

    private void initData() {
        if (StringUtil.isEmpty(detailUrl)) {
            progressBar.setVisibility(View.GONE);
            UIUtil.showToast(this, "暂无体检报告详情");
            return;
        }
        // Offline only produces a warning; the load below still runs, so the WebView shows
        // whatever it can fetch.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            UIUtil.showToast(this, "网络不可用，请检查网络");
        }
        webView.loadUrl(detailUrl);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.examdetail_commit) {
            if (!NetWorkUtil.isNetworkConnected(this)) {
                UIUtil.showToast(this, "网络不可用，请检查网络");
                return;
            }
            // The button is disabled before the request so repeated taps cannot submit twice; it
            // is enabled again only when the commit fails.
            commitView.setEnabled(false);
            UIUtil.showWaitDialog(this);
            ExamModuleMgr.getInstance().examCommit(examId);
        }
    }

    public void onEventMainThread(ExamCommitResponse res) {
        if (res == null) {
            return;
        }
        UIUtil.dismissDlg();
        // "1000" is the same success code the HttpResponse envelope uses. On success the button
        // stays disabled and reads as confirmed; otherwise the server's msg is shown, or a default
        // text when it is empty.
        if ("1000".equals(res.code)) {
            UIUtil.showToast(this, "体检结果确认成功");
            commitView.setText("已确认");
        } else {
            commitView.setEnabled(true);
            UIUtil.showToast(this, StringUtil.isEmpty(res.msg) ? "体检结果确认失败" : res.msg);
        }
    }
}
