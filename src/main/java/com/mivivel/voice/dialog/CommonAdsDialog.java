/*
 * Shows a dialog offering two ways to unlock a feature, and its behavior depends on isShowAd from
 * the constructor. When isShowAd is true, the dialog is non-cancelable, the first button reports
 * onYesUnlockAds and logs an event, and neither button dismisses it here. When it is false, the
 * first button reports onNoUnlockAds without dismissing, and the ad-free button dismisses after
 * its callback.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.utils.TalkingDataSdkAnalyticsUtils;

public class CommonAdsDialog extends LoadingDialog implements View.OnClickListener {
    private TextView unlock_ads_tv,ad_free_unlock;
    private TextView title_ad_free_tv;
    private onCommonAdsListener listener;

    private boolean isShowAd;//是否直接显示广告 true:直接显示广告 false：不显示

    private Activity mActivity;


    public CommonAdsDialog(Activity context, onCommonAdsListener listener, boolean isShowAd) {
        super(context);
        this.listener=listener;
        this.isShowAd = isShowAd;
        mActivity = context;
    }

    /**
     * Leaves listener null and isShowAd false, so onClick returns at its null check and no button
     * does anything.
     */
    public CommonAdsDialog(Activity context, int themeResId) {
        super(context, themeResId);
        mActivity = context;
    }


    @Override
    public void onClick(View v) {
        if (null==listener){
            return;
        }
        int id = v.getId();
        if (id == R.id.unlock_ads_tv) {
            if (isShowAd){
                // The callback runs before the analytics event here, while the ad-free branch
                // below logs its event first.
                listener.onYesUnlockAds();
                TalkingDataSdkAnalyticsUtils.AllUserEntersHomePage("功能广告弹窗-关闭当前",
                        "用户点击功能广告弹窗中的关闭当前按钮");

            }else {
                listener.onNoUnlockAds();
            }
        } else if (id == R.id.ad_free_unlock) {
            TalkingDataSdkAnalyticsUtils.AllUserEntersHomePage("功能广告弹窗-关闭全部",
                    "用户点击功能广告弹窗中的关闭全部按钮");
            listener.onAdFreeUnlock();
            // Dismissed here only when ads are not shown directly; with isShowAd true the dialog
            // stays open and, being non-cancelable, closes only through a dismiss call made
            // elsewhere.
            if (!isShowAd){
            dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_ads);
        unlock_ads_tv = findViewById(R.id.unlock_ads_tv);
        ad_free_unlock = findViewById(R.id.ad_free_unlock);
        title_ad_free_tv = findViewById(R.id.title_ad_free_tv);
        unlock_ads_tv.setOnClickListener(this);
        ad_free_unlock.setOnClickListener(this);
        // 直接显示广告时不可取消
        if (isShowAd) {
            setCancelable(false);
        }
        // The two branches give the first button different background drawables and text colors,
        // so it looks different in each mode.
        if (!isShowAd) {
            unlock_ads_tv.setBackgroundResource(R.drawable.fun_unlock_ads_no);
            unlock_ads_tv.setTextColor(Color.parseColor("#989898"));
        } else {
            unlock_ads_tv.setBackgroundResource(R.drawable.close_all_btn_icon);
            unlock_ads_tv.setTextColor(Color.parseColor("#765C32"));
        }
        title_ad_free_tv.setText(mActivity.getString(R.string.watch_ads_to_unlock));
    }

    public interface onCommonAdsListener{
        void onNoUnlockAds();
        void onYesUnlockAds();
        void onAdFreeUnlock();
    }


}
