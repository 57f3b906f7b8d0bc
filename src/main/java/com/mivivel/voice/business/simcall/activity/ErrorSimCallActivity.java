/*
 * Shows a call-failure screen with the activity_failure_backward layout, in which the title bar's
 * left button and the backward text view both just finish the activity. It holds no state and
 * returns no result, so closing it reveals whatever screen started it through launchActivity.
 */
package com.mivivel.voice.business.simcall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;

public class ErrorSimCallActivity extends BaseActivity {

    private TitleBar action_bar_ex;
    private TextView backwardTv;

    private void initClick() {
        this.action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                ErrorSimCallActivity.this.finish();
            }
        });

        this.backwardTv.setOnClickListener( v -> finish());

    }

    private void initView() {
        this.action_bar_ex = (TitleBar)this.findViewById(R.id.action_bar_ex);
        this.backwardTv = (TextView)this.findViewById(R.id.backward_tv);
    }

    public static void launchActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ErrorSimCallActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_failure_backward);
        // initView has to run before initClick, because initClick puts listeners on the two views
        // that initView looks up.
        this.initView();
        this.initClick();
    }
}
