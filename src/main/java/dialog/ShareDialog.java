/*
 * Offers share targets in a dialog and reports the chosen package name to an OnShareListener. Each
 * target tap calls the listener, logs an analytics event and closes; a tap on the background
 * closes without any choice.
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.utils.TalkingDataUtils;

public class ShareDialog extends per.goweii.anylayer.DialogLayer {

    public Context context;

    public OnShareListener listener;

    public ShareDialog(Context context) {
        super(context);
        this.context = context;
        contentView(R.layout.dialog_share_send_layout);
        // Outside-touch cancelling is turned off, and the background gets its own handler in
        // onShow that simply dismisses.
        cancelableOnTouchOutside(false);
    }

    public void setListener(OnShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShow() {
        super.onShow();

        TextView whatsApp = getView(R.id.com_whatsapp_tv);
        TextView telegram = getView(R.id.telegram_messenger_tv);
        TextView none = getView(R.id.none_of_these);

        whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is used without a null check here and in the other two handlers, so
                // setListener must run before any target is tapped.
                listener.onShareClick("com.whatsapp");
                // Each tap logs an analytics event with its own id, after the listener call and
                // before dismiss().
                TalkingDataUtils.trackMemberEvent("10100017", "点击WhatsApp 分享", "点击WhatsApp 分享");
                dismiss();
            }
        });

        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the first target: listener, then event, then dismiss.
                listener.onShareClick("org.telegram.messenger");
                TalkingDataUtils.trackMemberEvent("10100018", "点击Telegram 分享", "用户点击Telegram 进行分享");
                dismiss();
            }
        });

        none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty string marks the no-target choice, distinct from both package names.
                listener.onShareClick("");
                TalkingDataUtils.trackMemberEvent("10100019", "点击None of these，弹出后台播放提示弹窗",
                        "用户点击 None of these，弹出后台播放提示弹窗");
                dismiss();
            }
        });

        // A tap on any_layer_background calls dismiss() without notifying the listener.
        getView(R.id.any_layer_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public interface OnShareListener {
        void onShareClick(String packageName);
    }

}
