/*
 * Lets the user pick a voice and a call template, then queues an audio generation task and moves
 * on to a waiting screen. onCreate builds the views and three fixed templates, then asks the
 * presenter for voices; its callback fills a horizontal row with at most twelve of them and
 * selects the first. The "more" button opens a second screen with the full list, and its result
 * either reselects a voice already in the row or inserts it at the front. A result that arrives
 * before the list has loaded is parked in pendingMoreVoice and applied once the row exists. Next
 * hands the chosen voice and template to VoiceGenerateTaskManager and closes this screen.
 */
package com.mivivel.voice.business.simcall.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.presenter.HomeSolneViaPresenter;
import com.mivivel.voice.business.simcall.adapter.CallContentTemplateAdapter;
import com.mivivel.voice.business.simcall.adapter.CallContentVoiceAdapter;
import com.mivivel.voice.business.simcall.bean.CallTemplateBean;
import com.mivivel.voice.business.simcall.bean.CallTemplateSegmentBean;
import com.mivivel.voice.business.simcall.util.VoiceGenerateTaskManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rxpermissions.RxPermissions;

/**
 * 添加通话模拟内容Activity
 */
public class ContentAddSimCallActivity extends BaseActivity {

    /**
     * Null until the voice list first loads. It is then set by taps, by the more-screen result and
     * by resets, and generateAudioAndNext refuses to continue while it is null.
     */
    private CelebrityAndCloneBean selectedVoice;
    /**
     * Defaults to the first template in initTemplateData, so it is already set before any tap.
     */
    private CallTemplateBean selectedTemplate;

    private RecyclerView rvVoice;
    private RecyclerView rvTemplate;

    private CallContentVoiceAdapter voiceAdapter;
    private CallContentTemplateAdapter templateAdapter;
    /**
     * Voices shown in the row: a copy of the first twelve (or fewer) entries of originalVoiceList,
     * which can grow past twelve through front inserts. Later changes edit this list in place and
     * then only notify the adapter.
     */
    private List<CelebrityAndCloneBean> voiceList;
    /**
     * Full list from the presenter; null or empty means it has not loaded yet, and the methods
     * below check for that before using it.
     */
    private List<CelebrityAndCloneBean> originalVoiceList;
    private List<CallTemplateBean> templateList;

    private HomeSolneViaPresenter solneViaPresenter;
    private MediaPlayer mediaPlayer;
    /**
     * Row position of the voice being previewed, or -1 when nothing is playing; the adapter is
     * refreshed whenever it changes.
     */
    private int currentPlayVoicePos = -1;
    /**
     * Voice returned from the more screen before voiceList and voiceAdapter exist;
     * initDisplayVoiceList consumes it.
     */
    private CelebrityAndCloneBean pendingMoreVoice;

    /**
     * Row cap: with 30 voices loaded 12 are shown, with 5 loaded all 5 are shown.
     */
    private static final int MAX_DISPLAY_VOICE = 12;

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity starts. Cancelled results, or results without data, are ignored.
     */
    private final ActivityResultLauncher<Intent> selectVoiceLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    CelebrityAndCloneBean selectedVoice = (CelebrityAndCloneBean) data.getSerializableExtra("result_voice");
                    if (selectedVoice != null) {
                        handleVoiceSelectedFromMore(selectedVoice);
                    }
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_call_content_add);

        solneViaPresenter = new HomeSolneViaPresenter(this, new RxPermissions(this));

        // initView must run first, because the voice callback uses rvVoice, and initTemplateData
        // inside it sets the default template.
        initView();
        initMediaPlayer();
        requestVoiceListFromNet();
    }

    private void initView() {
        View btnBack = findViewById(com.mivivel.voice.R.id.iv_back);
        btnBack.setOnClickListener(v -> finish());

        rvVoice = findViewById(com.mivivel.voice.R.id.rv_voice);
        rvVoice.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        View tvMoreVoice = findViewById(com.mivivel.voice.R.id.tv_more_voice);
        tvMoreVoice.setOnClickListener(v -> showVoiceMore());

        // Must run before the template adapter is built, since that adapter is constructed from
        // templateList.
        initTemplateData();

        rvTemplate = findViewById(com.mivivel.voice.R.id.rv_template);
        rvTemplate.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        templateAdapter = new CallContentTemplateAdapter(templateList);
        rvTemplate.setAdapter(templateAdapter);
        templateAdapter.setOnTemplateSelectedListener((position, template) -> {
            selectedTemplate = template;
            templateAdapter.setSelectedPos(position);
            rvTemplate.scrollToPosition(position);
        });

        View btnNext = findViewById(com.mivivel.voice.R.id.btn_next);
        btnNext.setOnClickListener(v -> generateAudioAndNext());
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // Clears the play position when a clip ends and redraws the row so its play indicator
        // resets.
        mediaPlayer.setOnCompletionListener(mp -> {
            currentPlayVoicePos = -1;
            voiceAdapter.notifyDataSetChanged();
        });
    }

    private void requestVoiceListFromNet() {
        solneViaPresenter.newSoundStyleWithNotClone(() -> {
            // Runs only after the presenter has finished loading, so the full list is read here
            // rather than in onCreate.
            originalVoiceList = solneViaPresenter.getAllCelebrityAndCloneList();
            initDisplayVoiceList();
        });
    }

    private void initDisplayVoiceList() {
        if (originalVoiceList == null || originalVoiceList.isEmpty()) {
            return;
        }

        int displayCount = Math.min(originalVoiceList.size(), MAX_DISPLAY_VOICE);
        // subList is only a view, so it is copied into a new ArrayList; front inserts then change
        // only the row and never originalVoiceList.
        voiceList = new ArrayList<>(originalVoiceList.subList(0, displayCount));

        // The adapter is created only here, so it stays null until the first load, which is why
        // handleVoiceSelectedFromMore checks for it.
        voiceAdapter = new CallContentVoiceAdapter(this);
        voiceAdapter.setItemClick(new CallContentVoiceAdapter.ItemClick() {
            @Override
            public void onItemClick(int position, CelebrityAndCloneBean item) {
                selectedVoice = item;
                voiceAdapter.setSelectedPos(position);
            }

            @Override
            public void onSelectItemChanged(int position, CelebrityAndCloneBean item) {
                selectedVoice = item;
                voiceAdapter.setSelectedPos(position);
            }

            @Override
            public void onPlayClick(CelebrityAndCloneBean item, BaseViewHolder holder) {
            }

            @Override
            public void onHeaderClick() {
            }

            @Override
            public void toShowLoading(boolean isLoading) {
            }
        });
        rvVoice.setAdapter(voiceAdapter);
        voiceAdapter.setNewData(voiceList);

        selectedVoice = voiceList.get(0);
        voiceAdapter.setSelectedPos(0);
        if (pendingMoreVoice != null) {
            CelebrityAndCloneBean pending = pendingMoreVoice;
            // The field is cleared before the call so that handleVoiceSelectedFromMore, now seeing
            // a ready row, does not park the same voice again.
            pendingMoreVoice = null;
            handleVoiceSelectedFromMore(pending);
        }
    }

    /**
     * Builds three fixed templates with ids 1 to 3 from string resources; each has three segments,
     * and the last segment of each is given -1.
     */
    private void initTemplateData() {
        templateList = new ArrayList<>();

        List<CallTemplateSegmentBean> segments1 = new ArrayList<>();
        segments1.add(new CallTemplateSegmentBean(getString(R.string.sim_call_template_segment_1_1), 3));
        segments1.add(new CallTemplateSegmentBean(getString(R.string.sim_call_template_segment_1_2), 2));
        segments1.add(new CallTemplateSegmentBean(getString(R.string.sim_call_template_segment_1_3), -1));
        templateList.add(new CallTemplateBean(1, getString(R.string.sim_call_template_title_1), segments1));

        List<CallTemplateSegmentBean> segments2 = new ArrayList<>();
        segments2.add(new CallTemplateSegmentBean(getString(R.string.sim_call_template_segment_2_1), 2));
        segments2.add(new CallTemplateSegmentBean(getString(R.string.sim_call_template_segment_2_2), 2));
        segments2.add(new CallTemplateSegmentBean(getString(R.string.sim_call_template_segment_2_3), -1));
        templateList.add(new CallTemplateBean(2, getString(R.string.sim_call_template_title_2), segments2));

        List<CallTemplateSegmentBean> segments3 = new ArrayList<>();
        segments3.add(new CallTemplateSegmentBean(getString(R.string.sim_call_template_segment_3_1), 3));
        segments3.add(new CallTemplateSegmentBean(getString(R.string.sim_call_template_segment_3_2), 2));
        segments3.add(new CallTemplateSegmentBean(getString(R.string.sim_call_template_segment_3_3), -1));
        templateList.add(new CallTemplateBean(3, getString(R.string.sim_call_template_title_3), segments3));

        selectedTemplate = templateList.get(0);
    }

    /**
     * Shows a toast instead of opening the more screen while voices are still loading. Otherwise
     * it sends the full list, the categories and the current voice id.
     */
    private void showVoiceMore() {
        if (originalVoiceList == null || originalVoiceList.isEmpty()) {
            Toast.makeText(this, R.string.sim_call_label_loading_voice, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, ContentVoiceMoreActivity.class);
        intent.putExtra("extra_voice_list", (Serializable) originalVoiceList);
        intent.putExtra("extra_category_list", (Serializable) solneViaPresenter.getCategoryList());
        intent.putExtra("extra_selected_id", selectedVoice.getId());
        selectVoiceLauncher.launch(intent);
        // Runs right after launching and before any result arrives: it trims earlier front inserts
        // so the row is back to the first twelve when the result is handled.
        resetDisplayVoiceList();
    }

    /**
     * Matches by id. A voice already in the row is selected and scrolled to. Any other voice is
     * inserted at index 0. For example, with a 12-item row, choosing the voice at index 15 of the
     * full list makes a 13-item row with the selection at 0.
     */
    private void handleVoiceSelectedFromMore(CelebrityAndCloneBean selectedVoice) {
        if (voiceList == null || voiceAdapter == null) {
            pendingMoreVoice = selectedVoice;
            return;
        }
        int selectedIndex = -1;
        for (int i = 0; i < voiceList.size(); i++) {
            if (voiceList.get(i).getId() == selectedVoice.getId()) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex != -1) {
            this.selectedVoice = selectedVoice;
            voiceAdapter.setSelectedPos(selectedIndex);
            rvVoice.scrollToPosition(selectedIndex);
            return;
        }

        voiceList.add(0, selectedVoice);
        this.selectedVoice = selectedVoice;
        voiceAdapter.notifyItemInserted(0);
        voiceAdapter.setSelectedPos(0);
        rvVoice.scrollToPosition(0);
    }

    /**
     * Rebuilds the row from the first twelve (or fewer) voices. The selection is kept if its id is
     * still present; otherwise it falls back to the first entry. For example, a voice previously
     * inserted from the more screen drops out and the selection moves to index 0.
     */
    private void resetDisplayVoiceList() {
        if (originalVoiceList == null || originalVoiceList.isEmpty()) {
            return;
        }

        int displayCount = Math.min(originalVoiceList.size(), MAX_DISPLAY_VOICE);
        voiceList.clear();
        voiceList.addAll(originalVoiceList.subList(0, displayCount));

        boolean isSelectedInList = false;
        for (int i = 0; i < voiceList.size(); i++) {
            if (voiceList.get(i).getId() == selectedVoice.getId()) {
                isSelectedInList = true;
                voiceAdapter.setSelectedPos(i);
                break;
            }
        }

        if (!isSelectedInList && !voiceList.isEmpty()) {
            selectedVoice = voiceList.get(0);
            voiceAdapter.setSelectedPos(0);
        }

        voiceAdapter.notifyDataSetChanged();
    }

    /**
     * Tapping the playing position pauses playback and sets the position to -1. A different
     * position resets the player and creates a new one from the voice's sound URL. Any exception
     * only logs the error and shows a toast.
     */
    private void playVoicePreview(int position, CelebrityAndCloneBean voiceItem) {
        try {
            if (currentPlayVoicePos == position) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    currentPlayVoicePos = -1;
                } else {
                    mediaPlayer.start();
                }
                voiceAdapter.notifyItemChanged(position);
            } else {
                mediaPlayer.reset();
                mediaPlayer = MediaPlayer.create(this, Uri.parse(voiceItem.getSoundUrl()));
                mediaPlayer.start();
                currentPlayVoicePos = position;
                voiceAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.sim_call_label_error_audio_play, Toast.LENGTH_SHORT).show();
        }
    }

    private void generateAudioAndNext() {
        // The toast for a missing voice also covers a missing template.
        if (selectedVoice == null || selectedTemplate == null) {
            Toast.makeText(this, R.string.sim_call_label_error_voice_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // The task receives copies of the voice's id, style, title and image URL together with the
        // template, not the voice object itself.
        VoiceGenerateTaskManager.getInstance().submitTask(
                selectedVoice.getId(),
                selectedVoice.getStyle(),
                selectedVoice.getTitle(),
                selectedVoice.getImgUrl(),
                selectedTemplate
        );

        Intent intent = new Intent(this, ContentWaitingSimCallActivity.class);
        startActivity(intent);
        // Finishing here means Back from the waiting screen does not return to this screen.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and nulls it, so the null check in onPause also covers calls made
        // after this point.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses any preview when leaving the screen, and clears the play position so no item
        // keeps showing a playing state.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentPlayVoicePos = -1;
            voiceAdapter.notifyDataSetChanged();
        }
    }
}
