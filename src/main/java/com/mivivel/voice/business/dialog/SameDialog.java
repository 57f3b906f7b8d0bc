/*
 * Shows a confirmation dialog with a title, a message and two buttons through the DialogLayer
 * base. The constructors only store the texts and the layout; onShow looks up the views, fills
 * them and wires the buttons each time the dialog is shown. Each button notifies the ClickListener
 * and then dismisses, so setClickListener has to be called before the user can tap.
 */
package com.mivivel.voice.business.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;

import per.goweii.anylayer.DialogLayer;

/**
 * 自定义弹窗（预览标题、取消、确定）
 */
public class SameDialog extends DialogLayer {
    private Activity mActivity;
    public String mContent;
    private String mTitle;
    private String mBtnName;
    private TextView btnName;

    public interface ClickListener {
        void onClickCancel();

        void onClickSure();
    }

    private ClickListener clickListener;
    private String leftBtn;

    public SameDialog(Activity activity, String title, String content, String btnName) {
        super(activity);
        mActivity = activity;
        mTitle = title;
        mContent = content;
        mBtnName = btnName;
        contentView(R.layout.dialog_same_layout);
    }

    /**
     * Like the other constructor, but also stores leftBtn as the cancel button text. The other
     * constructor leaves leftBtn null, so onShow uses the cancel string resource instead.
     */
    public SameDialog(Activity activity, String title, String content, String leftBtn, String btnName) {
        super(activity);
        mActivity = activity;
        mTitle = title;
        mContent = content;
        mBtnName = btnName;
        this.leftBtn = leftBtn;
        contentView(R.layout.dialog_same_layout);
    }

    /**
     * 显示时回调
     */
    @Override
    public void onShow() {
        super.onShow();
        TextView contentTv = getView(R.id.content_tv);
        TextView titleTv = getView(R.id.title_tv);
        TextView cancelTv = getView(R.id.cancel_tv);
        contentTv.setText(mContent);
        // A null leftBtn and an empty one both lead to the localized default cancel text.
        if (!TextUtils.isEmpty(leftBtn)) {
            cancelTv.setText(leftBtn);
        } else {
            cancelTv.setText(mActivity.getString(R.string.cancel));
        }
        titleTv.setText(mTitle);
        btnName = getView(R.id.btn_name);
        btnName.setText(mBtnName);
        getView(R.id.cancel_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it runs while the dialog is still on
                // screen.
                clickListener.onClickCancel();
                dismiss();
            }
        });
        getView(R.id.sure_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClickSure();
                dismiss();
            }
        });
    }

    /**
     * 设置点击回调
     */
    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

}
