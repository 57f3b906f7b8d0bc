/*
 * Prompts for a VIP upgrade with a close icon and one action area. The close icon reports onClose
 * to the CloseListener and then dismisses the dialog. The action area opens
 * UserAdvertisingMapActivity through openVip. setListener has to be called first, because onClick
 * drops every tap while the listener is null.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;

public class NeedVipDialog extends LoadingDialog implements View.OnClickListener{

    public CloseListener listener;
    public boolean clickable = false;
    public ImageView closeIcon;
    public LinearLayout layout;
    public Activity activity;
    public String eventId,eventParam;
    public NeedVipDialog(Activity activity,String eventId,String eventParam) {
        super(activity);
        this.activity = activity;
        this.eventId = eventId;
        this.eventParam = eventParam;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_need_vip);
        closeIcon = findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);
        layout = findViewById(R.id.rl_dialog_button1);
        layout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Both targets are blocked without a listener, including openVip, even though openVip
        // itself does not use the listener.
        if (listener == null) return;
        switch (v.getId()){
            case R.id.iv_close:
                // The callback runs before dismiss, so the listener sees the dialog still showing.
                listener.onClose();
                dismiss();
                break;
            case R.id.rl_dialog_button1:
                openVip();
                break;
        }
    }


    /**
     * Launches the page from LoadingDialog.getCurrentActivity() before dismissing, the reverse of
     * DailyVipDialog.openVipPage. onClose is not called on this path.
     */
    public final void openVip() {
        UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(LoadingDialog.getCurrentActivity());
        dismiss();
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    public interface CloseListener {
        /**
         * 关闭弹窗回调
         */
        void onClose();
    }
}
