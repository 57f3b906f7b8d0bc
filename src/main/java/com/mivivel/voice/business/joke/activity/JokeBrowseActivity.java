/*
 * Hosts JokeBrowseFragment in a container and records a browse-page analytics event on each
 * creation. The static startActivity helper opens it from any Context.
 */
package com.mivivel.voice.business.joke.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.joke.JokeAnalytics;
import com.mivivel.voice.business.joke.fragment.JokeBrowseFragment;

public class JokeBrowseActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, JokeBrowseActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateStatusBarWithLightMode();
        setContentView(R.layout.activity_joke_browse);
        JokeAnalytics.enterBrowsePage();

        // 只插入一次 Fragment
        if (getSupportFragmentManager().findFragmentById(R.id.fl_joke_container) == null) {
            JokeBrowseFragment jokeBrowseFragment = new JokeBrowseFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_joke_container, jokeBrowseFragment)
                    .commit();
        }
    }
}
