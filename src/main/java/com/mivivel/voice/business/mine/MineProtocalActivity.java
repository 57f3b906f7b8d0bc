/*
 * Shows a web page in a WebView with JavaScript enabled, taking the url and title from the intent
 * extras written by MineFragment.intoWebActivity. Without a network connection it shows a toast
 * and returns early, leaving the WebView unconfigured and nothing loaded.
 */
package com.mivivel.voice.business.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.utils.NetworkUtils2;
import com.mivivel.voice.utils.ToastUtils;

public class MineProtocalActivity extends BaseActivity implements DownloadListener {
    public enum ProtocalType {
        //用户使用协议
        userProtocal,
        //隐私保护政策
        privacyProtocal
    }

    private WebView webView;
    private ProtocalType protocalType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setLeftButton(R.drawable.payment_back);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.colorBlack);

        //亮白色主题的状态栏、导航栏
        updateStatusBarWithLightMode();
        if (!NetworkUtils2.isNetworkAvailable()) {
            ToastUtils.showToastRes(R.string.no_network);
            return;
        }

        Bundle bundle = getIntent().getExtras();
        // Both extras are read as Strings under the keys "url" and "title".
        String oldUrL = (String) bundle.get("url");

        String title = (String) bundle.get("title");
        setTopTitle(title);
        webView = (WebView) findViewById(R.id.wv_content);

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // Wide viewport with overview mode lays the page out at its declared width and zooms it
        // out to fit the screen.
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);

        webView.setDownloadListener(this);
        webView.loadUrl(oldUrL);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        // The back button also calls dismiss after the base class handles the click.
        this.dismiss();
    }
}
