/*
 * Takes a product's price and details from the launching intent, lists the payment methods enabled
 * by the cached server config, and on submit asks the server for order parameters for the selected
 * method. The server reply then goes either to the Alipay SDK on a background task or to a WeChat
 * PayReq. Alipay results come back to the main thread through mHandler, which treats status "9000"
 * as success, refreshes user info, logs analytics and closes the page. If no payment config is
 * cached, the list is built a second time once the config request returns.
 */
package com.mivivel.voice.business.payment;

import android.annotation.SuppressLint;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.data.items.ConfigItem;
import com.mivivel.voice.data.items.ConfigItemManager;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.WeChatApiHelper;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.widget.button.RoundCornerButton;
import com.tencent.mm.opensdk.modelpay.PayReq;

import account.AccountStore;
import task.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.alibaba.fastjson.JSON;

public class PaymentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    //支付宝开放平台获取
    public static final String PID = "";
    public static final String APPID = "";
    //支付宝RSA或RSA2私钥
    public static final String RSA_PRIVATE = "123";
    public static final String RSA2_PRIVATE = "123";
    public static final String TARGET_ID = "";
    //阿里支付SDK标识
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Purchased product built from the intent extras; payWhitWX serializes it into the WeChat
     * request's extData.
     */
    private PurchaseVipItem payItem;

    /**
     * 需要充值的类型
     */
    private int paymentId;
    private String nameStr;
    private double price;
    private String unitStr;
    private String unitSymbolStr;


    private View loadingView;

    /**
     * 微信返回的参数值
     */
    private String wxOrderInfo;
    /**
     * 支付宝返回的参数值
     */
    private String aliOrderInfo;


    private PaymentMethodAdapter adapter;
    /**
     * Placeholder list only: initPaymentList replaces it in onCreate before the adapter is first
     * used.
     */
    private ArrayList<PaymentMethod> paymentItems = new ArrayList<PaymentMethod>() {{
        add(new PaymentMethod(1));
    }};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        setStatusBarWithColor(R.color.colorPaymentBackground);

        BaseBundle extras = getIntent().getExtras();
        if(extras != null){
            // A missing "price" extra leaves price at 0.0, while text that is not numeric makes
            // parseDouble throw NumberFormatException out of onCreate.
            String priceStr = (String) extras.get("price");
            if(priceStr != null){
                price = Double.parseDouble(priceStr);
            }
            payItem = new PurchaseVipItem();
            payItem.setCost(priceStr);
            payItem.setUnit((String) extras.get("unit"));
            payItem.setSymbol((String) extras.get("symbol"));
            payItem.setProductionIdentifier((String) extras.get("id"));
            payItem.setName((String) extras.get("name"));
        }

        ((TextView) findViewById(R.id.tv_recharge_type)).setText(nameStr);
        ((TextView) findViewById(R.id.tv_symbol)).setText(unitSymbolStr);
        ((TextView) findViewById(R.id.tv_price)).setText(String.format(Locale.UK,StringUtils.getString(R.string.keep_decimal_2), price));
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);

        ((ImageButton) findViewById(R.id.ib_back)).setOnClickListener(view -> finish());
        ((RoundCornerButton) findViewById(R.id.rcb_pay)).setOnClickListener(view -> submit());

        initPaymentList();
    }


    /**
     * 获取支付参数订单
     */
    private void getPayInfo() {
        // "ty" carries the adapter's selected method id, so the adapter must exist, which
        // initPaymentList guarantees before the pay button can be pressed.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("ty", adapter.getSelectedId());
        paramMap.put("id", paymentId);
        loadingView.setVisibility(View.VISIBLE);
        NetWork.requestWithToken(NetWork.PAYMENT_INFO, GsonUtils.toJson(paramMap), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                loadingView.setVisibility(View.GONE);

                try {
                    // The selected id picks how the reply is read: for id 1 the order string is
                    // the "body" field of a JSON object, otherwise the whole data string is kept
                    // as WeChat JSON.
                    if (adapter.getSelectedId() == 1) {
                        JSONObject object = new JSONObject(data.getData());
                        aliOrderInfo = object.getString("body");
                        payWithAli();
                    } else {
                        wxOrderInfo = data.getData();
                        payWhitWX();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception exception) {
                // A failure whose message is exactly "401" logs the account out; the loading view
                // is hidden for every failure.
                if (String.valueOf(401).equals(exception.getMessage())){
                    AccountStore.logout(null);
                }

                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取支持的支付方式
     */
    private ArrayList<PaymentMethod> getPaymentItems() {
        // Starts empty, so when the config has to be fetched the caller gets an empty list and the
        // real list arrives later through initPaymentList.
        ArrayList<PaymentMethod> list = new ArrayList<PaymentMethod>();

        String paymentTypeStr = ConfigInfo.getInstance().getPaymentTypeConfigString();
        if (paymentTypeStr != null && !paymentTypeStr.isEmpty()) {
            // Tokens map crosswise: "0" adds PaymentMethod(1) and "1" adds PaymentMethod(0); other
            // tokens are skipped and repeats add repeats. For example, "1,0" yields
            // [PaymentMethod(0), PaymentMethod(1)] and "0, 1" yields only PaymentMethod(1),
            // because " 1" keeps its space.
            String[] paymentTypeArr = paymentTypeStr.split(",");
            for (String paymentType : paymentTypeArr) {
                if(paymentType.equals("0")) {
                    list.add(new PaymentMethod(1));
                }
                if(paymentType.equals("1")) {
                    list.add(new PaymentMethod(0));
                }
            }
        } else {
            // 如果没有缓存，临时获取一次服务端配置
            loadingView.setVisibility(View.VISIBLE);
            NetWork.getConfig(new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem data) {
                    loadingView.setVisibility(View.GONE);

                    // The fetched config is stored both persistently and in the ConfigInfo
                    // singleton, so the re-run of initPaymentList on the next line finds a
                    // non-empty payment type string and does not loop back here.
                    ConfigItem item = JSON.parseObject(data.getData(), ConfigItem.class);
                    ConfigItemManager.saveConfigItem(item);
                    ConfigInfo.getInstance().setConfigItem(item);

                    SessionUtils.putIntPref("ad", "at", item.getAdChannel());

                    initPaymentList();
                }

                @Override
                public void onFailed(Exception exception) {
                    loadingView.setVisibility(View.GONE);

                    // Without a config the page cannot offer methods, so a failed fetch shows an
                    // error toast and closes the activity.
                    ToastUtils.showMessage("支付失败，请稍后重试");
                    finish();
                }
            });
        }

        return list;
    }


    /**
     * Each result builds the adapter; an empty list leaves the ListView untouched. Position 0 is
     * always preselected.
     */
    private void initPaymentList() {
        paymentItems = getPaymentItems();
        adapter = new PaymentMethodAdapter(paymentItems, R.layout.item_payment_list);
        if (paymentItems.size() > 0) {
            adapter.selectPosition(0);//默认选中第一个item

            ListView listView = findViewById(R.id.lv_payment);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Only moves the selection; payment starts from the submit button.
        adapter.selectPosition(position);
    }


    private void payWhitWX() {
        //判断是否安装微信
        if (!WeChatApiHelper.isWxInstalled()) {
            return;
        }

        if (wxOrderInfo == null) {
            ToastUtils.showMessage("微信支付参数错误");
            return;
        }

        // Registration runs before every request, ahead of building the PayReq.
        WeChatApiHelper.registerWx();

        try {
            // All six fields must be present in the server JSON; a missing key throws
            // JSONException, caught below, and no request is sent.
            JSONObject object = new JSONObject(wxOrderInfo);
            PayReq request = new PayReq();

            request.appId = WeChatApiHelper.getAppId();
            request.partnerId = object.getString("partnerid");
            request.prepayId = object.getString("prepayid");
            request.nonceStr = object.getString("noncestr");
            request.timeStamp = object.getString("timestamp");
            request.packageValue = object.getString("package");
            request.sign = object.getString("sign");
            //保存充值的商品信息
            request.extData = JSON.toJSONString(payItem);
            WeChatApiHelper.getApi().sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 支付宝
     */
    private void payWithAli() {

        // Runs on TaskExecutor because the Alipay SDK call blocks until the user finishes in the
        // Alipay UI; the raw result map is handed to mHandler rather than handled here.
        TaskStatus task = new TaskStatus() {

            @Override
            public void execute() throws Exception {

                AuthTask authTask = new AuthTask(PaymentActivity.this);
                Map<String, String> resultMap = authTask.authV2(aliOrderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = resultMap;
                mHandler.sendMessage(msg);
            }
        };


        TaskExecutor.getInstance().execute(task);

    }

    /**
     * 阿里支付SDK的返回处理
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parseResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The user info is refreshed with a null callback, so finish() does not
                        // wait for it.
                        NetWork.requestUserInfo(null);
                        AnalyticsUtils.logEvent("1001004", "用户支付成功");
                        AnalyticsUtils.postInstallEvent("1001004", "用户支付成功", null);
                        PaymentActivity.this.finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    private void submit() {
        getPayInfo();
    }

}
