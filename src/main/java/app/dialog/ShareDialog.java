/*
 * Presents a full-width share sheet with two share targets and a cancel button. onCreate strips
 * the window's decor padding and sets its width to MATCH_PARENT, so the sheet spans the screen
 * from edge to edge. onClick runs the share for the tapped target and then dismisses on every tap,
 * cancel included. Both share methods pass the application context and the share_url string to
 * ShareUtils.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.utils.ShareUtils;

public class ShareDialog extends LoadingDialog implements View.OnClickListener {

    public ShareDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mine_share);

        Window window = this.getWindow();
        // Without clearing the decor padding, the theme's inset would keep the content narrower
        // than the screen even at MATCH_PARENT.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        // Changes to the layout attributes take effect only after they are written back with
        // setAttributes.
        window.setAttributes(lp);

        ((ImageView) findViewById(R.id.iv_share_wechat)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_share_wechat_monment)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_share_cancle)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_share_wechat:
                shareToWechat();
                break;

            case R.id.iv_share_wechat_monment:
                shareToMoments();
                break;

            default:
                break;
        }

        // This is reached for cancel and for any other view, since the default case only breaks.
        dismiss();
    }

    /**
     * Delegates to ShareUtils.shareToWhatsapp with the share_url string.
     */
    public final void shareToWechat() {
        ShareUtils.shareToWhatsapp(MainApplication.getInstance().getApplicationContext(),
                MainApplication.getInstance().getApplicationContext().getString(R.string.share_url));
    }

    /**
     * Delegates to ShareUtils.shareToTelegram in the same way.
     */
    public final void shareToMoments() {
        ShareUtils.shareToTelegram(MainApplication.getInstance().getApplicationContext(),
                MainApplication.getInstance().getApplicationContext().getString(R.string.share_url));
    }
}
