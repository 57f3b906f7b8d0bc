/*
 * Hosts a web page in an AgentWeb view and pays out a reward to that page after the user watches a
 * video ad. The page loads from a per-user URL with an Authorization header taken from
 * AccountStore. Page script calls goLoadVideoAdvert on the "android_ad" object, which starts
 * StampsAdActivity for a result. When AD_REWARD_RESULT_CODE comes back, stampsCheck posts an
 * encrypted "scret" value to the check endpoint on a background thread, and on success initAdState
 * hands the same kind of value to the page's adCallback function. A SessionUtils flag, set before
 * the request and cleared after the callback, links these two steps.
 */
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

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.DesCryptoUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.callback.StringCallback;
import http.HttpRequestFactory;
import http.HttpResponse;
import com.alibaba.fastjson.JSON;

public class StampsActivity extends BaseActivity {

    private static final String TAG = "==测试Stamps==";

    private AgentWeb mAgentWeb;

    private FrameLayout rlStamps;

    /**
     * Replaced by a random UUID at the end of onCreate, so each activity instance gets a new
     * value. stampsCheck and initAdState both build "scret" from this same value.
     */
    private String adid = "";

    public static final String HTTP_HEADER = "https://stamps.example";

    /**
     * Page address; getUrl appends the current user id to it.
     */
    public static final String STAMPS = HTTP_HEADER + "/?uid=";

    /**
     * Reward check endpoint; stampsCheck appends the user id to it.
     */
    public static final String STAMPS_CHECK = HTTP_HEADER + "/api/luckdraw/check?uid=";

    /**
     * Passed when starting StampsAdActivity. onActivityResult acts only on this request code
     * paired with AD_REWARD_RESULT_CODE.
     */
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

        // getUrl() is used both for the header binding and for go(), so the header ("<userType>
        // <accessToken>") goes with exactly the loaded URL. The -1 values are MATCH_PARENT for
        // width and height.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(rlStamps, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .additionalHttpHeader(getUrl(), "Authorization", AccountStore.getUserType() + " " + AccountStore.getAccessToken())
                .createAgentWeb()
                .ready()
                .go(getUrl());
        // Page scripts reach the bridge under the name "android_ad". Only methods annotated
        // @JavascriptInterface are callable from there.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android_ad", new VideoAdJsBridge(mAgentWeb, this));

        adid = UUID.randomUUID().toString();
    }

    @Override
    public void onResume() {
        // Each lifecycle callback is forwarded to AgentWeb's WebView so the page pauses, resumes
        // and is torn down with the activity.
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb sees key events first, for example to step back in web history. Only events it
        // does not consume reach the activity.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // back() returns false when the web view has nothing to go back to. Only then does the
        // activity itself leave.
        if (!mAgentWeb.back()) {
            super.onBackPressed();
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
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

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's title replaces the stamps headline that onCreate placed in the top bar.
            setTopTitle(title);
        }

    };

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);

        // The toolbar back button behaves like the system back key, stepping through web history
        // before closing.
        onBackPressed();
    }

    /**
     * Exposed to page JavaScript as "android_ad". Its activity field is the host that receives the
     * ad result.
     */
    public class VideoAdJsBridge {
        public AgentWeb agentWeb;
        public Activity activity;

        public VideoAdJsBridge(AgentWeb agentWeb, Activity activity) {
            this.agentWeb = agentWeb;
            this.activity = activity;
        }

        @JavascriptInterface
        public void goLoadVideoAdvert() {
            Intent intent = new Intent(activity, StampsAdActivity.class);
            // The result arrives in the host activity's onActivityResult under
            // AD_REWARD_REQUEST_CODE.
            activity.startActivityForResult(intent, AD_REWARD_REQUEST_CODE);
        }


    }

    public String getUrl() {
        // The result is used both as the header key and as the loaded URL in onCreate, so the two
        // always match.
        return NetWork.getLastUrl(STAMPS + AccountStore.getUserId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or any other result code from the ad screen, leaves the reward
        // untouched.
        if (requestCode == AD_REWARD_REQUEST_CODE) {
            if (resultCode == AD_REWARD_RESULT_CODE) {
                stampsCheck();
            }
        }

    }

    /**
     * Sends the reward check on a new thread. If encryption throws, the map stays empty and the
     * request still goes out with body "{}". The request is retried up to twice.
     */
    private void stampsCheck() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // The flag is set before the request so that initAdState, reached from onSuccess,
                // finds it true. Because no failure callback is overridden, a failed request
                // leaves the flag set.
                SessionUtils.setStampsReward(true);

                String userId = AccountStore.getUserId();
                Map<String, String> map = new HashMap<>();
                try {
                    // The plaintext is "adid,userId", for example "<uuid>,42", encrypted with a
                    // key taken from getFormattedUserId and then hex-encoded.
                    map.put("scret", DesCryptoUtils.bytesToHex(DesCryptoUtils.encrypt(adid + "," + userId, AccountStore.getFormattedUserId())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = NetWork.getLastUrl(STAMPS_CHECK + userId);
                HttpRequestFactory.<String>newRequest(url)
                        .retryCount(2)
                        .jsonUrl(JSON.toJSONString(map))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(HttpResponse<String> response) {
                                initAdState();
                            }
                        });
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Acts only while the reward flag is set. It rebuilds the "scret" value from the same adid and
     * user id, then calls the page's adCallback with it as a JSON string.
     */
    private void initAdState() {
        if (SessionUtils.isStampsRewarded()) {

            Map<String, String> map = new HashMap<>();
            try {
                map.put("scret", DesCryptoUtils.bytesToHex(DesCryptoUtils.encrypt(adid + "," + AccountStore.getUserId(), AccountStore.getFormattedUserId())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAgentWeb.getJsAccessEntrace().quickCallJs("adCallback", JSON.toJSONString(map));
            // Clearing the flag after the call means any later initAdState call does nothing until
            // stampsCheck sets the flag again.
            SessionUtils.setStampsReward(false);
        }
    }
}
