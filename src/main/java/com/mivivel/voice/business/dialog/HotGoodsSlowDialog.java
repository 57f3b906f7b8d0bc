/*
 * Dialog with a title, a body text and a confirm button. The three-argument constructor supplies
 * text that replaces the layout's own, while the one-argument constructor keeps the layout text.
 * onShow fills the views and binds the confirm tap, which calls the listener and then dismisses,
 * but only when a listener is set.
 */
package com.mivivel.voice.business.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;

import per.goweii.anylayer.DialogLayer;

public class HotGoodsSlowDialog extends DialogLayer {

    public HotGoodsSlowDialog(Activity activity) {
        super(activity);
        contentView(R.layout.dialog_hot_goods_slow);
        mActivity = activity;
    }

    public HotGoodsSlowDialog(Activity activity,  String title, String content) {
        super(activity);
        contentView(R.layout.dialog_hot_goods_slow);
        mActivity = activity;
        mContext = content;
        mTitle = title;
    }

    private Activity mActivity;

    /**
     * Holds the body text passed in as content.
     */
    private String mContext;

    private String mTitle;

    public interface ClickListener {

        void onClickYes();
    }

    private ClickListener clickListener;

    @Override
    public void onShow() {
        super.onShow();
        TextView tvContent = getView(R.id.content_tv);
        TextView tvTitle = getView(R.id.title_tv);
        // A null or empty string leaves the layout's own text in place, so the one-argument
        // constructor shows the default copy.
        if(!TextUtils.isEmpty(mContext)){
        tvContent.setText(mContext);
        }

        if(!TextUtils.isEmpty(mTitle)){
            tvTitle.setText(mTitle);
        }

        getView(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the confirm button neither notifies anyone nor closes the
                // dialog.
                if (clickListener != null) {
                    clickListener.onClickYes();
                    HotGoodsSlowDialog.this.dismiss();
                }
            }
        });
    }

    public void setClickListener (ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
