/*
 * Offers a daily VIP prompt with a close icon and two buttons whose roles swap with the static
 * dialogType. onCreate reads the app mode from ConfigInfo; outside free mode it hides the second
 * button and forces dialogType to 1, then styles the buttons for the current type. onClick maps
 * each tap to openVipPage, which opens UserAdvertisingMapActivity, or to watchAd, which hands off
 * to the VipListener. setListener must be called before the dialog is shown, because without a
 * listener no button responds, not even close.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.ToastUtils;

public class DailyVipDialog extends LoadingDialog implements View.OnClickListener {

    /**
     * Because this field is static, its value is shared by every instance and carries over between
     * dialogs. The close icon and non-free mode both reset it to 1.
     */
    public static int dialogType = 1;
    public VipListener listener;
    public ImageView closeIcon;
    public TextView button1;
    public TextView button2;
    public boolean freeMode = true;
    public Activity activity;
    public String eventId;
    public String eventParam;

    public DailyVipDialog(Activity activity,String eventId,String eventParam) {
        super(activity);
        this.activity = activity;
        this.eventId = eventId;
        this.eventParam = eventParam;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_free_vip);

        // Only MODE_FREE counts as free; any other mode makes button2 invisible.
        freeMode = ConfigInfo.getInstance().getAppMode() == ConfigInfo.AppMode.MODE_FREE;
        setCancelable(false);
        closeIcon = findViewById(R.id.iv_close);
        button1 = findViewById(R.id.tv_dialog_button1);
        button2 = findViewById(R.id.tv_dialog_button2);

        closeIcon.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        if (!freeMode){
            button2.setVisibility(View.INVISIBLE);
            dialogType = 1;
        }
        // Types 2 and 3 are styled the same way: button2 loses its text and gets the VIP
        // background, while button1 keeps its look from the layout.
        switch (dialogType){
            case 1:
                button1.setBackgroundResource(R.drawable.ic_dialog_to_vip_button);
                button2.setBackground(null);
                button2.setText(getContext().getResources().getString(R.string.dialog_daily_button2_text));
                break;
            case 2:
                button2.setText("");
                button2.setBackgroundResource(R.drawable.ic_dialog_to_vip_button);
                break;
            case 3:
                button2.setText("");
                button2.setBackgroundResource(R.drawable.ic_dialog_to_vip_button);
                break;

        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener, taps are ignored. Since the dialog cannot be cancelled, it then has no
        // way to close.
        if (listener == null) return;
        switch (id){
            case R.id.iv_close:
                // Resetting here means the next dialog starts with type 1 styling.
                dialogType = 1;
                AnalyticsUtils.logEvent(eventId,eventParam);
                dismiss();
                break;

            case R.id.tv_dialog_button1:
                // For example, dialogType 2 or 3 leads to watchAd, 1 opens the VIP page, and any
                // value above 3 makes this button do nothing.
                if (dialogType <= 3){
                    if (dialogType == 1){
                        openVipPage();
                        return;
                    }
                    watchAd();
                }
                break;
            case R.id.tv_dialog_button2:
                // This mirrors button1: type 1 watches an ad, and every other value opens the VIP
                // page.
                if (dialogType == 1){
                    watchAd();
                    return;
                }
                openVipPage();
                break;

        }
    }

    public final void openVipPage() {
        dismiss();
        // eventId must be non-null, because equals is called on it. The extra event is logged only
        // for this one id.
        if (eventId.equals("2002005")){
            AnalyticsUtils.logEvent("2002007","点击半价开会员按钮");
        }
        // The page is launched from the activity returned by LoadingDialog.getCurrentActivity, not
        // from the stored activity, and only after the dialog has already been dismissed.
        UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(LoadingDialog.getCurrentActivity());
    }

    public final void watchAd() {
        // An APN type of 0 shows the no_network toast and leaves the dialog open, so the user can
        // tap again.
        if (NetWork.getAPNType() == 0) {
            ToastUtils.showToastRes(R.string.no_network);
        } else {
            // The current dialogType is sent as the event's extra value, for example "1" for the
            // default layout.
            AnalyticsUtils.postInstallEvent("1001005", "用户观看领会员广告", String.valueOf(dialogType));
            listener.onWatchAd(activity);
            dismiss();
        }
    }

    public void setListener(VipListener listener) {
        this.listener = listener;
    }

    public interface VipListener {
        /**
         * 观看广告回调
         */
        void onWatchAd(Activity activity);
    }
}
