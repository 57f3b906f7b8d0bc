/*
 * Tutorial menu screen that lists two fixed titles and opens the matching tutorial screen when one
 * is tapped. On each resume it records itself as the application's current activity.
 */
package com.mivivel.voice.business.usingtutorial;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;


public class UsingTutorialActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private UsingTutorialAdapter adapter;
    private ListView lvUsingTutorial;

    private TitleBar action_bar_ex;

    /**
     * Looks up the title bar in the inflated layout, so onCreate calls it after setContentView.
     * The bar's left button finishes the screen.
     */
    private void initBarClick() {
        action_bar_ex = findViewById(R.id.action_bar_ex);
        action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_using_tutorial);

        initBarClick();

        lvUsingTutorial = (ListView) findViewById(R.id.lv_using_tutorial);

        adapter = new UsingTutorialAdapter(R.layout.item_using_tutorial);
        adapter.add(new UsingTutorialItem(R.string.item_using_tutorial_title_01));
        adapter.add(new UsingTutorialItem(R.string.item_using_tutorial_title_02));

        lvUsingTutorial.setAdapter(adapter);
        lvUsingTutorial.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order in which the items were added: 0 opens the no-voice tutorial
        // and 1 opens the chat tutorial. Any other position does nothing.
        if (0 == position) {
            NoVoiceTutorialActivity.launchNoVoiceTutorialActivity(this);
        } else if (1 == position) {
            ChatTutorialActivity.launchChatTutorialActivity(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning from a tutorial screen sets the current activity
        // back to this one.
        MainApplication.getInstance().setCurrentActivity(this);
    }
}
