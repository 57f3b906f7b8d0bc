/*
 * Screen that shows MessageSquareFragment in its content container and closes when the back icon
 * is tapped. Other code opens it through the static startActivity helper.
 */
package com.mivivel.voice.business.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.utils.ClickUtils;

public class MessageSquareActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_square);
        initView();
        initClick();
    }


    private void initView() {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add removes whatever already fills the container, so running
        // onCreate again does not stack fragments.
        beginTransaction.replace(R.id.content, MessageSquareFragment.getMineInstance());
        beginTransaction.commit();
    }

    private void initClick() {
        findViewById(R.id.ai_back_icon).setOnClickListener(view -> MessageSquareActivity.this.finish());
    }

    /**
     * Does nothing on a fast repeated tap or when the context is not an Activity, so a
     * non-Activity context never opens this screen.
     */
    public static void startActivity(Context context) {
        if (ClickUtils.isFastDoubleClick()) return;
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            Intent intent = new Intent(activity, MessageSquareActivity.class);
            activity.startActivity(intent);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
