/*
 * Lets the user pick a voice for a video and then submits a voice-change task. onCreate reads the
 * video and audio paths from the intent, builds a horizontal category row and a three-column voice
 * grid, and starts the video preview. It then asks the presenter to load voices, and the callback
 * fills both lists. A category click filters the full voice list; a voice click records the
 * selection and swaps the bottom placeholder for the generate button. Generate hands the paths and
 * the chosen voice to the task manager, opens the generating screen and closes this one.
 */
package com.mivivel.voice.business.videochange.activity;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.solnevia.adapter.CategoryAdapter;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.presenter.HomeSolneViaPresenter;
import com.mivivel.voice.business.simcall.adapter.CallContentVoiceAdapter;
import com.mivivel.voice.business.videochange.VideoChangeAnalytics;
import com.mivivel.voice.business.videochange.manager.VideoChangeTaskManager;
import com.mivivel.voice.business.videochange.utils.VideoToastUtil;
import com.mivivel.voice.business.videochange.widget.BottomSpaceDecoration;
import com.mivivel.voice.business.videochange.widget.CustomMedia3VideoPlayer;
import util.ResourceUtils;

import app.glide.GlideRequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rxpermissions.RxPermissions;

public class VideoSelectVoiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys: callers put the video file path and the audio file path under these two
     * names.
     */
    public static final String EXTRA_VIDEO_PATH = "videoPath";
    public static final String EXTRA_AUDIO_PATH = "audioPath";

    private RecyclerView categoryRv;
    private RecyclerView solneViaRv;
    private CustomMedia3VideoPlayer cvpPreview;

    private GridLayoutManager magicLayoutManager;
    private CallContentVoiceAdapter voiceAdapter;
    private CategoryAdapter categoryAdapter;

    /**
     * Category the user last clicked; set to the first category once loading finishes.
     */
    private CategoryBean curCategoryBean;
    /**
     * Voice the user picked; null until a pick is made, and generate refuses to run while it is
     * null.
     */
    private CelebrityAndCloneBean curCelebrityAndCloneBean;
    private String videoPath;
    private String audioPath;

    private List<CategoryBean> categoryBeanList = new ArrayList<>();

    private HomeSolneViaPresenter solneViaPresenter;
    /**
     * Full voice list from the presenter, the source that every category filter reads from.
     */
    private List<CelebrityAndCloneBean> allOriginalList = new ArrayList<>();
    /**
     * List the grid currently shows; it is cleared and refilled in place on each load and on each
     * category switch.
     */
    private List<CelebrityAndCloneBean> celebrityAndCloneBeanList = new ArrayList<>();
    /**
     * Id of the selected voice, or -1 for none. The selection is kept by id, not position, so it
     * can be found again after filtering reorders the grid.
     */
    private int currentSelectedId;

    private View btnGenerate;
    private View btnEmpty;
    private TextView btnSelectedName;
    private ImageView btnSelectedAvatar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select_voice);
        
        // 初始化Presenter
        solneViaPresenter = new HomeSolneViaPresenter(this, new RxPermissions(this));
        
        // Order matters: parseIntent must run before setupPreview, which needs videoPath. initView
        // must run before loadVoiceList, whose callback uses both adapters.
        parseIntent();
        initView();
        setupPreview();
        loadVoiceList();
    }

    private void parseIntent() {
        if (getIntent() != null) {
            videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
            audioPath = getIntent().getStringExtra(EXTRA_AUDIO_PATH);
        }
    }

    private void initView() {
        categoryRv = findViewById(R.id.category_rv);
        initCategoryAdapter();

        solneViaRv = findViewById(R.id.magic_voice_rv);
        solneViaRv.addItemDecoration(new BottomSpaceDecoration(
                ResourceUtils.dp2px(110.0f)));
        initSolneViaAdapter();

        cvpPreview = findViewById(R.id.cvp_preview);

        btnGenerate = findViewById(R.id.btn_generate);
        btnEmpty = findViewById(R.id.btn_voice_unselected);
        btnSelectedName = findViewById(R.id.select_item_name_tv);
        btnSelectedAvatar = findViewById(R.id.select_item_icon);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        btnGenerate.setOnClickListener(this);
        btnEmpty.setOnClickListener(this);
    }

    private void initCategoryAdapter() {
        categoryAdapter = new CategoryAdapter();
        categoryRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        categoryRv.setAdapter(categoryAdapter);

        categoryAdapter.setItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CategoryBean bean, int i) {
                // 切换分类时停止播放
                if (voiceAdapter != null) {
                    // Stops any voice sample that is playing and clears each item's playing flag,
                    // so no item keeps a playing state once the list is replaced.
                    voiceAdapter.stopAudioAndResetStatus();
                    for (CelebrityAndCloneBean celeBean : voiceAdapter.getData()) {
                        celeBean.setPlaying(false);
                    }
                }

                curCategoryBean = bean;
                // Clears every category's flag and then marks only the clicked index i, so exactly
                // one category is highlighted.
                for (int j = 0; j < categoryAdapter.getData().size(); j++) {
                    categoryAdapter.getData().get(j).setSelect(false);
                }
                categoryAdapter.getData().get(i).setSelect(true);
                categoryAdapter.notifyDataSetChanged();

                // 切换分类
                celebrityAndCloneBeanList.clear();
                // Category id 1 shows the whole unfiltered list. Any other category keeps only
                // voices whose language code exactly equals the category's code string; for
                // example, code "en" keeps voices coded "en".
                if (curCategoryBean.getId() == 1) {
                    celebrityAndCloneBeanList.addAll(allOriginalList);
                } else {
                    celebrityAndCloneBeanList.addAll(getCelebrityAndCloneList(curCategoryBean.getLanguageCodes()));
                }
                voiceAdapter.setNewData(celebrityAndCloneBeanList);
                // Positions change after filtering, so the current selection is applied again by
                // id.
                voiceAdapter.setSelectedById(currentSelectedId);
            }
        });
    }

    private void initSolneViaAdapter() {
        voiceAdapter = new CallContentVoiceAdapter(this);
        magicLayoutManager = new GridLayoutManager(this, 3);
        solneViaRv.setLayoutManager(magicLayoutManager);
        solneViaRv.setAdapter(voiceAdapter);

        voiceAdapter.setItemClick(new CallContentVoiceAdapter.ItemClick() {

            @Override
            public void onSelectItemChanged(int currentSelectedPosition, CelebrityAndCloneBean curSelectedItem) {
                // 更新选中的声音
                curCelebrityAndCloneBean = curSelectedItem;
                // Stores the id so the selection survives later category switches.
                currentSelectedId = curCelebrityAndCloneBean.getId();

                voiceAdapter.setSelectedPos(currentSelectedPosition);

                updateSelectedStatus();
            }

            @Override
            public void onPlayClick(CelebrityAndCloneBean celebrityAndCloneBean, BaseViewHolder helper) {
            }

            @Override
            public void toShowLoading(boolean isLoading) {

            }

            @Override
            public void onHeaderClick() {
            }

            @Override
            public void onItemClick(int currentSelectedPosition, CelebrityAndCloneBean curSelectedItem) {
                // A plain item click takes the same path as a selection change.
                onSelectItemChanged(currentSelectedPosition, curSelectedItem);
            }
        });
    }

    private void setupPreview() {
        // With no video path the preview player is never set up.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        File videoFile = new File(videoPath);
        // Passes the path of the file URI, which is the file's absolute path, to the player.
        cvpPreview.setUp(Uri.fromFile(videoFile).getPath(), false, "");
    }

    private void loadVoiceList() {
        // The callback runs after the presenter has loaded its data, and then reads the category
        // and voice lists from it.
        solneViaPresenter.newSoundStyleWithNotClone(() -> {
            categoryBeanList = solneViaPresenter.getCategoryList();
            allOriginalList = solneViaPresenter.getAllCelebrityAndCloneList();
            
            celebrityAndCloneBeanList.clear();
            celebrityAndCloneBeanList.addAll(allOriginalList);
            
            // Resets to no selection, so after each load the user must pick a voice again.
            currentSelectedId = -1;
            initData();
        });
    }

    private void initData() {
        categoryAdapter.setNewData(categoryBeanList);

        // With a null or empty category list, the voice grid is not filled.
        if (categoryBeanList != null && !categoryBeanList.isEmpty()) {
            curCategoryBean = categoryBeanList.get(0);
            voiceAdapter.setNewData(celebrityAndCloneBeanList);
            if (currentSelectedId != -1) {
                try {
                    voiceAdapter.setSelectedById(currentSelectedId);
                    // Uses the adapter's position to index the shown list. Any exception, such as
                    // an out-of-range index, is swallowed and leaves curCelebrityAndCloneBean
                    // unchanged.
                    int curSelectedPosition = voiceAdapter.getSelectedPos();
                    curCelebrityAndCloneBean = celebrityAndCloneBeanList.get(curSelectedPosition);
                } catch (Exception ignore) {

                }
            }
        }
    }

    /**
     * Builds a new list of the voices from allOriginalList whose language code matches code;
     * TextUtils.equals treats two nulls as equal. Returns an empty list when nothing matches.
     */
    public List<CelebrityAndCloneBean> getCelebrityAndCloneList(String code) {
        List<CelebrityAndCloneBean> list = new ArrayList<>();
        for (CelebrityAndCloneBean bean : allOriginalList) {
            if (TextUtils.equals(bean.getLanguageCode(), code)) {
                list.add(bean);
            }
        }
        return list;
    }

    private void updateSelectedStatus() {
        // With no selection only the placeholder button shows, and tapping it just shows a toast.
        if (currentSelectedId == -1) {
            btnGenerate.setVisibility(View.GONE);
            btnEmpty.setVisibility(View.VISIBLE);
            return;
        }

        btnEmpty.setVisibility(View.GONE);
        btnGenerate.setVisibility(View.VISIBLE);

        // 更新按钮显示
        btnSelectedName.setText(curCelebrityAndCloneBean.getTitle());
        Glide.with(this)
                .load(curCelebrityAndCloneBean.getImgUrl())
                .apply(GlideRequestOptions.bitmapTransform(new RoundedCorners(100)))
                .into(btnSelectedAvatar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_generate) {
            onGenerateClick();
        } else if (id == R.id.btn_voice_unselected) {
            VideoToastUtil.show(getString(R.string.vc_voice_unselected_tip));
        }
    }

    private void onGenerateClick() {
        // Guard for a missing voice: disables the generate button and shows the unselected tip.
        if (curCelebrityAndCloneBean == null) {
            btnGenerate.setEnabled(false);
            VideoToastUtil.show(getString(R.string.vc_voice_unselected_tip));
            return;
        }

        // 提交视频变声任务
        VideoChangeTaskManager.getInstance().submitVideoChangeTask(audioPath, videoPath, curCelebrityAndCloneBean);

        // 变声按钮点击埋点
        VideoChangeAnalytics.generateClick();

        // 跳转到生成状态页
        startActivity(new Intent(this, VideoGeneratingActivity.class));
        // Closes this screen, so going back from the generating screen does not return here.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cvpPreview != null) {
            // Pauses the video preview and stops any voice sample while the screen is in the
            // background.
            cvpPreview.onVideoPause();
        }

        if (voiceAdapter != null) {
            voiceAdapter.stopPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (cvpPreview != null) {
            // Only the video resumes; a voice sample stopped in onPause stays stopped.
            cvpPreview.onVideoResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cvpPreview != null) {
            // Frees the preview player and the adapter's audio player once the screen is gone.
            cvpPreview.release();
        }

        if (voiceAdapter != null) {
            voiceAdapter.releasePlayer();
        }
    }
}
