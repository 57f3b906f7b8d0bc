/*
 * Manages the user's saved voices from four sources: audio files in the favorite folder and in the
 * dub folder, favorite voice packages stored as JSON strings in the "favoriteIxriLio" preferences
 * file, voices kept by VoiceStateCache, and anchor packs fetched over the network. The constructor
 * reads both folders into favoriteFiles and dubVoices, each sorted newest first by last-modified
 * time. Delete and rename methods change the file, preference or cache entry and then update the
 * matching list, so list positions keep lining up with what the screen shows. formatDuration and
 * formatPlayTime turn raw durations into display text.
 */
package com.mivivel.voice.business.myvoice;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.TimeFormatUtils;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;
import app.ixrilio.favorite.IxmeLinFavorites;
import com.alibaba.fastjson.JSON;
import logging.Logger;
import util.ResourceUtils;
import voice.generation.VoiceStateCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MyVoiceManager {

    public static final Logger LOG = Logger.getLogger(MyVoiceManager.class);

    /**
     * Used as the context for MediaPlayer.setDataSource when reading file durations.
     */
    public Context context;

    /**
     * Files in the favorite folder, newest first; replaced as a whole by loadFavoriteFiles.
     */
    public List<MyVoiceBean> favoriteFiles;
    /**
     * Null until loadFavoriteVoices runs; deleteFavoriteVoice indexes into it, so that call must
     * come first.
     */
    public List<MyVoiceBean> favoriteVoices;
    /**
     * Files in the dub folder, newest first; replaced as a whole by loadDubVoices.
     */
    public List<MyVoiceBean> dubVoices;
    /**
     * Stays null until request receives a non-empty list.
     */
    public List<IxmeLinAnchorItem> anchorPacks;

    /**
     * Both loads read the disk and prepare each file with MediaPlayer on the calling thread; an
     * IOException from either load reaches the caller.
     */
    public MyVoiceManager(Context context) throws IOException {
        this.context = context;

        if (favoriteFiles == null) {
            favoriteFiles = new ArrayList<>();
            dubVoices = new ArrayList<>();

            // Favorite files load before dub voices.
            loadFavoriteFiles();
            loadDubVoices();
        }
    }

    public List<MyVoiceBean> getFavoriteFiles() {
        return favoriteFiles;
    }

    public String getFavoriteFilePath(String fileName) {
        return AudioFileManager.getFavoriteFilePath() + "/" + fileName;
    }

    public List<MyVoiceBean> loadFavoriteVoices(){
        favoriteVoices = new ArrayList<>();
        // favoriteVoices then refers to the list VoiceStateCache returns, and deleteFavoriteVoice
        // removes from that same list.
        favoriteVoices = VoiceStateCache.getMyVoices();
        return favoriteVoices;
    }

    /**
     * 将收藏区的声音包转换成Bean
     */
    public List<MyVoiceBean> getFavoriteVoiceBeans() {
        // Reads the packages stored under "fds"; when no set is stored the result is an empty
        // list.
        ArrayList<IxmeLinDetailItem> items = getFavoriteVoicePackages();
        List<MyVoiceBean> beans = new ArrayList<>();
        if (items == null) {
            return beans;
        }

        for (IxmeLinDetailItem item : items) {
            MyVoiceBean bean = new MyVoiceBean();
            bean.setFileName(item.title);
            // playTime goes through formatPlayTime, so the bean holds display text rather than a
            // number.
            bean.setDuration(formatPlayTime(item.playTime));
            bean.setSoundUrl(item.url);
            bean.setImgUrl(item.iconURL);
            bean.setId(item.id);

            beans.add(bean);
        }

        return beans;
    }

    public List<MyVoiceBean> getDubVoices() {
        return dubVoices;
    }

    public String getDubFilePath(String fileName) {
        return AudioFileManager.getDubMyVoiceFilePath() + "/" + fileName;
    }

    public List<IxmeLinAnchorItem> getAnchorPacks() {
        // While anchorPacks is null a fresh empty list is returned on each call, so items added to
        // it are not kept.
        return anchorPacks == null ? new ArrayList<>() : anchorPacks;
    }

    public void deleteFavoriteFile(int position){
        // position indexes favoriteFiles as currently sorted; the file is removed from disk first,
        // then the entry at the same index.
        MyVoiceBean bean = favoriteFiles.get(position);
        FileUtils.deleteRecursively(new File(AudioFileManager.getFavoriteFilePath() + "/" + bean.getFileName()));
        favoriteFiles.remove(position);
    }

    public void deleteFavoriteVoice(int position) {
        // Removes the voice from VoiceStateCache by id, then drops the same index from
        // favoriteVoices.
        VoiceStateCache.removeMyVoice(favoriteVoices.get(position).getId());
        favoriteVoices.remove(position);

    }

    public void unfavoriteIxriLio(MyVoiceBean bean) {
        // Matches the stored favorite by the bean's id before removing it through
        // IxmeLinFavorites.
        IxmeLinDetailItem item = findFavoritePackage(bean);
        if (item != null) {
            IxmeLinFavorites.removeFavoriteIxmeLin(item);
        }
    }



    public void deleteDubFile(int position){
        // Same order as deleteFavoriteFile, against the dub folder and dubVoices.
        MyVoiceBean bean = dubVoices.get(position);
        FileUtils.deleteRecursively(new File(AudioFileManager.getDubMyVoiceFilePath() + "/" + bean.getFileName()));
        dubVoices.remove(position);
    }

    /**
     * 取得收藏的声音包 反序
     */
    public List<IxmeLinAnchorItem> getReversedVoicePackages() {
        // Reverses in place whatever list IxmeLinFavorites returns; a null result is returned as
        // is.
        ArrayList<IxmeLinAnchorItem> items = IxmeLinFavorites.getFavoriteAnchors();
        if (items != null) {
            Collections.reverse(items);
        }
        return items;
    }


    /**
     * 取得收藏的声音包
     */
    public static ArrayList<IxmeLinDetailItem> getFavoriteVoicePackages() {
        // Reads key "fds" in prefs file "favoriteIxriLio"; null when that key was never
        // written.
        ArrayList<IxmeLinDetailItem> items = (ArrayList<IxmeLinDetailItem>) loadPackItems("favoriteIxriLio", "fds");
        return items;
    }

    /**
     * 取得收藏的声音包
     */
    public static ArrayList<? extends BaseItem> loadPackItems(String sharedPrefsName, String key) {
        ArrayList itemList;
        // Key "fas" selects anchor items and any other key reads detail items; both branches parse
        // each stored JSON string with Gson and sort by serial, largest first.
        if (key.equals("fas")) {
            itemList = new ArrayList<IxmeLinAnchorItem>();
            SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
            // A key never written yields null, which the method returns as is instead of an empty
            // list.
            Set<String> set = preferences.getStringSet(key, null);
            if (set == null) {
                return null;
            }
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                itemList.add(GsonUtils.fromJson(iterator.next(), IxmeLinAnchorItem.class));
            }
            // Descending by serial: serials 3, 7 and 5 come out as 7, 5, 3; equal serials keep
            // their set iteration order.
            Collections.sort(itemList, new Comparator<IxmeLinAnchorItem>() {
                @Override
                public int compare(IxmeLinAnchorItem o1, IxmeLinAnchorItem o2) {
                    if (o1.serial > o2.serial) {
                        return -1;
                    } else if (o1.serial == o2.serial) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        } else {
            // Same parsing and ordering as the "fas" branch, using IxmeLinDetailItem.
            itemList = new ArrayList<IxmeLinDetailItem>();
            SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
            Set<String> set = preferences.getStringSet(key, null);
            if (set == null) {
                return null;
            }
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                itemList.add(GsonUtils.fromJson(iterator.next(), IxmeLinDetailItem.class));
            }
            Collections.sort(itemList, new Comparator<IxmeLinDetailItem>() {
                @Override
                public int compare(IxmeLinDetailItem o1, IxmeLinDetailItem o2) {
                    if (o1.serial > o2.serial) {
                        return -1;
                    } else if (o1.serial == o2.serial) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }


        return itemList;
    }

    /**
     * 格式化时间
     */
    public final String formatPlayTime(int playTime) {
        // TimeFormatUtils formats the raw playTime, and the result fills the voice_package_play_time
        // template.
        String playTimeStr = String.format(Locale.UK, StringUtils.getString(R.string.voice_package_play_time),
                TimeFormatUtils.formatDuration(playTime));
        return playTimeStr;
    }

    public final String formatDuration(long milliseconds) {
        // Shows total minutes and seconds: 125,000 ms gives 02:05, and 3,725,000 ms gives 62:05.
        return String.format(Locale.UK, "%02d:%02d", milliseconds / 60000, milliseconds / 1000 % 60);
    }

    /**
     * 查找收藏的声音包
     */
    public IxmeLinDetailItem findFavoritePackage(MyVoiceBean bean) {
        ArrayList<IxmeLinDetailItem> items = getFavoriteVoicePackages();
        int battleId = bean.getId();
        // Returned when nothing is stored or nothing matches, so callers get a blank item rather
        // than null.
        IxmeLinDetailItem item = new IxmeLinDetailItem();
        if (items == null) {
            return item;
        }
        // The loop does not stop at a match, so with duplicate ids the last one wins.
        for (IxmeLinDetailItem packageItem : items) {
            if (packageItem.id == battleId) {
                item = packageItem;
            }
        }
        return item;
    }

    public void request(final OnCompleteListener listener) {
        NetWork.requestWithToken(NetWork.CATEGORY_CONSUMABLE, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                // An error of -1 is logged and the method returns without calling the listener.
                if (item.getError() == -1) {
                    LogUtils.e("==  请求失败 ==");
                    return;
                }
                List<IxmeLinAnchorItem> anchorItems = JSON.parseArray(item.getData(), IxmeLinAnchorItem.class);
                // A null or empty list leaves anchorPacks as it was.
                if (anchorItems != null && anchorItems.size() > 0) {
                    anchorPacks = anchorItems;
                }

                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A failure whose message is "401" calls AccountStore.logout; the listener is
                // notified either way.
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountStore.logout(null);
                }

                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    public boolean hasFavoriteFileNamed(String fileName) {
        // Searches VoiceStateCache's voices, not favoriteFiles, using an exact, case-sensitive
        // file name match.
        List<MyVoiceBean> list = VoiceStateCache.getMyVoices();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFileName().equals(fileName)) {
                return true;
            }
        }

        return false;
    }

    public void loadDubVoices() throws IOException {
        // Starts from an empty list each time, so the result reflects only what is in the folder
        // now.
        dubVoices = new ArrayList<>();

        String path = AudioFileManager.getDubMyVoiceFilePath();
        Log.e("路径内容", "myDubVoiceFileList: "+path );
        File[] files = new File(path).listFiles();
        // One player is reused for all files; reset returns it to the idle state so setDataSource
        // accepts the next file.
        MediaPlayer player = new MediaPlayer();
        try {
        for (int index = 0; index < files.length; index++) {
            File file = files[index];

            player.reset();
            player.setDataSource(context, Uri.parse(file.getAbsolutePath()));
            // prepare reads the file synchronously; a file it cannot read throws IOException,
            // which ends the whole load.
            player.prepare();
            // isFrozen holds the duration text: getDuration gives milliseconds, so 61,000 becomes
            // 01:01 and then fills the mine_voice_duration template.
            String isFrozen = String.format(Locale.UK, ResourceUtils.getString(R.string.mine_voice_duration), formatDuration(player.getDuration()));

            if (index < dubVoices.size()) {
                MyVoiceBean myVoiceBean = dubVoices.get(index);
                myVoiceBean.setTimeStamp(file.lastModified());
                myVoiceBean.setFileName(file.getName());
                myVoiceBean.setDuration(isFrozen);
                myVoiceBean.setSoundUrl(file.getName());

            } else {
                // New entries carry the full path from getDubFilePath as their sound URL.
                MyVoiceBean item = new MyVoiceBean(file.getName(), isFrozen, file.lastModified(), getDubFilePath(file.getName()));

                dubVoices.add(item);
            }
        }

        } finally {
            // Released in finally so the native player is freed even when a file fails to prepare.
            player.release();
        }

        // Newest first by lastModified: times 100, 300 and 200 become 300, 200, 100.
        Collections.sort(dubVoices, new Comparator<MyVoiceBean>() {
            @Override
            public int compare(MyVoiceBean a, MyVoiceBean b) {
                if (a.getTimeStamp() > b.getTimeStamp()) {
                    return -1;
                } else if (a.getTimeStamp() == b.getTimeStamp()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    //重命名
    public boolean renameFavoriteFile(String oldName, String newName) {
        // Empty or null names fail before the disk is touched.
        if (TextUtils.isEmpty(oldName) || TextUtils.isEmpty(newName)) {
            return false;
        }

        File oldFile = new File(AudioFileManager.getFavoriteFilePath(oldName));
        File newFile = new File(AudioFileManager.getFavoriteFilePath(newName));

        // Fails when the source is missing or the target name is taken, so an existing file is
        // never overwritten.
        if (oldFile.exists() == false) {
            return false;
        }
        if (newFile.exists()) {
            return false;
        }
        boolean result = oldFile.renameTo(newFile);

        // On success the list is rebuilt from disk so names and order match; a reload error is
        // only printed, and true is still returned.
        if (result) {
            try {
                loadFavoriteFiles();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    // 重命名收藏的语音包
    public boolean renameFavoritePackage(MyVoiceBean bean, String name) {

        if (bean == null || TextUtils.isEmpty(name)) {
            return false;
        }

        // All stored packages are read, edited in memory and written back as a whole.
        ArrayList<IxmeLinDetailItem> favoriteItemList = getFavoriteVoicePackages();

        if (favoriteItemList == null || favoriteItemList.isEmpty()) {
            return false;
        }

        IxmeLinDetailItem targetItem = null;

        for (IxmeLinDetailItem item : favoriteItemList) {
            if (item.id == bean.getId()) {
                targetItem = item;
                break;
            }
        }

        if (targetItem == null) {
            return false;
        }

        // If another package already uses the name, a toast is shown and the rename is rejected;
        // keeping the package's own current title is allowed.
        for (IxmeLinDetailItem item : favoriteItemList) {
            if (item.id == targetItem.id) continue;

            if (name.equals(item.title)) {
                ToastUtils.showMessage(ResourceUtils.getString(R.string.rename_failed));
                return false;
            }
        }

        // Changes the object held in favoriteItemList, so the set built below carries the new
        // title.
        targetItem.title = name;

        // 取得收藏列表实例
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences("favoriteIxriLio", Context.MODE_PRIVATE);
        // Every package, the renamed one included, is turned back into JSON for the new set.
        Set<String> set = new HashSet<String>();

        for (IxmeLinDetailItem item : favoriteItemList) {
            set.add(GsonUtils.toJson(item));
        }

        SharedPreferences.Editor editor = preferences.edit();
        // Clears "fds" first, then writes the new set through the same editor; apply commits each
        // change asynchronously.
        editor.putStringSet("fds", null);
        editor.apply();

        editor.putStringSet("fds", set);
        editor.apply();

        return true;
    }

    public boolean renameDubFile(String oldName, String newName) {

        if (TextUtils.isEmpty(oldName) || TextUtils.isEmpty(newName)) {
            return false;
        }

        // Paths come from getMyDubFavoriteFilePath, and the same checks as in renameFavoriteFile
        // apply: empty names, a missing source or a taken target.
        File oldFile = new File(AudioFileManager.getMyDubFavoriteFilePath(oldName));
        File newFile = new File(AudioFileManager.getMyDubFavoriteFilePath(newName));

        if (oldFile.exists() == false) {
            return false;
        }
        if (newFile.exists()) {
            return false;
        }

        boolean result = oldFile.renameTo(newFile);
        // On success dubVoices is reloaded from the dub folder; a reload error is printed, and
        // true is still returned.
        if (result) {
            try {
                loadDubVoices();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public void loadFavoriteFiles() throws IOException {
        // Same steps as loadDubVoices, applied to the favorite folder and favoriteFiles.
        favoriteFiles = new ArrayList<>();

        String path = AudioFileManager.getFavoriteFilePath();
        File[] files = new File(path).listFiles();
        MediaPlayer player = new MediaPlayer();
        try {
        for (int index = 0; index < files.length; index++) {
            File file = files[index];
            player.reset();
            player.setDataSource(context, Uri.parse(file.getAbsolutePath()));
            player.prepare();
            String duration = String.format(Locale.UK, ResourceUtils.getString(R.string.mine_voice_duration), formatDuration(player.getDuration()));

            if (index < favoriteFiles.size()) {
                MyVoiceBean myVoiceBean = favoriteFiles.get(index);
                myVoiceBean.setTimeStamp(file.lastModified());
                myVoiceBean.setFileName(file.getName());
                myVoiceBean.setDuration(duration);
                myVoiceBean.setSoundUrl(file.getName());
            } else {
                // New entries carry the full path from getFavoriteFilePath as their sound URL.
                MyVoiceBean item = new MyVoiceBean(file.getName(), duration, file.lastModified(), getFavoriteFilePath(file.getName()));
                favoriteFiles.add(item);
            }
        }

        } finally {
            // Frees the player even if a file fails, as in loadDubVoices.
            player.release();
        }

        // Newest first by lastModified, the same order as dubVoices.
        Collections.sort(favoriteFiles, new Comparator<MyVoiceBean>() {
            @Override
            public int compare(MyVoiceBean a, MyVoiceBean b) {
                if (a.getTimeStamp() > b.getTimeStamp()) {
                    return -1;
                } else if (a.getTimeStamp() == b.getTimeStamp()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }
}
