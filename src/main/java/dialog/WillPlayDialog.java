/*
 * Tells the user how long playback will be delayed and reports the confirm tap to a ClickListener.
 * onShow fills the play_time_tv label from SessionUtils.getPlayDelayDuration and wires the confirm
 * view. The layout is set once, in the constructor.
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.TalkingDataUtils;

import java.util.Locale;

import per.goweii.anylayer.DialogLayer;
import com.blankj.utilcode.util.StringUtils;

public class WillPlayDialog extends DialogLayer {

    public ClickListener listener;
    public Context context;
    public WillPlayDialog(Context context) {
        super(context);
        contentView(R.layout.dialog_will_palyed);
        this.context = context;
    }

    @Override
    public void onShow() {
        super.onShow();
        // The delay is formatted with Locale.UK, so the number uses Western digits whatever the
        // device locale is. The now_switch_the string needs a placeholder that accepts an int,
        // such as %d.
        int playTime = SessionUtils.getPlayDelayDuration();
        ((TextView)getView(R.id.play_time_tv)).setText(
                String.format(Locale.UK, StringUtils.getString(R.string.now_switch_the),
                        playTime));
        // The click handler is set again on every show, replacing the previous one.
        getView(R.id.sure_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set first. It runs before the tracking call and before dismiss().
                listener.onOk();
                TalkingDataUtils.trackMemberEvent("10100020","后台播放提示弹窗点击Sure开始延时播放","后台播放提示弹窗点击Sure开始延时播放");
                dismiss();
            }
        });
    }

    public interface ClickListener {
        void onOk();
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }
}
