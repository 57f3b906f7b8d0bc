/*
 * Shows the meditation music list as a full-screen page and opens the details page for a tapped
 * track. onCreate sets up the immersive status bar and the layout. initView then wires the views,
 * builds the adapter and posts the list request. The response callback parses the track list and
 * hands it to the adapter. The back icon simply finishes the page.
 */
package com.mivivel.voice.business.Music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.Music.adapter.MeditationMusicAdapter;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.MeditationMusicBean;
import com.mivivel.voice.utils.TalkingDataUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

public class MeditationMusicActivity extends BaseActivity {

    private RecyclerView meditationMusicRl;
    private ImageView ic_back_iv;

    private MeditationMusicAdapter meditationMusicAdapter;


    private void getMusicVoiceDate() {

        // Posts an empty body. onError does nothing, so on failure the list just stays as it was.
        OkHttpHelp.postOkUserHttpForJson(NetWork.VOICE_MUSIC, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int result, String msg) {

            }

            @Override
            public void onSuccess(BaseItem item) {

                try {
                    if (item == null || TextUtils.isEmpty(item.getData())) {
                        return;
                    }
                    // item.getData() is parsed as a JSON object string, and its musicList field is
                    // read back as JSON text and parsed again into MeditationMusicBean items. Any
                    // parse or cast failure lands in the empty catch and leaves the adapter
                    // unchanged.
                    ArrayList<MeditationMusicBean> meditationMusicList = (ArrayList<MeditationMusicBean>) JSON.parseArray(
                            JSON.parseObject(item.getData()).getString("musicList"), MeditationMusicBean.class);

                    if (meditationMusicList != null) {
                        meditationMusicAdapter.setNewData(meditationMusicList);
                    }

                } catch (Exception exception) {

                }
            }
        }));
    }

    private void initMeditationMusicAdapter() {

        meditationMusicAdapter = new MeditationMusicAdapter(this);

        meditationMusicAdapter.setListener(new MeditationMusicAdapter.ItemClickListener() {
            @Override
            public void onItemClick(MeditationMusicBean meditationMusicBean, int position) {
                // Passes the tapped bean itself to the details page, which reads it back as a
                // serializable extra.
                MeditationMusicDetailsActivity.launchMeditationMusicDetailsActivity(MeditationMusicActivity.this, meditationMusicBean);

                TalkingDataUtils.trackAllUsersEvent("106001", "点击任意音乐", "用户点击任意一首冥想音乐");
            }
        });

        meditationMusicRl.setAdapter(meditationMusicAdapter);

        meditationMusicRl.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }


    private void initView() {

        ic_back_iv = findViewById(R.id.ic_back_iv);

        meditationMusicRl = findViewById(R.id.meditation_music_rl);

        // The adapter must exist before the request is sent, since onSuccess calls setNewData on
        // it.
        initMeditationMusicAdapter();

        getMusicVoiceDate();

        ic_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Takes an Activity, so startActivity needs no new-task flag.
     */
    public static void launchMeditationMusicActivity(Activity context) {
        Intent intent = new Intent(context, MeditationMusicActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this)
                .init();
        setContentView(R.layout.activity_meditation_music);
        initView();
    }
}
