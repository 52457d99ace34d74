/*
 * Hosts one WebView page given at construction and can show a bar of buttons that open the
 * learning report and error upload screens. Every load goes through initView, which loads only
 * when the network check passes. Links clicked inside the page replace the stored URL and are
 * loaded the same way, so later refreshes reload the last link. Load errors show a bundled error
 * page, and the page can call back through a JavaScript bridge named control to open a detail
 * screen or trigger a reload.
 */
package com.alvatia.parmentclient.fragment;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alvatia.parmentclient.constant.Const;
import com.alvatia.parmentclient.ErrorUploadActivity;
import com.alvatia.parmentclient.HomeLearningReportActivity;
import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.WebViewActivity;
import com.dorvelio.commonjar.fragment.BaseFragment;
import com.dorvelio.commonjar.utils.AppUtils;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

@SuppressLint("ValidFragment")
public class WebViewFragment extends BaseFragment {
    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.webview_ll)
    private LinearLayout webviewLL;

    /**
     * The current address; it is replaced whenever the page follows a link.
     */
    private String url;
    /**
     * Visibility constant for webviewLL, applied once in setListener.
     */
    private int visibility;
    @OnClick(R.id.tv_fenxibaogao)
    void nextFxbg(View v){
        activity.skip(HomeLearningReportActivity.class);
    }

    @OnClick(R.id.tv_error_upload)
    void nextErrorUpload(View v){
        activity.skip(ErrorUploadActivity.class);
    }
    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_webview;
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void setListener() {
    	webviewLL.setVisibility(visibility);
       webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
       webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // 启用支持javascript
       
        webView.setVerticalScrollBarEnabled(true);
        webView.addJavascriptInterface(new DemoJavaScriptInterface(), "control");
        webView.setWebViewClient(new WebViewClient() {

        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView's own navigation; the link is stored and loaded
                // through initView, so the network check applies to it too.
                WebViewFragment.this.url=url;
                initView();
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // The url field keeps the failed address, so a later refresh retries that address
                // rather than the error page.
                webView.loadUrl("file:///android_asset/error.html");
            }

        });
        initView();

    }

    private void initView(){

        if(AppUtils.checkNet(activity)){
            webView.loadUrl(url);
        }else{
            activity.toast("暂时无网络");
        }
    }



   

    /**
     * The ValidFragment lint check above is suppressed because of this constructor with arguments.
     */
    public WebViewFragment(String url,int visibility) {
        this.visibility = visibility;
        this.url=url;
    }

    public class DemoJavaScriptInterface {



        DemoJavaScriptInterface() {
        }

        @JavascriptInterface
        public void toshowShitiDetail(String title) {

            // Opens WebViewActivity with the title 作业详解 and the server address prefixed to the
            // argument from the page.
            activity.skip(WebViewActivity.class, "作业详解", Const.SERVER+title);
        }

        @JavascriptInterface
        public void onRefresh(){
            // The page calls this on the WebView's bridge thread; the WebView and toasts want the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initView();
                }
            });
        }
        
      
    }

    @Override
    public void onClick() {
        Log.i("WebViewFragment", "onclick");
        // A tap reloads the current URL through the same network check.
        initView();

    }
}
