/*
 * Loads a Google native ad on request and shows it in a single AdNativeDialog held by a lazily
 * created singleton. loadDialogNativeAd initialises MobileAds and requests an ad for the fixed
 * unit id. When an ad arrives and no dialog is showing, it builds and shows the dialog. Button
 * callbacks launch UserAdvertisingMapActivity or send TalkingData events tagged by the caller's
 * position, and only positions 0 and 4 are reported. closeDialog dismisses any showing dialog and
 * forgets it.
 */
package com.mivivel.voice.business.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.utils.TalkingDataSdkAnalyticsUtils;

public class AdNativeLoader {
    private static final String AD_NATIVE_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static AdNativeLoader mInstance;
    /**
     * Dialog currently or last shown; replaced by each delivered ad unless one is still showing,
     * and cleared by closeDialog.
     */
    private AdNativeDialog adNativeDialog;

    public static AdNativeLoader getInstance() {
        if (mInstance == null) {
            synchronized (AdNativeLoader.class) {
                if (mInstance == null) {
                    mInstance = new AdNativeLoader();
                }
            }
        }
        return mInstance;
    }

    public void closeDialog() {
        if (adNativeDialog != null && adNativeDialog.isShow()) {
            adNativeDialog.dismiss();
        }
        // Cleared even when not showing, so a later load builds a new dialog.
        adNativeDialog = null;
    }

    public void loadDialogNativeAd(Activity context, int curPosition) {
        if (context == null) {
            return;
        }
        // Initialisation runs on every load, before the request is built.
        MobileAds.initialize(context);
        AdLoader.Builder builder = new AdLoader.Builder(context, AD_NATIVE_UNIT_ID);
        builder.forNativeAd(nativeAd -> {
            // An ad that arrives while a dialog is showing is ignored, so only one dialog is on
            // screen at a time.
            if (adNativeDialog != null && adNativeDialog.isShow()) {
                return;
            }
            adNativeDialog = new AdNativeDialog(context, nativeAd, new AdNativeDialog.onIAdNativeDialogListener() {
                @Override
                public void onPayClick() {
                    // Position 0 reports through AllUserEntersHomePage and 4 through
                    // AllIxriLioPageDisplayed; any other position sends no event.
                    if (curPosition == 0) {
                        TalkingDataSdkAnalyticsUtils.AllUserEntersHomePage("中插广告弹窗-关闭全部", "中插广告弹窗-关闭全部");
                    } else if (curPosition == 4) {
                        TalkingDataSdkAnalyticsUtils.AllIxriLioPageDisplayed("中插广告弹窗-关闭全部", "中插广告弹窗-关闭全部");
                    }
                    UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(context);
                }

                @Override
                public void onCloseCurrent() {
                    if (curPosition == 0) {
                        TalkingDataSdkAnalyticsUtils.AllUserEntersHomePage("中插广告弹窗-关闭当前", "用户点击中插广告弹窗中的关闭当前按钮");
                    } else if (curPosition == 4) {
                        TalkingDataSdkAnalyticsUtils.AllIxriLioPageDisplayed("中插广告弹窗-关闭当前", "用户点击中插广告弹窗中的关闭当前按钮");
                    }
                }

                @Override
                public void onVisibleSure() {
                    if (curPosition == 0) {
                        TalkingDataSdkAnalyticsUtils.AllUserEntersHomePage("关闭中插广告", "用户点击中插广告关闭按钮");
                    } else if (curPosition == 4) {
                        TalkingDataSdkAnalyticsUtils.AllIxriLioPageDisplayed("关闭中插广告", "用户点击中插广告关闭按钮");
                    }
                }
            });
            // Checked on the freshly built dialog, so show runs and the shown event is logged for
            // positions 0 and 4.
            if (!adNativeDialog.isShow()) {
                adNativeDialog.show();
                if (curPosition == 0) {
                    TalkingDataSdkAnalyticsUtils.AllUserEntersHomePage("弹出中插广告", "页面上出现中插广告");
                } else if (curPosition == 4) {
                    TalkingDataSdkAnalyticsUtils.AllIxriLioPageDisplayed("弹出中插广告", "页面上出现中插广告");
                }
            }
        });
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
