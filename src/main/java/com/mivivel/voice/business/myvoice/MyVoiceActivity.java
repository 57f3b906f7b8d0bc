/*
 * Shows the user's saved sounds under five category tabs, and lets the user preview, share, rename
 * or delete each one. The selected CategoryBean in curCategoryBean decides which list
 * MyVoiceManager returns, which file path is played, and which rename or delete call runs. Id 4
 * shows the pack list; every other id shows the voice list. In-list previews use audioPlayer,
 * while playback delayed from the share dialog uses a separate player; both are stopped on back or
 * title-bar exit and released in onDestroy. Sharing resolves a local file, downloading it when
 * missing, then either launches the chosen app with AutoSendService or posts a delayed playback.
 */
package com.mivivel.voice.business.myvoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.business.solnevia.adapter.MyVoiceCollectAdapter;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.mivivel.voice.business.myvoice.adapter.MyVoiceTitleAdapter;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailActivity;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.utils.AppLaunchUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import voice.generation.VoiceStateCache;
import dialog.SameDialog;
import dialog.SaveFileDialog;
import dialog.ShareDialog;
import dialog.WillPlayDialog;
import voice.pack.DownloadTask;
import com.alibaba.fastjson.JSON;
import com.mivivel.voice.dialog.LoadingDialog;
import logging.Logger;
import task.TaskExecutor;

//声音收藏
public class MyVoiceActivity extends BaseActivity {
    private static final Logger log = Logger.getLogger(MyVoiceActivity.class);
    //我的声音的标题数据
    private RecyclerView categoryRv;
    private TitleBar action_bar_ex;
    private MyVoiceTitleAdapter categoryAdapter;
    /**
     * Row whose playback last started, kept so its play button can be reset when another row
     * starts playing.
     */
    private MyVoiceBean detailItem;
    /**
     * Source of every list and of the rename and delete operations; built in onCreate, which
     * finishes the activity if construction throws IOException.
     */
    protected MyVoiceManager myVoicePresenter;
    /**
     * Selected tab, null until initCategoryAdapter picks the first entry; its id (1 to 5) drives
     * list loading, playback paths, rename and delete.
     */
    private CategoryBean curCategoryBean;
    private RecyclerView voiceCollectRv;
    /**
     * Last list loaded for the voice adapter; getVoiceList returns it unchanged when no category
     * branch matches.
     */
    private List<MyVoiceBean> voiceList;
    private RecyclerView lvFavoritePackage;
    private MemePackAdapter memePackAdapter;
    private MyVoiceCollectAdapter myVoiceCollectAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Player for tapping play on a row; recreated lazily in playClick if it is null.
     */
    private AudioPlayer audioPlayer;
    /**
     * View holder of detailItem, needed to redraw that row's play button.
     */
    private BaseViewHolder detailHolder;
    /**
     * Packs from MyVoiceManager.request, used by isPay to look up paid flags; stays null until the
     * request yields a non-empty list.
     */
    private List<IxmeLinAnchorItem> curSoundBoardPackItemList;
    private List<CategoryBean> categoryBeanList;
    /**
     * Separate player for delayed playback started from the share flow; a new instance is made for
     * each delayed play.
     */
    private AudioPlayer player;
    /**
     * Main-thread handler that holds the pending delayed playback; onDestroy clears it.
     */
    private Handler delayHandler;
    /**
     * Last delayed-playback runnable posted on delayHandler.
     */
    private Runnable playRunnable;


    //启动MyVoiceActivity
    public static void launchMyVoiceActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MyVoiceActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Both players are stopped, so neither the preview nor a delayed playback keeps sounding
        // after the screen closes.
        super.onBackPressed();
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();

        setContentView(R.layout.activity_my_voice);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // If the manager cannot be built, the activity finishes and returns before any view setup,
        // so nothing below runs with a null presenter.
        try {
            myVoicePresenter = new MyVoiceManager(this);
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        // Order matters: initView binds the RecyclerViews the adapters attach to.
        // initCategoryAdapter sets curCategoryBean to the first tab (id 1), which getVoiceList
        // reads inside initMyVoiceCollectAdapter.
        initView();
        initCategoryAdapter();
        audioPlayer = new AudioPlayer();
        initMyVoiceCollectAdapter();
        initFavoritePackage();

        // With the default first tab (id 1), this takes the else branch and shows the voice list.
        if (curCategoryBean != null && curCategoryBean.getId() == 4) {
            lvFavoritePackage.setVisibility(View.VISIBLE);
            voiceCollectRv.setVisibility(View.GONE);
        } else {
            lvFavoritePackage.setVisibility(View.GONE);
            voiceCollectRv.setVisibility(View.VISIBLE);
        }

        // The callback copies the anchor packs only when non-empty. An empty or null result leaves
        // curSoundBoardPackItemList as it was, so isPay then reports every pack as paid.
        myVoicePresenter.request(() -> {
            if (myVoicePresenter.getAnchorPacks() != null && myVoicePresenter.getAnchorPacks().size() > 0) {
                curSoundBoardPackItemList = myVoicePresenter.getAnchorPacks();
            }
        });

        // The no-argument Handler binds to the current thread's Looper; onCreate runs on the main
        // thread, so delayed playback runs there too.
        delayHandler = new Handler();

        TalkingDataUtils.trackMemberEvent("1010005", "进入 My Voice页面", "进入 My Voice页面");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (delayHandler != null) {
            // Passing null removes every pending callback, so a delayed playback cannot fire after
            // the activity is gone.
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        if (audioPlayer != null) {
            // Nulling the player after release lets a late download callback see null and return
            // in onSuccess.
            audioPlayer.release();
            audioPlayer = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }


    private void initView() {
        categoryRv = findViewById(R.id.category_rv);
        action_bar_ex = findViewById(R.id.action_bar_ex);
        voiceCollectRv = findViewById(R.id.voice_collect_rv);
        lvFavoritePackage = findViewById(R.id.lv_favorite_package);
        action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                // Title-bar back stops both players before finishing, the same as onBackPressed.
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
                if (player != null && player.isPlaying()) {
                    player.stop();
                }
                finish();
            }
        });
    }

    /**
     * Builds the horizontal tab row; a tab tap stops playback, moves the selection, reloads the
     * voice list and swaps which RecyclerView is visible.
     */
    private void initCategoryAdapter() {
        initCategoryBeanList();
        categoryAdapter = new MyVoiceTitleAdapter();
        categoryRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryRv.setAdapter(categoryAdapter);

        categoryAdapter.setListener(new MyVoiceTitleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CategoryBean item, int position) {
                //停止是否声音文件播放
                if (myVoiceCollectAdapter != null) {
                    // Stops any playing audio and clears every row's playing flag, so no row in
                    // the next list shows a stale playing state.
                    if (audioPlayer != null) {
                        if (audioPlayer.isPlaying()) {
                            audioPlayer.stop();
                        }
                    }
                    if (player != null && player.isPlaying()) {
                        player.stop();
                    }
                    List<MyVoiceBean> list = myVoiceCollectAdapter.getData();
                    for (MyVoiceBean bean : list) {
                        bean.setPlaying(false);
                    }
                    myVoiceCollectAdapter.notifyDataSetChanged();
                }

                myVoiceCollectAdapter.closeOpenLayout();
                //设置当前item的分类bean
                curCategoryBean = item;

                //遍历分类Item列表，把所有的选中状态改成false，然后把当前选中的item的状态改为true
                for (int i = 0; i < categoryAdapter.getData().size(); i++) {
                    categoryAdapter.getData().get(i).setSelect(false);
                }
                categoryAdapter.getData().get(position).setSelect(true);
                categoryAdapter.notifyDataSetChanged();
                //刷新list数据，歌曲列表
                voiceList = getVoiceList();
                if (voiceList != null) {
                    myVoiceCollectAdapter.setNewData(voiceList);
                }
                // Only id 4 shows the pack list and reloads the reversed packs from the manager.
                if (curCategoryBean != null && curCategoryBean.getId() == 4) {
                    lvFavoritePackage.setVisibility(View.VISIBLE);
                    voiceCollectRv.setVisibility(View.GONE);
                    memePackAdapter.setNewData(myVoicePresenter.getReversedVoicePackages());
                } else {
                    lvFavoritePackage.setVisibility(View.GONE);
                    voiceCollectRv.setVisibility(View.VISIBLE);
                }
            }
        });
        if (categoryAdapter != null && categoryBeanList.size() > 0) {
            categoryAdapter.setNewData(categoryBeanList);
            // 默认选中第一个
            curCategoryBean = categoryBeanList.get(0);
        }
    }


    /**
     * 初始化标题对象列表
     */
    private void initCategoryBeanList() {
        // List order sets tab order: ids 1, 5, 2, 3, 4. The ids themselves, not positions, are
        // what the other methods test.
        categoryBeanList = new ArrayList<>();
        categoryBeanList.add(new CategoryBean(1, getString(R.string.Magic_Voice), true));
        categoryBeanList.add(new CategoryBean(5, getString(R.string.Dubbing), false));
        categoryBeanList.add(new CategoryBean(2, getString(R.string.Favorite), false));
        categoryBeanList.add(new CategoryBean(3, getString(R.string.Meme_Sound), false));
        categoryBeanList.add(new CategoryBean(4, getString(R.string.Meme_Pack), false));
    }

    /**
     * Maps the tab id to a loader: 1 to loadFavoriteVoices, 2 to getFavoriteFiles, 3 to
     * getFavoriteVoiceBeans, 5 to getDubVoices. The result is stored in voiceList. With id 4 or a
     * null tab, the prior voiceList is returned, or a new empty list if that is null.
     */
    private List<MyVoiceBean> getVoiceList() {
        if (curCategoryBean != null && curCategoryBean.getId() == 1) {
            //魔音
            voiceList = myVoicePresenter.loadFavoriteVoices();
        } else if (curCategoryBean != null && curCategoryBean.getId() == 2) {
            //收藏
            voiceList = myVoicePresenter.getFavoriteFiles();
        } else if (curCategoryBean != null && curCategoryBean.getId() == 3) {
            //表情
            voiceList = myVoicePresenter.getFavoriteVoiceBeans();
        } else if (curCategoryBean != null && curCategoryBean.getId() == 5) {
            //配音
            voiceList = myVoicePresenter.getDubVoices();
        }

        return voiceList == null ? new ArrayList<>() : voiceList;
    }

    //我的声音列表的adapter
    private void initMyVoiceCollectAdapter() {
        // Inflated empty view is shown by the adapter when the list has no items.
        View emptyView = View.inflate(this, R.layout.item_my_voice_empty, null);
        myVoiceCollectAdapter = new MyVoiceCollectAdapter(this);
        voiceCollectRv.setLayoutManager(new LinearLayoutManager(this));
        myVoiceCollectAdapter.setEmptyView(emptyView);
        voiceCollectRv.setAdapter(myVoiceCollectAdapter);
        // Routes each row action: play to playClick, share to the share dialog, delete to the
        // confirm dialog, edit to the rename dialog.
        myVoiceCollectAdapter.setListener(new MyVoiceCollectAdapter.OnVoiceItemActionListener() {
            @Override
            public void onPlay(MyVoiceBean bean, BaseViewHolder holder) {
                playClick(bean, holder);
            }

            @Override
            public void onShare(MyVoiceBean bean, int position) {
                showShareDialog(bean);
            }

            @Override
            public void onDelete(MyVoiceBean bean, int position) {
                showTipSameDialog(bean, position);
            }

            @Override
            public void onEdit(MyVoiceBean bean, int position) {
                initSaveDialog(bean, position);
            }
        });
        // Initial fill uses the tab chosen in initCategoryAdapter, which must already have run.
        voiceList = getVoiceList();
        myVoiceCollectAdapter.setNewData(voiceList);
    }

    //魔音包适配器
    private void initFavoritePackage() {
        // Each adapter gets its own inflated empty view, since an Android View can be attached to
        // only one parent at a time.
        View view = View.inflate(this, R.layout.item_my_voice_empty, null);
        memePackAdapter = new MemePackAdapter();
        memePackAdapter.setEmptyView(view);
        memePackAdapter.setClickListener(new MemePackAdapter.OnPackClickListener() {
            @Override
            public void onItemClick(IxmeLinAnchorItem item, int position) {
                // A pack marked paid by isPay, or absent from the lookup list, opens the
                // membership screen unless it is self-made. Otherwise the detail screen opens with
                // the item as JSON under the key "item".
                if (isPay(item) && !item.isSelfMade) {
                    UserSuperMembersActivity.launchUserSuperMembersActivity(MyVoiceActivity.this);
                } else {
                    Intent intent = new Intent(MyVoiceActivity.this, IxmeLinDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("item", JSON.toJSONString(item));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        lvFavoritePackage.setAdapter(memePackAdapter);
        lvFavoritePackage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        memePackAdapter.setNewData(myVoicePresenter.getReversedVoicePackages());
    }

    //判断点击item是否有权限
    private boolean isPay(IxmeLinAnchorItem item) {
        // Starts at true, so a pack is treated as paid unless a matching id is found. Example: the
        // list holds id 7 with isPay false; item 7 returns false, while item 9, not listed,
        // returns true. The first matching id wins.
        boolean isPay = true;
        if (curSoundBoardPackItemList != null && curSoundBoardPackItemList.size() > 0) {
            for (int i = 0; i < curSoundBoardPackItemList.size(); i++) {
                if (item.id == curSoundBoardPackItemList.get(i).id) {
                    isPay = curSoundBoardPackItemList.get(i).isPay;
                    break;
                }
            }
        }
        return isPay;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the packs each time the screen comes back to the front, so changes made on other
        // screens appear.
        if (memePackAdapter != null) {
            memePackAdapter.setNewData(myVoicePresenter.getReversedVoicePackages());
        }
    }

    private void playClick(MyVoiceBean bean, BaseViewHolder holder) {
        // audioPlayer is null after onDestroy; a fresh one is made so a tap still has a player.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }

        // Stops the delayed-playback player so the two players never sound at once.
        if (player != null && player.isPlaying()) {
            player.stop();
        }

        // A tap on a row already marked playing acts as stop; otherwise the row's file is resolved
        // and played.
        if (bean.isPlaying()) {
            audioPlayer.stop();
        } else {
            // Default path is the download cache for the bean's id; it is replaced by soundUrl
            // when soundUrl already names an existing local file.
            String localPath = AudioFileManager.getDownloadFilePath(bean.getId());

            if (!TextUtils.isEmpty(bean.getSoundUrl()) && FileUtils.fileExists(bean.getSoundUrl())) {
                localPath = bean.getSoundUrl();
            }

            // A fresh listener is set for each play and captures this bean and holder. onStart
            // marks the row playing, resets the previously playing row when the file names differ,
            // remembers this row, and hides the loading dialog shown during a download.
            audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                @Override
                public void onCompleted(boolean success) {
                    bean.setPlaying(false);
                    myVoiceCollectAdapter.refreshPlayButton(holder, bean);
                }

                @Override
                public void onStart() {
                    bean.setPlaying(true);
                    myVoiceCollectAdapter.refreshPlayButton(holder, bean);
                    if (detailItem != null && detailHolder != null && !bean.getFileName().equals(detailItem.getFileName())) {
                        detailItem.setPlaying(false);
                        myVoiceCollectAdapter.refreshPlayButton(detailHolder, detailItem);
                    }
                    detailItem = bean;
                    detailHolder = holder;

                    showLoading(false);

                }
            });

            // Ids 2 and 5 play straight from their favorite or dub folders by file name, ignoring
            // localPath and any download.
            if (curCategoryBean != null && curCategoryBean.getId() == 2) {
                String mixFileFullPath = AudioFileManager.getFavoriteFilePath(bean.getFileName());
                audioPlayer.play(mixFileFullPath);
                return;
            }

            if (curCategoryBean != null && curCategoryBean.getId() == 5) {
                String mixFileFullPath = AudioFileManager.getMyDubFavoriteFilePath(bean.getFileName());
                audioPlayer.play(mixFileFullPath);
                return;
            }

            // For other ids, a bean with an empty soundUrl plays nothing. Otherwise the local file
            // plays, or it is downloaded first with a loading dialog.
            if (!TextUtils.isEmpty(bean.getSoundUrl())) {
                if (FileUtils.fileExists(localPath)) {
                    audioPlayer.play(localPath);
                } else {
                    // The loading dialog is dismissed by onStart when playback begins, or by
                    // onFailed.
                    showLoading(true);
                    TaskStatus task = new DownloadTask(bean.getSoundUrl(), localPath);
                    task.setCallback(new TaskCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            // The activity may have been destroyed while downloading; audioPlayer
                            // is then null and nothing is played.
                            if (audioPlayer == null) {
                                return;
                            }
                            // When the player's id is not positive, it is stopped, the previous
                            // row's playing flag is cleared, and all rows are redrawn before the
                            // downloaded file plays.
                            if (audioPlayer.getMediaPlayerId() <= 0) {
                                audioPlayer.stop();
                                if (detailItem != null) {
                                    detailItem.setPlaying(false);
                                }
                                myVoiceCollectAdapter.notifyDataSetChanged();
                            }
                            // data is the path handed back by the download task.
                            audioPlayer.play(data);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            showLoading(false);
                            ToastUtils.showMessage("下载失败，请稍后重试");
                        }
                    });
                    TaskExecutor.getThreadPool().execute(task);
                }
            }
        }
    }

    //重命名展示
    private void initSaveDialog(MyVoiceBean bean, final int position) {
        // Strips the extension for editing, using the last dot: "clip.mp3" becomes "clip", and
        // "a.b.mp3" becomes "a.b".
        String fileName = bean.getFileName();

        if (fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }

        SaveFileDialog dialog = new SaveFileDialog(this, fileName);
        dialog.setListener(new SaveFileDialog.OnSaveListener() {
            @Override
            public void onSave(String value) {
                // Id 1 rejects a name that hasFavoriteFileNamed already reports. It then renames
                // the first entry with the same id in the cached list, saves that list and shows
                // it in full.
                if (curCategoryBean != null && curCategoryBean.getId() == 1) {
                    if (myVoicePresenter.hasFavoriteFileNamed(value)) {
                        ToastUtils.showMessage(getString(R.string.rename_failed));
                        return;
                    }
                    List<MyVoiceBean> myVoices = VoiceStateCache.getMyVoices();
                    for (int i = 0; i < myVoices.size(); i++) {
                        if (myVoices.get(i).getId() == bean.getId()) {
                            myVoices.get(i).setFileName(value);
                            break;
                        }
                    }

                    VoiceStateCache.saveMyVoices(myVoices);
                    myVoiceCollectAdapter.setNewData(myVoices);

                    ToastUtils.showMessage(getString(R.string.rename_successful));
                } else if (curCategoryBean != null && curCategoryBean.getId() == 2) {
                    // Ids 2 and 5 go through showRenameFavorite, which re-attaches the old
                    // extension.
                    showRenameFavorite(bean, value, curCategoryBean.getId());
                } else if (curCategoryBean != null && curCategoryBean.getId() == 3) {
                    // Id 3 reloads its list whether or not the rename worked, but shows the
                    // success toast only when it did.
                    final boolean renameSuccess = myVoicePresenter.renameFavoritePackage(bean, value);
                    voiceList = myVoicePresenter.getFavoriteVoiceBeans();
                    myVoiceCollectAdapter.setNewData(voiceList);

                    if (renameSuccess) {
                        ToastUtils.showMessage(getString(R.string.rename_successful));
                    }
                } else if (curCategoryBean != null && curCategoryBean.getId() == 5) {
                    showRenameFavorite(bean, value, curCategoryBean.getId());
                }
            }
        });
        dialog.showDialog();
    }

    //声音收藏重命名
    private void showRenameFavorite(MyVoiceBean bean, String fileName, int category) {
        // An empty name is rejected before any file is touched.
        if (TextUtils.isEmpty(fileName)) {
            ToastUtils.showMessage(getString(R.string.file_name_cannot));
            return;
        }

        String oldFileName = bean.getFileName();
        String extension = "";


        // Extension is taken from the last dot of the old name, so old "take.m4a" with new "hello"
        // becomes "hello.m4a". With no dot, the new name gets no extension.
        if (oldFileName.contains(".")) {
            extension = oldFileName.substring(oldFileName.lastIndexOf("."));
        }

        fileName = fileName + extension;

        // Any category other than 2 or 5 leaves success false and ends in the failure toast.
        boolean success = false;
        if (category == 2) {
            success = myVoicePresenter.renameFavoriteFile(oldFileName, fileName);
        } else if (category == 5) {
            success = myVoicePresenter.renameDubFile(oldFileName, fileName);
        }

        if (success) {
            ToastUtils.showMessage(getString(R.string.rename_successful));
            if (category == 2) {
                voiceList = myVoicePresenter.getFavoriteFiles();
            } else if (category == 5) {
                voiceList = myVoicePresenter.getDubVoices();
            }
            myVoiceCollectAdapter.setNewData(voiceList);
        } else {
            ToastUtils.showMessage(getString(R.string.rename_failed));
        }

    }

    //删除事件
    private void showTipSameDialog(MyVoiceBean bean, final int position) {
        String confirmText = getString(R.string.Delete);
        String title = getString(R.string.Are_you_sure);
        String content = getString(R.string.revert_it);
        SameDialog dialog = new SameDialog(this, title, content, confirmText);

        dialog.setListener(new SameDialog.OnSameListener() {
            @Override
            public void onConfirm() {
                // Ids 1, 2 and 5 delete by adapter position, id 3 removes by bean, and each branch
                // reloads its own list from the manager.
                if (curCategoryBean != null && curCategoryBean.getId() == 1) {
                    myVoicePresenter.deleteFavoriteVoice(position);
                    myVoiceCollectAdapter.setNewData(myVoicePresenter.loadFavoriteVoices());
                } else if (curCategoryBean != null && curCategoryBean.getId() == 2) {
                    myVoicePresenter.deleteFavoriteFile(position);
                    myVoiceCollectAdapter.setNewData(myVoicePresenter.getFavoriteFiles());
                } else if (curCategoryBean != null && curCategoryBean.getId() == 3) {
                    myVoicePresenter.unfavoriteIxriLio(bean);
                    myVoiceCollectAdapter.setNewData(myVoicePresenter.getFavoriteVoiceBeans());
                } else if (curCategoryBean != null && curCategoryBean.getId() == 4) {
                    // 表情包分类不在这里删除
                } else if (curCategoryBean != null && curCategoryBean.getId() == 5) {
                    myVoicePresenter.deleteDubFile(position);
                    myVoiceCollectAdapter.setNewData(myVoicePresenter.getDubVoices());
                }

                myVoiceCollectAdapter.notifyDataSetChanged();
                ToastUtils.showMessage(getString(R.string.Delete_successfully));
            }

            @Override
            public void onCancel() {

            }

        });

        dialog.showDialog();
    }


    /**
     * The loading dialog is created once on first show and reused; a dismiss before any show does
     * nothing.
     */
    private void showLoading(boolean isShow) {
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        if (isShow) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    //分享弹窗
    private void showShareDialog(MyVoiceBean bean) {

        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setListener(new ShareDialog.OnShareListener() {
            @Override
            public void onShareClick(final String appName) {
                doShare(appName, bean);
            }
        });
        shareDialog.showDialog();
    }

    private void doShare(final String appName, final MyVoiceBean bean) {
        if (bean != null) {
            final String mixFileUrl = bean.getSoundUrl();
            String localPath;
            // 收藏区的音频url是本地路径
            if (curCategoryBean != null) {
                // For ids 2 and 5, soundUrl already holds a local path, so it is sent as is with
                // no download.
                if (curCategoryBean.getId() == 2) {// 收藏
                    sendVoice(appName, bean.getSoundUrl());
                    return;
                } else if (curCategoryBean.getId() == 5) {// 配音
                    sendVoice(appName, bean.getSoundUrl());
                    return;
                } else {
                    localPath = AudioFileManager.getDownloadFilePath(bean.getId());
                }
            } else {
                localPath = AudioFileManager.getDownloadFilePath(bean.getId());
            }

            // soundUrl overrides the cache path only when it names an existing file, as in
            // playClick.
            if (!TextUtils.isEmpty(bean.getSoundUrl()) && FileUtils.fileExists(bean.getSoundUrl())) {
                localPath = bean.getSoundUrl();
            }

            // localPath is reassigned above, so it cannot be captured by the anonymous callback;
            // filePath is the effectively final copy it uses.
            String filePath = localPath;

            // A missing file is downloaded to the same path, and on success that path, not data,
            // is sent.
            if (!FileUtils.fileExists(filePath)) {
                TaskStatus task = new DownloadTask(mixFileUrl, localPath);
                task.setCallback(new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        sendVoice(appName, filePath);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        ToastUtils.showMessage(getString(R.string.toast_download_error));
                    }
                });
                TaskExecutor.getInstance().submit(task);
            } else {
                sendVoice(appName, localPath);
            }
        }
    }

    private void sendVoice(String appName, String mixFileFullPath) {
        // 没有选择目标app，延迟打开
        if (TextUtils.isEmpty(appName)) {
            // With no target app, a confirm dialog offers playback after the delay read from
            // SessionUtils.
            int duration = SessionUtils.getPlayDelayDuration();
            WillPlayDialog willPlayDialog = new WillPlayDialog(this);
            willPlayDialog.setListener(new DelayedPlayCallback(this, mixFileFullPath, duration));
            willPlayDialog.showDialog();
        } else {
            ToastUtils.showToastRes(R.string.turn_up_tip);
            // 启动app
            AppLaunchUtils.launchApp(appName);
            Intent intent = new Intent(this, AutoSendService.class);
            Bundle bundle = new Bundle();
            bundle.putString("filepath", mixFileFullPath);
            intent.putExtras(bundle);
            BaseApplication.getInstance().startService(intent);
        }

    }

    // 延迟指定秒数后播放音频
    private class DelayedPlayCallback implements WillPlayDialog.ClickListener {
        private final MyVoiceActivity activity;
        private final String filePath;
        private final int delaySeconds;

        DelayedPlayCallback(MyVoiceActivity activity, String filePath, int delaySeconds) {
            this.activity = activity;
            this.filePath = filePath;
            this.delaySeconds = delaySeconds;
        }

        @Override
        public void onOk() {
            playRunnable = new PlaybackRunnable(this);
            // Converts seconds to milliseconds: a delay of 3 posts the runnable 3000 ms later.
            delayHandler.postDelayed(playRunnable, delaySeconds * 1000);
        }
    }

    /**
     * Static runnable that reaches the activity only through the callback it wraps.
     */
    private static class PlaybackRunnable implements Runnable {
        private final DelayedPlayCallback callback;

        PlaybackRunnable(DelayedPlayCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.activity.startAudioPlayback(callback.filePath);
        }
    }

    /**
     * Stops any row preview, releases the previous delayed player, and plays the file on a new
     * AudioPlayer each time.
     */
    private void startAudioPlayback(String filePath) {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }

        if (player != null) {
            player.release();
        }

        player = new AudioPlayer();
        player.play(filePath);
    }
}
