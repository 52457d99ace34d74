/*
 * Opens a web page in an embedded WebView, with the title taken from vo "0" and the address from
 * vo "1", JavaScript enabled and the page scaled to the screen width.
 */
package com.alvatia.parmentclient;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvatia.parmentclient.component.TitleBar;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;

/**
 * 网页：vo "0" 标题，vo "1" 地址
 */
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_webview;
    }

    @Override
    public void doBusiness() {
        new TitleBar(activity).back().setTitle((String) getVo("0"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport together with overview mode makes a desktop-width page start zoomed out
        // to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 链接在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl((String) getVo("1"));
    }
}
