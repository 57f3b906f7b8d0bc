/*
 * Shows a full-width share sheet with two targets and a cancel view; each target passes the
 * share_url string to OpenWhatsApp, one through shareToWhatsApp and the other through
 * shareToTelegram, and every tap ends by dismissing the dialog.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.utils.OpenWhatsApp;

public class MineShareDialog extends LoadingDialog implements View.OnClickListener {

    public MineShareDialog(Activity context) {
        super(context);
    }

    public MineShareDialog(Activity context, int theme) {
        super(context, theme);
    }

    public MineShareDialog(Activity context, boolean cancel, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancel, cancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mine_share);

        // Clearing the decor view's padding and setting the window width to MATCH_PARENT lets the
        // layout span the whole screen width instead of the default inset dialog width.
        Window window = this.getWindow();
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        ImageView iv_share_wechat = (ImageView) findViewById(R.id.iv_share_wechat);
        ImageView iv_share_wechat_monment = (ImageView) findViewById(R.id.iv_share_wechat_monment);
        TextView tv_cancle = (TextView) findViewById(R.id.tv_share_cancle);
        iv_share_wechat.setOnClickListener(this);
        iv_share_wechat_monment.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.iv_share_wechat) {
            shareToWechat();

        } else if (i == R.id.iv_share_wechat_monment) {
            shareToWechatMoment();

        }
        // Runs for the cancel view and after either share call.
        dismiss();
    }

    private void shareToWechat() {
        // Uses the application context, so the share does not depend on this dialog's activity.
        Context context = MainApplication.getInstance().getApplicationContext();
       OpenWhatsApp.shareToWhatsApp(context, context.getString(R.string.share_url));
    }

    private void shareToWechatMoment() {
        Context context = MainApplication.getInstance().getApplicationContext();
       // Sends the same link as the other target, through the Telegram helper.
       OpenWhatsApp.shareToTelegram(context, context.getString(R.string.share_url));
    }

}
