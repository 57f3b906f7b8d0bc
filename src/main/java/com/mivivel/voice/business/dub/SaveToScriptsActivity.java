/*
 * Offers three choices. Confirm posts SaveToScriptsEvent(1), leave posts SaveToScriptsEvent(2),
 * and cancel posts nothing. Each choice then finishes the activity, and subscribers learn which
 * one was tapped only from that code.
 */
package com.mivivel.voice.business.dub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivivel.voice.R;

import com.mivivel.voice.business.dub.event.SaveToScriptsEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * 保存至稿子
 */
public class SaveToScriptsActivity extends AppCompatActivity implements View.OnClickListener {

    public static void launchActivity(Activity activity) {
        Intent intent = new Intent(activity, SaveToScriptsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_to_scripts);

        TextView sure = findViewById(R.id.btnSure);
        TextView leave = findViewById(R.id.leave_tv);
        TextView cancel = findViewById(R.id.cancel_tv);

        sure.setOnClickListener(this);
        leave.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        int id = v.getId();
        if (id == R.id.btnSure) {
            // Subscribers tell confirm from leave only by this value: 1 for confirm, 2 for leave.
            SaveToScriptsEvent sureEvent = new SaveToScriptsEvent(1);
            EventBus.getDefault().post(sureEvent);
            finish();
        } else if (id == R.id.leave_tv) {
            SaveToScriptsEvent leaveEvent = new SaveToScriptsEvent(2);
            EventBus.getDefault().post(leaveEvent);
            finish();
        } else if (id == R.id.cancel_tv) {
            // Cancel closes without posting, so subscribers receive no event at all.
            finish();
        }
    }
}
