/*
 * Shows a daily free-VIP offer whose two buttons change role with the shared static step: at step
 * 1 the first button opens the VIP page and the second takes the ad reward path, while at steps 2
 * and 3 the first takes the ad path and the second opens the VIP page. onCreate styles the buttons
 * from step and the app mode, and onClick routes each tap to toVip or addStep. A listener must be
 * set with setListener before any tap does anything, and recordPointShow reports a show event
 * before displaying.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.ToastUtil;

/**
 *
 * Daily free experience VIP
 */

public class DailyFreeVipDialog extends LoadingDialog implements View.OnClickListener {
    /**
     * Static, so its value is shared by every instance and outlives each dialog; in this class
     * only the close button and non-free app mode set it back to 1.
     */
    public static int step = 1;
    private TextView button1;
    private TextView button2;
    private ImageView closeButton;
    private OnDailyFreeVipListener listener;
    /**
     * True only in free app mode, and decides whether the second button is visible.
     */
    private boolean showADButton = true;

    /**
     * Set only by the three-argument constructor; with the other constructors it stays null and
     * addStep passes null to the listener.
     */
    private Activity activity;
    private String eventId;
    private String description;

    public DailyFreeVipDialog(Activity context, String eventId, String description) {
        super(context);
        this.activity = context;
        this.eventId = eventId;
        this.description = description;
    }

    public DailyFreeVipDialog(Activity context, int theme) {
        super(context, theme);
    }


    public DailyFreeVipDialog(Activity context, boolean cancel, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancel, cancelListener);
    }

    public void setListener(OnDailyFreeVipListener listener) {
        this.listener = listener;
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener every tap, close included, is ignored and the dialog stays open.
        if (listener == null) {
            return;
        }

        switch (id) {
            case R.id.iv_close:
                step = 1;
                AnalysisReportUtil.postEvent(eventId, description);
                dismiss();
                break;
            case R.id.tv_dialog_button1:
                // A step above 3 makes this button do nothing.
                if (step <= 3)
                    switch (step) {
                        case 1:
                            toVip();
                            break;
                        default:
                            addStep();
                            break;
                    }
                break;
            case R.id.tv_dialog_button2:
                if (step == 1) {
                    addStep();
                } else {
                    toVip();
                }
                break;
        }

    }


    private void addStep(){
        // A nonzero APN type lets the reward path run; with zero the dialog stays open and only
        // the no-network toast shows.
        if (NetWork.getAPNType() != 0) {
            AnalysisReportUtil.postUserEvent("1001005", "\u7528\u6237\u89c2\u770b\u9886\u4f1a\u5458\u5e7f\u544a", String.valueOf(step));
            listener.onClickReceive(activity);
            dismiss();
        } else {
            ToastUtil.show(R.string.no_network);
        }
    }

    private void toVip(){
        dismiss();
        // The extra click event is sent only when the dialog was built with this event id.
        if ("2002005".equals(eventId)) {
            AnalysisReportUtil.postEvent("2002007", "\u70b9\u51fb\u534a\u4ef7\u5f00\u4f1a\u5458\u6309\u94ae");
        }
        UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(LoadingDialog.getCurrentActivity());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_free_vip);
        showADButton = ConfigInfo.getInstance().getAppMode() == ConfigInfo.AppMode.MODE_FREE;
        setCancelable(false);
        closeButton = findViewById(R.id.iv_close);
        button1 = findViewById(R.id.tv_dialog_button1);
        button2 = findViewById(R.id.tv_dialog_button2);

        closeButton.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);

        if (!showADButton){
            button2.setVisibility(View.INVISIBLE);
            step = 1;
        }
        // Steps 2 and 3 get the same styling, and any other value keeps the layout defaults.
        if(step == 1) {
            button1.setBackgroundResource(R.drawable.ic_dialog_to_vip_button);
            button2.setBackground(null);
            button2.setText(getContext().getResources().getString(R.string.dialog_daily_button2_text));
        }else if(step == 2){
            button2.setText("");
            button2.setBackgroundResource(R.drawable.ic_dialog_to_vip_button);
        }else if(step == 3){
            button2.setText("");
            button2.setBackgroundResource(R.drawable.ic_dialog_to_vip_button);
        }
    }

    /**
     * 上报事件
     */
    public void recordPointShow(String eventId,String description) {
        AnalysisReportUtil.postEvent(eventId,description);
        show();
    }

    @Override
    public void show() {
        super.show();
    }


    public interface OnDailyFreeVipListener {
        void onClickReceive(Activity activity);
    }

}
