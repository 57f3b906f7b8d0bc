/*
 * Lists the device's ringtones, plays a short preview when one is tapped, and hands the chosen one
 * back to the caller as the activity result. onCreate reads the type extra, wires up the list,
 * then starts a background thread that fills ringtoneList from RingtoneManager. When loading ends,
 * the UI thread passes that list to the adapter and picks the starting row from the URI string in
 * the intent. Taps move selectedIndex and start a preview. The preview stops after a delay, on the
 * next tap, on pause or on destroy. Either back path writes the current selection as the result.
 */
package com.mivivel.voice.business.simcall.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.simcall.adapter.RingtoneAdapter;
import com.mivivel.voice.business.simcall.bean.RingtoneItem;

import java.util.ArrayList;
import java.util.List;

public class RingtonePickerSimCallActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RingtoneAdapter adapter;
    /**
     * Filled on the loader thread and read on the UI thread only after loading ends; the adapter
     * gets this same list object.
     */
    private final List<RingtoneItem> ringtoneList = new ArrayList<>();
    /**
     * Defaults to 0 and is only echoed back in the result; the list is always loaded as
     * TYPE_RINGTONE whatever this holds.
     */
    private int ringtoneType;
    /**
     * volatile because the loader thread polls it while onDestroy sets it on the main thread.
     */
    private volatile boolean isActivityDestroyed = false;
    /**
     * -1 means no row is chosen, and then returnResult sets no result.
     */
    private int selectedIndex = -1;
    private Ringtone currentRingtone;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posted on the main-looper handler as the delayed auto-stop for a preview.
     */
    private final Runnable stopRunnable = () -> stopRingtone();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_call_ringtone_picker);
        ringtoneType = getIntent().getIntExtra("extra_ringtone_type", 0);
        initView();
        loadRingtoneList();
    }

    /**
     * The first item whose URI string equals the extra wins; with no extra or no match it falls
     * back to row 0, e.g. three items and an unmatched URI select index 0; an empty list leaves
     * -1.
     */
    private void initSelectedPosition() {
        String initUriStr = getIntent().getStringExtra("extra_init_ringtone_uri");
        if (initUriStr != null && !initUriStr.isEmpty()) {
            for (int i = 0; i < ringtoneList.size(); i++) {
                if (ringtoneList.get(i).getUri().toString().equals(initUriStr)) {
                    selectedIndex = i;
                    adapter.setSelectedIndex(i);
                    break;
                }
            }
            if (selectedIndex == -1 && !ringtoneList.isEmpty()) {
                selectedIndex = 0;
                adapter.setSelectedIndex(0);
            }
        } else if (!ringtoneList.isEmpty()) {
            selectedIndex = 0;
            adapter.setSelectedIndex(0);
        }
    }

    private void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RingtoneAdapter();
        recyclerView.setAdapter(adapter);
        // The selection is updated before playback, so a preview that fails to play still counts
        // as the chosen ringtone.
        adapter.setOnItemClickListener((position, item) -> {
            selectedIndex = position;
            adapter.setSelectedIndex(position);
            playRingtone(item.getUri());
        });
        // The result must be set before finish() so that it reaches the caller.
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            returnResult();
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        returnResult();
        super.onBackPressed();
    }

    /**
     * Out-of-range or -1 leaves any earlier result untouched, which by default is RESULT_CANCELED.
     */
    private void returnResult() {
        if (selectedIndex >= 0 && selectedIndex < ringtoneList.size()) {
            RingtoneItem item = ringtoneList.get(selectedIndex);
            Intent data = new Intent();
            data.putExtra("extra_ringtone_type", ringtoneType);
            data.putExtra("extra_ringtone_name", item.getName());
            data.putExtra("extra_ringtone_uri", item.getUri());
            setResult(RESULT_OK, data);
        }
    }

    private void loadRingtoneList() {
        // The query needs only a context, so the application context is taken for the worker
        // thread.
        Context appContext = getApplicationContext();
        new Thread(() -> {
            Cursor cursor = null;
            try {
                RingtoneManager manager = new RingtoneManager(appContext);
                manager.setType(RingtoneManager.TYPE_RINGTONE);
                cursor = manager.getCursor();
                // No cursor or no rows: nothing is handed to the UI
                if (cursor == null || cursor.isClosed()) {
                    return;
                }
                int titleIndex = cursor.getColumnIndex("title");
                if (!cursor.moveToFirst()) {
                    return;
                }
                do {
                    // Checked on every row so that the scan stops early once the screen is
                    // destroyed.
                    if (isActivityDestroyed || cursor.isClosed()) {
                        break;
                    }
                    String title = cursor.getString(titleIndex);
                    // The URI is built from the cursor's current row position.
                    Uri uri = manager.getRingtoneUri(cursor.getPosition());
                    ringtoneList.add(new RingtoneItem(title, uri));
                } while (cursor.moveToNext());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Checked again inside the posted task because the activity can finish between posting
            // and running.
            if (!isActivityDestroyed && !isFinishing() && !isDestroyed()) {
                runOnUiThread(() -> {
                    if (!isActivityDestroyed && !isFinishing() && !isDestroyed()) {
                        adapter.setList(ringtoneList);
                        initSelectedPosition();
                    }
                });
            }
        }).start();
    }

    private void playRingtone(Uri uri) {
        // Stopping first ensures only one preview sounds at a time.
        stopRingtone();
        try {
            currentRingtone = RingtoneManager.getRingtone(this, uri);
            currentRingtone.play();
            // The preview stops on its own after five seconds
            handler.removeCallbacks(stopRunnable);
            handler.postDelayed(stopRunnable, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRingtone() {
        // The pending auto-stop is removed even when nothing is playing.
        if (currentRingtone != null && currentRingtone.isPlaying()) {
            currentRingtone.stop();
            currentRingtone = null;
        }
        handler.removeCallbacks(stopRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRingtone();
    }

    @Override
    public void onDestroy() {
        // Set before teardown so the loader thread stops adding rows and posting to the UI.
        isActivityDestroyed = true;
        super.onDestroy();
        stopRingtone();
    }
}
