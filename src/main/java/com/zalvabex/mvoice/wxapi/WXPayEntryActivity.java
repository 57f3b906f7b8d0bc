/*
 * Receives results from the WeChat SDK: each intent, initial or new, goes to handleIntent, which
 * calls back onReq or onResp here. Only pay responses are acted on. An errCode of 0 shows a
 * success toast and logs a payment event; any other code shows a failure toast. The activity
 * finishes either way.
 */
package com.zalvabex.mvoice.wxapi;

import com.alibaba.fastjson.JSON;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.mivivel.voice.R;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; onNewIntent relies on it already being set.
     */
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it instead of the launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.w("TAG", "onPayFinish, errCode = " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                ToastUtils.showToastRes(R.string.payment_success);
                if (resp instanceof PayResp) {
                    PayResp payResp = (PayResp) resp;
                    try {
                        // extData is parsed as JSON into a purchase item, and any parse failure is
                        // ignored so the success flow still logs and finishes.
                        PurchaseVipItem item = JSON.parseObject(payResp.extData, PurchaseVipItem.class);


                    } catch (Throwable t) {
                    }
                }

                AnalyticsUtils.logEvent("1001004", "用户支付成功");
                TalkingDataUtils.onEvent("1001004", "用户支付成功", null);


                finish();

                //返回上次界面
            } else {
                ToastUtils.showToastRes(R.string.payment_failed);

            }
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //返回键
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
