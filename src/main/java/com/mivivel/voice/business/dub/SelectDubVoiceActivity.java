/*
 * A voice picker where a horizontal category list filters a three-column grid of voices supplied
 * by the presenter. Tapping a grid item marks it and stores it in curCelebrityAndCloneBean. That
 * field outlives category switches and reloads, so the matching id is re-marked in each new list.
 * The confirm button posts the stored voice and closes the screen. A clone update event reruns the
 * initial load, and both the cancel and confirm paths stop audio before finishing.
 */
package com.mivivel.voice.business.dub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.guide.CloneAfterPayGuideActivity;
import com.mivivel.voice.business.solnevia.CloneActivity;
import com.mivivel.voice.business.solnevia.adapter.CategoryAdapter;
import com.mivivel.voice.business.solnevia.adapter.SolneViaAdapter;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;
import com.mivivel.voice.business.solnevia.event.CloneUpdateEvent;
import voice.pack.DownloadTask;
import com.mivivel.voice.business.dub.event.SelectDubVoiceEvent;
import task.TaskExecutor;
import app.solnevia.CelebrityListPresenter;
import rxpermissions.RxPermissions;
import rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for picking a voice for dubbing. The choice is delivered through EventBus as a
 * SelectDubVoiceEvent, not as an activity result.
 */
public class SelectDubVoiceActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView categoryRv;
    private RecyclerView solneViaRv;
    private CategoryAdapter categoryAdapter;
    private SolneViaAdapter solneViaAdapter;
    /**
     * Holds RxPermissions bound to this activity; it serves the category list, the full voice list
     * and the per-language lists.
     */
    protected CelebrityListPresenter solneViaPresenter;
    /**
     * Whatever list the grid currently shows; it is replaced wholesale on a category click or
     * reload and handed to the adapter through setNewData.
     */
    private List<CelebrityAndCloneBean> celebrityAndCloneBeanList = new ArrayList<>();
    private List<CategoryBean> categoryBeanList = new ArrayList<>();
    private CategoryBean curCategoryBean;
    /**
     * The pick that confirm sends; it is set by a grid tap or onItemSelected and never cleared by
     * a category switch.
     */
    private CelebrityAndCloneBean curCelebrityAndCloneBean;

    /**
     * Created here and in onCreate, then released and set to null in stopAllAudio.
     */
    private AudioPlayer audioPlayer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dub_voice);
        // The presenter must exist before initView, because initView ends in initData, which calls
        // the presenter at once.
        solneViaPresenter = new CelebrityListPresenter(this, new RxPermissions(this));
        initView();
        // Paired with the unregister in onDestroy; without it onCloneUpdateEvent would never fire.
        EventBus.getDefault().register(this);
        audioPlayer = new AudioPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // After cancel or confirm this runs a second time; audioPlayer is already null then, so
        // only the adapter release repeats.
        stopAllAudio();
    }

    private void initView() {
        categoryRv = findViewById(R.id.category_rv);
        solneViaRv = findViewById(R.id.magic_voice_rv);
        findViewById(R.id.cancel_iv).setOnClickListener(this);
        findViewById(R.id.sure_iv).setOnClickListener(this);
        // The grid adapter is built first because both the category click handler and the load
        // callback write into solneViaAdapter.
        initSolneViaAdapter();
        initCategoryAdapter();
        initData();
    }

    private void initCategoryAdapter() {
        categoryAdapter = new CategoryAdapter();
        categoryRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryRv.setAdapter(categoryAdapter);
        // Stops any preview, clears playing flags on the old list, marks only the tapped category,
        // swaps in its voices and re-marks the stored pick.
        categoryAdapter.setItemClickListener((data, position) -> {
            if (solneViaAdapter != null) {
                solneViaAdapter.stopPlayback();
                for (CelebrityAndCloneBean celebrityAndCloneBean : solneViaAdapter.getData()) {
                    celebrityAndCloneBean.setPlaying(false);
                }
            }
            curCategoryBean = data;
            for (int i = 0; i < categoryAdapter.getData().size(); i++) {
                categoryAdapter.getData().get(i).setSelect(false);
            }
            categoryAdapter.getData().get(position).setSelect(true);
            categoryAdapter.notifyDataSetChanged();

            // A category whose id equals 1 takes the unfiltered list; any other category is
            // filtered by its language codes.
            if (curCategoryBean.getId() == 1) {
                celebrityAndCloneBeanList = solneViaPresenter.getAllCelebrities();
            } else {
                celebrityAndCloneBeanList = solneViaPresenter.getCelebritiesByLanguage(curCategoryBean.getLanguageCodes());
            }
            // Clearing every flag first means at most one bean ends up marked in the new list,
            // namely the one matched below.
            for (CelebrityAndCloneBean celebrityAndCloneBean : celebrityAndCloneBeanList) {
                celebrityAndCloneBean.setSelect(false);
            }
            // Matching is by id, not by reference. If the stored pick has id 7 and the new list
            // lacks it, nothing is marked, yet confirm still sends id 7.
            if (curCelebrityAndCloneBean != null) {
                for (CelebrityAndCloneBean celebrityAndCloneBean : celebrityAndCloneBeanList) {
                    if (celebrityAndCloneBean.getId() == curCelebrityAndCloneBean.getId()) {
                        celebrityAndCloneBean.setSelect(true);
                        break;
                    }
                }
            }
            solneViaAdapter.setNewData(celebrityAndCloneBeanList);
            solneViaAdapter.notifyDataSetChanged();
        });
    }

    private void initData() {
        // The list setup runs inside the presenter callback. When categories come back null or
        // empty, both adapters keep their previous data.
        solneViaPresenter.newSoundStyle(() -> {
            categoryBeanList = solneViaPresenter.getCategories();
            if (categoryBeanList != null && categoryBeanList.size() > 0) {
                // The first category becomes current, and the grid starts on the unfiltered list
                // regardless of which category that is.
                curCategoryBean = categoryBeanList.get(0);
                categoryAdapter.setNewData(categoryBeanList);
                celebrityAndCloneBeanList = new ArrayList<>();
                List<CelebrityAndCloneBean> celebrityAndCloneBeans = solneViaPresenter.getAllCelebrities();
                // On a reload triggered by a clone update, this keeps the earlier pick highlighted
                // if its id is still present.
                if (curCelebrityAndCloneBean != null) {
                    for (CelebrityAndCloneBean celebrityAndCloneBean : celebrityAndCloneBeans) {
                        if (celebrityAndCloneBean.getId() == curCelebrityAndCloneBean.getId()) {
                            celebrityAndCloneBean.setSelect(true);
                            break;
                        }
                    }
                }
                celebrityAndCloneBeanList = celebrityAndCloneBeans;
                solneViaAdapter.setNewData(celebrityAndCloneBeanList);
            }

        });
    }

    private void initSolneViaAdapter() {
        solneViaAdapter = new SolneViaAdapter(this);
        solneViaRv.setLayoutManager(new GridLayoutManager(this, 3));
        solneViaRv.setAdapter(solneViaAdapter);
        solneViaAdapter.setListener(new SolneViaAdapter.OnSolneViaActionListener() {
            /**
             * 加载播放按钮状态改变
             */
            @Override
            public void onLoadingChanged(boolean playing) {

            }

            // Non-VIP users go to the membership screen. VIP users go to the guide or to the clone
            // screen depending on SessionUtils.isCloneGuide. The grid refreshes when a
            // CloneUpdateEvent arrives.
            @Override
            public void onCloneClick() {
                if (!AccountStore.isVip()) {
                    UserSuperMembersActivity.launchUserSuperMembersActivity(SelectDubVoiceActivity.this);
                } else {
                    if (SessionUtils.isCloneGuide()) {
                        CloneAfterPayGuideActivity.launch(SelectDubVoiceActivity.this);
                    } else {
                        CloneActivity.launchCloneActivity(SelectDubVoiceActivity.this);
                    }
                }
            }

            @Override
            public void onItemSelected(int position, CelebrityAndCloneBean item) {
                // Only records the pick; unlike onItemClick it changes no select flags and
                // triggers no redraw.
                curCelebrityAndCloneBean = item;
            }

            @Override
            public void onItemClick(int position, CelebrityAndCloneBean item) {
                // Rejects positions outside the adapter's current data before any index is used.
                if (position < 0 || position >= solneViaAdapter.getData().size()) {
                    return;
                }

                List<CelebrityAndCloneBean> beans = solneViaAdapter.getData();
                int selectPosition = -1;
                // Finds the first marked row. If row 2 is marked and row 5 is tapped, row 2 is
                // cleared and both rows are rebound. Tapping row 2 again clears it and sets it
                // again, so it stays marked.
                for (int i = 0; i < beans.size(); i++) {
                    if (beans.get(i).isSelect()) {
                        selectPosition = i;
                        break;
                    }
                }
                curCelebrityAndCloneBean = item;
                if (selectPosition != -1) {
                    beans.get(selectPosition).setSelect(false);
                    solneViaAdapter.notifyItemChanged(selectPosition);
                }
                beans.get(position).setSelect(true);
                solneViaAdapter.notifyItemChanged(position);
            }
        });


    }

    /**
     * Plain start with no extras and no result expected; the pick returns by event.
     */
    public static void launchActivity(Activity activity) {
        Intent intent = new Intent(activity, SelectDubVoiceActivity.class);
        activity.startActivity(intent);
    }

    private CelebrityAndCloneBean detailItem;
    private BaseViewHolder detailHolder;

    private void playClick(CelebrityAndCloneBean item, BaseViewHolder holder) {

        if (item.getSoundUrl() == null) {
            return;
        }

        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }

        if (item.isPlaying()) {
            audioPlayer.stop();
        } else {
            String downloadFilePath = AudioFileManager.getDownloadFilePath(item.getId());
            audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                @Override
                public void onCompleted(boolean isAutoCompleted) {
                    item.setPlaying(false);
                    solneViaAdapter.refreshPlayButton(holder, item, "333");
                }

                @Override
                public void onStart() {
                    item.setPlaying(true);
                    solneViaAdapter.refreshPlayButton(holder, item, "1111");
                    if (detailItem != null && detailHolder != null) {
                        if (item.getId() != detailItem.getId()) {
                            detailItem.setPlaying(false);
                            solneViaAdapter.refreshPlayButton(detailHolder, detailItem, "222");
                        }
                    }
                    detailItem = item;
                    detailHolder = holder;
                }
            });

            if (FileUtils.fileExists(downloadFilePath)) {
                Log.i("TAG", "current voice package is exist");
                audioPlayer.play(downloadFilePath);
            } else {
                TaskStatus downloadTask = new DownloadTask(item.getSoundUrl(), downloadFilePath);
                downloadTask.setCallback(new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (audioPlayer.getMediaPlayerId() <= 0) {
                            audioPlayer.stop();
                            detailItem.setPlaying(false);
                            solneViaAdapter.notifyDataSetChanged();
                        }
                        audioPlayer.play(result);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        ToastUtils.showMessage("下载失败，请稍后重试");
                    }
                });
                TaskExecutor.getInstance().execute(downloadTask);
            }
        }

    }

    /**
     * 停止所用正在播放的音频
     */
    private void stopAllAudio() {
        // The adapter stops its own preview playback, while the activity's player is released
        // separately.
        if (solneViaAdapter != null) {
            solneViaAdapter.releaseAudioPlayerIfPlaying();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores a null view instead of reading its id.
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.cancel_iv) {
            stopAllAudio();
            finish();
        } else if (id == R.id.sure_iv) {
            // Confirming with nothing picked does nothing and the screen stays open.
            if (curCelebrityAndCloneBean == null) {
                return;
            }
            // The event is posted before audio stops and the activity finishes, so subscribers
            // receive the pick while this screen still exists.
            EventBus.getDefault().post(new SelectDubVoiceEvent(curCelebrityAndCloneBean));
            stopAllAudio();
            finish();
        }
    }

    /**
     * MAIN thread mode keeps initData and its adapter updates on the UI thread. A reload resets
     * the grid to the unfiltered list, with the stored pick re-marked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloneUpdateEvent(CloneUpdateEvent event) {
        initData();
    }
}
