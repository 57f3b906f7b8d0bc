/*
 * Shows a promotional image for ad-free membership, loaded with Glide from the config value when
 * one is set; tapping the image calls onTryIt on the listener and then dismisses.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.data.ConfigInfo;

public class MemberAreAdFreeDialog extends LoadingDialog{
    /**
     * Given to Glide as its context, which ties the image load to this activity's lifecycle.
     */
    private Activity mActivity;
    private ImageView members_are_free_rl;
    private onMemberAreAdFreeListener listener;

    public MemberAreAdFreeDialog(Activity context, onMemberAreAdFreeListener listener) {
        super(context);
        this.listener = listener;
        this.mActivity = context;
    }


    /**
     * This constructor sets no listener, so a tap on the image only dismisses.
     */
    public MemberAreAdFreeDialog(Activity context, int theme) {
        super(context, theme);
        this.mActivity = context;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_member_are_ad_free);
        members_are_free_rl = (ImageView) findViewById(R.id.members_are_free_rl);
        // With an empty config value no load runs and the image view keeps whatever the layout
        // gives it.
        if (!TextUtils.isEmpty(ConfigInfo.getInstance().getMembersPermaneAdFree())) {
            Glide.with(mActivity).load(ConfigInfo.getInstance().getMembersPermaneAdFree()).into(members_are_free_rl);
        }

        members_are_free_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTryIt();
                }
                dismiss();
            }
        });
    }

    public interface onMemberAreAdFreeListener{

        void onTryIt();

    }
}
