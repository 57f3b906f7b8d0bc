/*
 * Activity that receives payment results from the WeChat SDK. Intents from both onCreate and
 * onNewIntent go to IWXAPI.handleIntent, which calls back onReq or onResp. A type 5 response with
 * errCode 0 refreshes user info, logs a success event to two analytics helpers, opens
 * PurchaseVipActivity and finishes. Any other type 5 response just finishes.
 */
package com.mivivel.voice.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.LogUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.WeChatApiHelper;
import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {


    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        // wxApi must exist before onNewIntent runs, because onNewIntent uses it without a null
        // check.
        wxApi = WXAPIFactory.createWXAPI(this, WeChatApiHelper.getAppId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest delivery instead of the launch intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.d(baseReq.transaction);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of any other type leave the activity open.
        if (baseResp.getType() == 5) {
            if (baseResp.errCode == 0) {
                NetWork.requestUserInfo(null);

                AnalyticsUtils.logEvent("1001004", "用户支付成功");
                TalkingDataUtils.onEvent("1001004", "用户支付成功", null);
                Intent intent = new Intent(this, PurchaseVipActivity.class);
                try {
                    // A failed parse of extData is caught, so the activity still opens
                    // PurchaseVipActivity.
                    PurchaseVipItem purchaseVipItem = JSON.parseObject(((PayResp) baseResp).extData, PurchaseVipItem.class);
                } catch (Throwable e) {
                }
                startActivity(intent);
                finish();
            }
            finish();
        }
    }
}
