/*
 * Lets the user pick one voice from a list passed in by the caller, then returns it as the
 * activity result. onCreate reads the voice list, category list and preselected id from the Intent
 * and copies all voices into the displayed list before building the views, because initData needs
 * both adapters already attached. allOriginalList stays the source for every filter, while
 * celebrityAndCloneBeanList is what the three-column grid shows, and currentSelectedId carries the
 * choice across category switches. A preview downloads a voice's sound file on first use and plays
 * the cached copy after that, and stopAllAudio ends playback on cancel, confirm and destroy.
 */
package com.mivivel.voice.business.simcall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.guide.CloneAfterPayGuideActivity;
import com.mivivel.voice.business.solnevia.CloneActivity;
import com.mivivel.voice.business.solnevia.adapter.CategoryAdapter;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.payment.MemberPageRouter;
import com.mivivel.voice.business.simcall.adapter.CallContentVoiceAdapter;
import com.mivivel.voice.business.ixrilio.IxriLioDownloadTask;
import com.mivivel.voice.common.task.TaskCallback;
import task.TaskExecutor;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ContentVoiceMoreActivity extends BaseActivity implements View.OnClickListener {
    // 传入的数据不变的
    private List<CelebrityAndCloneBean> allOriginalList = new ArrayList<>();    // 所有的语音数据
    private List<CelebrityAndCloneBean> celebrityAndCloneBeanList = new ArrayList<>();    // 当前显示的语音数据
    private List<CategoryBean> categoryBeanList = new ArrayList<>();
    /**
     * -1 means nothing is preselected; every voice tap updates it so that a later category switch
     * can mark the same voice again.
     */
    private int currentSelectedId; // 当前选中的ID，初始值从 Intent 带过来
    // 语言分类 Tab
    private CategoryAdapter categoryAdapter;
    private RecyclerView categoryRv;
    // 当前选中
    private CategoryBean curCategoryBean;
    /**
     * The voice returned on confirm; only a tap or the initial preselection sets it, so a filter
     * that hides this voice does not clear it.
     */
    private CelebrityAndCloneBean curCelebrityAndCloneBean;
    // 声音列表
    private RecyclerView solneViaRv;
    private CallContentVoiceAdapter voiceAdapter;
    public final static String EXTRA_VOICE_LIST = "extra_voice_list";
    public final static String EXTRA_CURRENT_SELECTED_ID = "extra_selected_id"; // 默认选中ID
    public final static String EXTRA_CATEGORY_LIST = "extra_category_list";
    
    // 返回结果 Key
    public final static String RESULT_SELECTED_VOICE = "result_voice";
    // 播放器相关
    private AudioPlayer audioPlayer;
    /**
     * Row that most recently started playing, kept with its view holder so its play button can be
     * reset when a different row starts.
     */
    private CelebrityAndCloneBean detailItem;
    private BaseViewHolder detailHolder;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dub_voice);
        
        // 1. 初始化数据
        categoryBeanList = (List<CategoryBean>) getIntent().getSerializableExtra(EXTRA_CATEGORY_LIST);
        allOriginalList = (List<CelebrityAndCloneBean>) getIntent().getSerializableExtra(EXTRA_VOICE_LIST);
        celebrityAndCloneBeanList.clear();
        celebrityAndCloneBeanList.addAll(allOriginalList);
        currentSelectedId = getIntent().getIntExtra(EXTRA_CURRENT_SELECTED_ID, -1);
        
        // 2. 初始化视图
        initView();
        
        // 3. 初始化播放器
        audioPlayer = new AudioPlayer();
    }
    
    private void initView() {
        categoryRv = findViewById(R.id.category_rv);
        solneViaRv = findViewById(R.id.magic_voice_rv);
        
        findViewById(R.id.cancel_iv).setOnClickListener(this);
        findViewById(R.id.sure_iv).setOnClickListener(this);
        
        // The voice adapter must exist before initCategoryAdapter's listener and initData use it.
        initSolneViaAdapter();
        initCategoryAdapter();
        initData();
    }
    
    /**
     * The category strip is filled even when empty, but the grid is filled and a preselection
     * applied only when at least one category exists; the first category becomes current.
     */
    private void initData() {
        categoryAdapter.setNewData(categoryBeanList);
        if (categoryBeanList == null || categoryBeanList.isEmpty()) {
            return;
        }
        curCategoryBean = categoryBeanList.get(0);
        voiceAdapter.setNewData(celebrityAndCloneBeanList);
        if (currentSelectedId != -1) {
            // Any exception from marking the preselected id or reading that position is ignored,
            // leaving curCelebrityAndCloneBean unset so that confirm shows the choose-a-voice
            // toast.
            try {
                voiceAdapter.setSelectedById(currentSelectedId);
                int selectedPos = voiceAdapter.getSelectedPos();
                curCelebrityAndCloneBean = celebrityAndCloneBeanList.get(selectedPos);
                solneViaRv.scrollToPosition(selectedPos);// 滚动到选中位置
            } catch (Exception ignored) {
            }
        }
    }
    
    private void initCategoryAdapter() {
        categoryAdapter = new CategoryAdapter();
        categoryRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryRv.setAdapter(categoryAdapter);
        
        categoryAdapter.setItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CategoryBean bean, int i) {
                // 切换时停止播放
                if (voiceAdapter != null) {
                    // Playback stops and every row's playing flag is cleared before the list is
                    // replaced, so no row keeps a playing state for audio that has ended.
                    voiceAdapter.stopAudioAndResetStatus();
                    List<CelebrityAndCloneBean> data = voiceAdapter.getData();
                    for (CelebrityAndCloneBean celebrityAndCloneBean : data) {
                        celebrityAndCloneBean.setPlaying(false);
                    }
                }
                
                curCategoryBean = bean;
                // 更新选中UI
                for (int j = 0; j < categoryAdapter.getData().size(); j++) {
                    categoryAdapter.getData().get(j).setSelect(false);
                }
                categoryAdapter.getData().get(i).setSelect(true);
                categoryAdapter.notifyDataSetChanged();
                // 过滤数据
                celebrityAndCloneBeanList.clear();
                // The category whose id is 1 shows every voice; any other category shows only the
                // voices whose language code equals its codes string.
                if (curCategoryBean.getId() == 1) {
                    celebrityAndCloneBeanList.addAll(allOriginalList);
                } else {
                    celebrityAndCloneBeanList.addAll(getCelebrityAndCloneList(curCategoryBean.getLanguageCodes()));
                }
                voiceAdapter.setNewData(celebrityAndCloneBeanList);
                // 按当前选中ID恢复选中
                voiceAdapter.setSelectedById(currentSelectedId);
                // 列表滚动到选中项
                int selectedPos = voiceAdapter.getSelectedPos();
                // 确保索引在有效范围内
                if (selectedPos >= 0 && selectedPos < voiceAdapter.getItemCount()) {
                    solneViaRv.scrollToPosition(voiceAdapter.getSelectedPos());
                }
            }
        });
    }
    
    private void initSolneViaAdapter() {
        voiceAdapter = new CallContentVoiceAdapter(this);
        solneViaRv.setLayoutManager(new GridLayoutManager(this, 3));
        solneViaRv.setAdapter(voiceAdapter);
        
        voiceAdapter.setItemClick(new CallContentVoiceAdapter.ItemClick() {
            @Override
            public void toShowLoading(boolean show) {
            }
            
            @Override
            public void onItemClick(int position, CelebrityAndCloneBean bean) {
                // 1. 更新选中状态 UI
                curCelebrityAndCloneBean = bean;
                // Storing the id lets later category switches find this voice again.
                currentSelectedId = curCelebrityAndCloneBean.getId();
                voiceAdapter.setSelectedPos(position);
            }
            
            @Override
            public void onHeaderClick() {
                // Non-VIP users are sent to the membership page and go no further; VIP users see
                // the guide screen when the preference flag is set, otherwise the clone screen.
                if (!AccountManager.isVip()) {
                    MemberPageRouter.launchFromVipClick(ContentVoiceMoreActivity.this, "工具");
                    return;
                }
                
                if (PreferencesUtil.getCloneGuide()) {
                    CloneAfterPayGuideActivity.launch(ContentVoiceMoreActivity.this);
                } else {
                    CloneActivity.launchCloneActivity(ContentVoiceMoreActivity.this);
                }
            }
            
            @Override
            public void onPlayClick(CelebrityAndCloneBean bean, BaseViewHolder viewHolder) {
                playClick(bean, viewHolder);
            }
            
            @Override
            public void onSelectItemChanged(int position, CelebrityAndCloneBean bean) {
                // 1. 更新选中状态 UI
                curCelebrityAndCloneBean = bean;
                // Same bookkeeping as a tap, so confirm and category switches see this voice.
                currentSelectedId = curCelebrityAndCloneBean.getId();
                voiceAdapter.setSelectedPos(position);
            }
        });
    }
    
    /**
     * Toggles the preview for one voice and ignores voices without a sound URL. A voice that is
     * already playing is stopped. Otherwise the file at the path derived from the voice id plays
     * at once if it exists, or the URL is downloaded to that path and played on success. The
     * player is rebuilt here if stopAllAudio released it.
     */
    private void playClick(CelebrityAndCloneBean bean, BaseViewHolder viewHolder) {
        if (bean.getSoundUrl() != null) {
            if (audioPlayer == null) {
                audioPlayer = new AudioPlayer();
            }
            if (bean.isPlaying()) {
                audioPlayer.stop();
            } else {
                String filePath = AudioFileManager.getDownloadFilePath(bean.getId());
                // onStart marks this row as playing, resets the previous row if it is a different
                // voice, and then records this row as the latest; onCompleted clears this row's
                // flag.
                audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                    @Override
                    public void onStart() {
                        bean.setPlaying(true);
                        voiceAdapter.updatePlayButtonStatus(viewHolder, bean, "1111");
                        if (detailItem != null && detailHolder != null) {
                            if (bean.getId() != detailItem.getId()) {
                                detailItem.setPlaying(false);
                                voiceAdapter.updatePlayButtonStatus(detailHolder, detailItem,
                                        "222");
                            }
                        }
                        detailItem = bean;
                        detailHolder = viewHolder;
                    }
                    
                    @Override
                    public void onCompleted(boolean isSuccess) {
                        bean.setPlaying(false);
                        voiceAdapter.updatePlayButtonStatus(viewHolder, bean, "333");
                    }
                });
                if (FileUtils.fileExists(filePath)) {
                    Log.i("TAG", "current voice package is exist");
                    audioPlayer.play(filePath);
                } else {
                    IxriLioDownloadTask downloadTask = new IxriLioDownloadTask(bean.getSoundUrl(), filePath);
                    downloadTask.setCallback(new TaskCallback<String>() {
                        
                        @Override
                        public void onSuccess(String result) {
                            // The player is null once stopAllAudio has run on cancel, confirm or
                            // destroy, so a download that finishes afterwards starts no playback.
                            if (audioPlayer == null) {
                                return;
                            }
                            // When getMediaPlayerId() is not positive, the player is stopped, the
                            // last started row's flag is cleared and the whole grid is redrawn
                            // before the downloaded file plays.
                            if (audioPlayer.getMediaPlayerId() > 0) {
                            } else {
                                audioPlayer.stop();
                                detailItem.setPlaying(false);
                                voiceAdapter.notifyDataSetChanged();
                            }
                            audioPlayer.play(result);
                        }
                        
                        @Override
                        public void onFailed(Exception e) {
                            ToastUtil.show(getString(R.string.sim_call_label_error_audio_download));
                        }
                    });
                    // The download runs on the executor from TaskExecutor.getSingleThread().
                    // Failure only shows a toast, and the row's playing state is left as it was.
                    TaskExecutor.getSingleThread().execute(downloadTask);
                }
            }
        }
    }
    
    /**
     * Builds a new list from allOriginalList by exact, case-sensitive comparison of the whole code
     * string, where TextUtils.equals also matches two nulls. Returns an empty list when nothing
     * matches.
     */
    public List<CelebrityAndCloneBean> getCelebrityAndCloneList(String languageCodes) {
        List<CelebrityAndCloneBean> temp = new ArrayList<>();
        for (CelebrityAndCloneBean clone : allOriginalList) {
            if (TextUtils.equals(clone.getLanguageCode(), languageCodes)) {
                temp.add(clone);
            }
        }
        return temp;
    }
    
    @Override
    public void onClick(View v) {
        if (v == null) return;
        // Cancel stops audio and closes without setting a result.
        if (v.getId() == R.id.cancel_iv) {
            stopAllAudio();
            finish();
        } else if (v.getId() == R.id.sure_iv) {
            // 点击确认，返回选中结果
            if (curCelebrityAndCloneBean == null) {
                Toast.makeText(this, R.string.internet_call_select_voice_effect, Toast.LENGTH_SHORT).show();
                return;
            }
            // Audio stops before returning so nothing keeps playing once the screen closes.
            stopAllAudio();
            Intent intent = new Intent();
            // 传回选中的对象
            intent.putExtra(RESULT_SELECTED_VOICE, curCelebrityAndCloneBean);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAllAudio();
    }
    
    /**
     * Releasing and nulling the player makes playClick create a new one and makes pending download
     * callbacks skip playback.
     */
    private void stopAllAudio() {
        if (voiceAdapter != null) {
            voiceAdapter.releaseAudio();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }
    
}
