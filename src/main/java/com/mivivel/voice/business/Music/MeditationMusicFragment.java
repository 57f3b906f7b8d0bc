/*
 * Shows the same meditation music list as MeditationMusicActivity inside a fragment and opens the
 * details page for a tapped track. onCreate sets the layout through the base fragment, finds the
 * RecyclerView, builds the adapter and then posts the list request. The request's callback parses
 * the musicList field into MeditationMusicBean items and hands them to the adapter.
 */
package com.mivivel.voice.business.Music;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.Music.adapter.MeditationMusicAdapter;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.MeditationMusicBean;
import com.mivivel.voice.utils.TalkingDataUtils;

import java.util.ArrayList;

public class MeditationMusicFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView meditationMusicRl;

    private MeditationMusicAdapter meditationMusicAdapter;


    private void getMusicVoiceDate() {

        // Posts an empty body. onError is empty, so a failed request leaves the list as it was.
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
                    // getData() is parsed as a JSON object, and its musicList field, read as JSON
                    // text, is parsed again into a list of MeditationMusicBean.
                    ArrayList<MeditationMusicBean> meditationMusicList = (ArrayList<MeditationMusicBean>) JSON.parseArray(
                            JSON.parseObject(item.getData()).getString("musicList"), MeditationMusicBean.class);

                    if (meditationMusicList != null) {
                        meditationMusicAdapter.setNewData(meditationMusicList);
                    }

                } catch (Exception exception) {
                    // Parse or cast failures are logged with their message only, and the adapter
                    // keeps its current items.
                    Log.e("测试GooglePay", "error: " + exception.getMessage());
                }
            }
        }));
    }

    private void initMeditationMusicAdapter() {

        meditationMusicAdapter = new MeditationMusicAdapter(getContext());

        meditationMusicAdapter.setListener(new MeditationMusicAdapter.ItemClickListener() {
            @Override
            public void onItemClick(MeditationMusicBean meditationMusicBean, int position) {
                // The host activity starts the details page, which receives the tapped bean itself
                // as a serializable extra.
                MeditationMusicDetailsActivity.launchMeditationMusicDetailsActivity(getActivity(), meditationMusicBean);

                TalkingDataUtils.trackAllUsersEvent("106001", "点击任意音乐", "用户点击任意一首冥想音乐");
            }
        });

        meditationMusicRl.setAdapter(meditationMusicAdapter);

        meditationMusicRl.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }


    private void initView() {

        meditationMusicRl = findViewById(R.id.meditation_music_rl);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_meditation_music);
        initView();
        // The adapter is built before the request is posted, because onSuccess calls setNewData on
        // it. initView must run first so that the RecyclerView exists.
        initMeditationMusicAdapter();

        getMusicVoiceDate();
    }
}
