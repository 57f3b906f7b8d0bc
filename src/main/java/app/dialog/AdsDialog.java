/*
 * Shows a two-button ad prompt whose behavior depends on the locked flag passed to the
 * constructor, and forwards button taps to an AdsListener. onCreate inflates the layout, makes
 * this dialog the click handler for both buttons and styles the first button for the chosen mode.
 * onClick then routes each tap to one listener method. When locked, the dialog cannot be
 * cancelled, and neither button dismisses it, so closing it is left to the listener's callbacks.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.utils.TalkingDataUtils;

public class AdsDialog extends LoadingDialog implements View.OnClickListener {

    public TextView unlockAdsTv;
    public TextView adFreeUnlockTv;
    public AdsListener listener;
    public boolean locked;
    public TextView titleTv;
    public Activity activity;

    public AdsDialog(Activity activity, AdsListener listener, boolean locked) {
        super(activity);
        this.listener = listener;
        this.locked = locked;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_ads);
        unlockAdsTv = findViewById(R.id.unlock_ads_tv);
        adFreeUnlockTv = findViewById(R.id.ad_free_unlock);
        titleTv = findViewById(R.id.title_ad_free_tv);

        unlockAdsTv.setOnClickListener(this);
        adFreeUnlockTv.setOnClickListener(this);

        // Locked mode blocks cancelling with the back key, so the dialog ends only through an
        // explicit dismiss call.
        if (locked) {
            setCancelable(false);
        }

        if (!locked) {
            unlockAdsTv.setBackgroundResource(R.drawable.fun_unlock_ads_no);
            unlockAdsTv.setTextColor(Color.parseColor("#989898"));
        } else {
            unlockAdsTv.setBackgroundResource(R.drawable.close_all_btn_icon);
            unlockAdsTv.setTextColor(Color.parseColor("#765C32"));
        }

        titleTv.setText(activity.getString(R.string.watch_ads_to_unlock));
    }

    @Override
    public void onClick(View v) {

        // With no listener, every tap is ignored and the dialog stays open.
        if (listener == null) return;

        switch (v.getId()) {
            case R.id.unlock_ads_tv:
                // This button has two roles: when locked it calls onCloseCurrent and records a
                // tracking event, and when unlocked it calls onWatchAds. Neither branch dismisses
                // the dialog.
                if (locked) {
                    listener.onCloseCurrent();
                    TalkingDataUtils.trackPurchase("功能广告弹窗-关闭当前", "用户点击功能广告弹窗中的关闭当前按钮");
                } else {
                    listener.onWatchAds();
                }
                break;
            case R.id.ad_free_unlock:
                TalkingDataUtils.trackPurchase("功能广告弹窗-关闭全部", "用户点击功能广告弹窗中的关闭全部按钮");
                listener.onCloseAll();
                // In locked mode the dialog stays showing after onCloseAll, so the listener has to
                // close it.
                if (!locked) {
                    dismiss();
                }
                break;
        }

    }

    public interface AdsListener {
        void onWatchAds();

        void onCloseAll();

        void onCloseCurrent();
    }
}
