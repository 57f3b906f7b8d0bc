/*
 * Starts a screen that places the fragment from MineFragment.getMineInstance() in R.id.content and
 * closes on the back icon; it is opened through the static startActivity.
 */
package com.mivivel.voice.business.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.utils.ClickUtils;

/**
 * The "my voice" screen every main tab opens: hosts MineFragment in R.id.content with a back
 * button that finishes.
 */
public class HomeMineActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_mine);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        // replace, not add, so when the activity is recreated the fragment restored into
        // R.id.content is swapped out instead of a second one stacking over it.
        beginTransaction.replace(R.id.content, MineFragment.getMineInstance());
        beginTransaction.commit();
        findViewById(R.id.ai_back_icon).setOnClickListener(view -> HomeMineActivity.this.finish());
    }

    public static void startActivity(Context context) {
        if (ClickUtils.isFastDoubleClick()) return;
        // Any other context, such as the application, opens nothing; the intent carries no
        // FLAG_ACTIVITY_NEW_TASK, which a non-Activity context would need.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivity(new Intent(activity, HomeMineActivity.class));
        }
    }
}
