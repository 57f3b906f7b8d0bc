/*
 * Permission explanation dialog that shows caller-supplied text with yes and no buttons. Both
 * buttons go to one onClick, which reports the choice to the listener and then dismisses. When no
 * listener is set, the early return leaves the dialog open.
 */
package com.mivivel.voice.business.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;

import per.goweii.anylayer.DialogLayer;

/**
 * Description: 权限说明弹框
 */
public class PermissonSameDialog extends DialogLayer implements View.OnClickListener {
    private Activity mActivity;

    public interface ClickListener {
        void onClickYes();
        void onClickNo();
    }
    private ClickListener clickListener;
    /**
     * Put into the content view as-is on each onShow.
     */
    public String mContent;

    public PermissonSameDialog(Activity activity, String content) {
        super(activity);
        mContent = content;
        mActivity = activity;
        contentView(R.layout.dialog_permission_same);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Returning here also skips dismiss, so without a listener neither button closes the
        // dialog.
        if (clickListener == null) {
            return;
        }

        if (id == R.id.yes) {
            clickListener.onClickYes();
        } else if (id == R.id.no) {
            clickListener.onClickNo();
        }
        // Reached for any click once a listener is set.
        dismiss();
    }

    @Override
    public void onShow() {
        super.onShow();

        TextView content = getView(R.id.tv_content);
        content.setText(mContent);

        View yes = getView(R.id.yes);
        yes.setOnClickListener(this);
        View no = getView(R.id.no);
        no.setOnClickListener(this);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
