package com.mivivel.voice.business.stamps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import account.AccountStore;

import be.c_2;
import be.f1_2;
import be.w0_2;

import cl.x_2;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.DesCryptoUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.request.b_2;
import com.alibaba.fastjson.JSON;

public class StampsActivity extends BaseActivity {

    private static final String TAG = "==测试Stamps==";

    private c_2 mAgentWeb;

    private FrameLayout rlStamps;

    private String adid = "";

    public static final String HTTP_HEADER = "https://stamps.example";

    public static final String STAMPS = HTTP_HEADER + "/?uid=";

    public static final String STAMPS_CHECK = HTTP_HEADER + "/api/luckdraw/check?uid=";

    public static final int AD_REWARD_REQUEST_CODE = 1001;

    public static final int AD_REWARD_RESULT_CODE = 1002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stamps);
        updateStatusBarWithLightMode();

        setLeftButton(R.drawable.payment_back);
        setTopTitle(R.string.stamps_headline);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.black);

        rlStamps = (FrameLayout) findViewById(R.id.fl_stamps);

        mAgentWeb = c_2.v(this)
                .L(rlStamps, new LinearLayout.LayoutParams(-1, -1))
                .a()
                .c(mWebChromeClient)
                .d(mWebViewClient)
                .a(getUrl(), "Authorization", AccountStore.getUserType() + " " + AccountStore.getAccessToken())
                .b()
                .b()
                .a(getUrl());
        mAgentWeb.l().a("android_ad", new VideoAdJsBridge(mAgentWeb, this));

        adid = UUID.randomUUID().toString();
    }

    @Override
    public void onResume() {
        mAgentWeb.p().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mAgentWeb.p().onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mAgentWeb.p().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAgentWeb.s(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!mAgentWeb.c()) {
            super.onBackPressed();
        }
    }

    private f1_2 mWebViewClient = new f1_2() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only report errors of the main page itself
            if (request.isForMainFrame()) {
                if (request.getUrl().toString().equals(view.getUrl())) {
                    super.onReceivedError(view, request, error);
                }
            }
        }
    };

    private w0_2 mWebChromeClient = new w0_2() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTopTitle(title);
        }

    };

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);

        onBackPressed();
    }

    public class VideoAdJsBridge {
        public c_2 agentWeb;
        public Activity activity;

        public VideoAdJsBridge(c_2 agentWeb, Activity activity) {
            this.agentWeb = agentWeb;
            this.activity = activity;
        }

        @JavascriptInterface
        public void goLoadVideoAdvert() {
            Intent intent = new Intent(activity, StampsAdActivity.class);
            activity.startActivityForResult(intent, AD_REWARD_REQUEST_CODE);
        }


    }

    public String getUrl() {
        return NetWork.getLastUrl(STAMPS + AccountStore.getUserId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AD_REWARD_REQUEST_CODE) {
            if (resultCode == AD_REWARD_RESULT_CODE) {
                stampsCheck();
            }
        }

    }

    private void stampsCheck() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                SessionUtils.setStampsReward(true);

                String userId = AccountStore.getUserId();
                Map<String, String> map = new HashMap<>();
                try {
                    map.put("scret", DesCryptoUtils.bytesToHex(DesCryptoUtils.encrypt(adid + "," + userId, AccountStore.getFormattedUserId())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = NetWork.getLastUrl(STAMPS_CHECK + userId);
                x_2 MEDIA_TYPE_MARKDOWN
                        = x_2.f("application/json; charset=utf-8");
                ((b_2) ((b_2) fe.a_2.m(url)
                        .r(2))
                        .w(JSON.toJSONString(map), MEDIA_TYPE_MARKDOWN))
                        .execute(new je.d_2() {
                            @Override
                            public void onSuccess(re.d_2<String> response) {
                                initAdState();
                            }
                        });
            }
        };

        new Thread(runnable).start();
    }

    private void initAdState() {
        if (SessionUtils.isStampsRewarded()) {

            Map<String, String> map = new HashMap<>();
            try {
                map.put("scret", DesCryptoUtils.bytesToHex(DesCryptoUtils.encrypt(adid + "," + AccountStore.getUserId(), AccountStore.getFormattedUserId())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAgentWeb.k().a("adCallback", JSON.toJSONString(map));
            SessionUtils.setStampsReward(false);
        }
    }
}
