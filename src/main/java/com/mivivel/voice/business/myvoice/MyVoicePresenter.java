/*
 * Gathers the user's saved sounds into several lists and applies renames and deletes to them. The
 * favorite and dub lists come from scanning two audio directories: each file is probed with a
 * MediaPlayer for its duration, and the list is sorted newest first. The magic-voice list is read
 * through SolneViaSpUtils. The work list is decoded from JSON detail items in shared preferences.
 * The anchor list comes from FavoriteManager, and the sound-board packs come from a network
 * request. Delete methods take positions into the cached lists, and file renames rescan the
 * matching directory, so callers should re-read a list after changing it.
 */
package com.mivivel.voice.business.myvoice;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.LogUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.favorite.FavoriteManager;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.common.task.TaskCallback;
import util.ResourceUtils;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.DateUtil;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ToastUtil;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Presenter
 */

public class MyVoicePresenter {

    private static final Logger log = Logger.getLogger( MyVoicePresenter.class );

    /**
     * Name of the shared-preferences file that holds the favorite detail and anchor string sets.
     */
    private static final String FAVORITE_DETAIL_SET = "favoriteIxriLio";
    /**
     * Key of the string set in which each entry is one detail item serialized as JSON.
     */
    private static final String FAVORITE_DETAIL_SET_KEY = "fds";
    /**
     * Passing this key to getFavoriteList selects the anchor branch; any other key is decoded as
     * detail items.
     */
    private static final String FAVORITE_ANCHOR_SET_KEY = "fas";

    /**
     * Stays null until request succeeds with a non-empty list; getSoundBoardPackItemList hides the
     * null.
     */
    private List<IxmeLinAnchorItem> soundBoardPackItemList;


    /**
     * Set only by getSolneViaList; deleteSolneViaList indexes into it.
     */
    private List<MyVoiceBean> solneViaList;
    private Context context;
    /**
     * Files in the favorite directory, newest first; replaced on every updateMineVoiceFileList
     * call.
     */
    private List<MyVoiceBean> favoriteCollectionList;
    /**
     * Files in the dub directory, newest first; replaced on every myDubVoiceFileList call.
     */
    private List<MyVoiceBean> dubCollectionList;

    /**
     * Scans both directories at once, so construction does file and media I/O and passes on any
     * IOException from preparing a file.
     */
    public MyVoicePresenter(Context context) throws IOException {
        this.context = context;
        if (favoriteCollectionList == null) {
            favoriteCollectionList = new ArrayList<>();
            dubCollectionList = new ArrayList<>();
            updateMineVoiceFileList();
            myDubVoiceFileList();
         }
    }

    /**
     * 删除魔法声音
     * @param position
     */
    public void deleteSolneViaList(final int position) {
        // The stored record is removed by id before the in-memory entry, using the same position,
        // so both lose the same voice.
        SolneViaSpUtils.deleteMyVoiceById(solneViaList.get(position).getId());
        solneViaList.remove(position);
    }

    /**
     * 删除本地文件列表
     *
     * @param position
     */
    public void deleteFavoriteCollectionListFile(int position) {

        // The position refers to the newest-first order that updateMineVoiceFileList left in the
        // list.
        MyVoiceBean bean = favoriteCollectionList.get(position);
        File file = new File( AudioFileManager.getFavoriteFilePath() + "/" + bean.getFileName() );
        FileUtils.deleteRecursively( file );
        // Only the cached entry is dropped; the list is not rescanned, so the remaining positions
        // shift down by one.
        favoriteCollectionList.remove(position);
    }

    public List<IxmeLinAnchorItem> getAnchorItemList() {
        ArrayList<IxmeLinAnchorItem> favoriteAnchorItemList = FavoriteManager.getAnchorItemList();
        if (favoriteAnchorItemList != null) {
            // The list returned by FavoriteManager is reversed in place; a null result is passed
            // through unchanged.
            Collections.reverse( favoriteAnchorItemList );
        }
        return favoriteAnchorItemList;
    }

    /**
     * 收藏的声音列表
     *
     * @return
     */
    public List<MyVoiceBean> getFavoriteCollectionList() {
        return favoriteCollectionList;
    }

    public String getFilePath(final String fileName) {
        return AudioFileManager.getFavoriteFilePath() + "/" + fileName;
    }

    /**
     * 魔法声音列表
     * @return
     */
    public List<MyVoiceBean> getSolneViaList() {
        // The list read from storage is kept, so deleteSolneViaList positions refer to it. Call
        // this before deleting.
        solneViaList = new ArrayList<>();
        solneViaList = SolneViaSpUtils.getMyVoiceList();
        return solneViaList;
    }
    /**
     * 作品列表
     *
     * @return
     */
    public List<MyVoiceBean> getMemeSoundList() {

        // Items arrive sorted by serial, highest first, and are mapped in that order; when nothing
        // is stored, the result is an empty list rather than null.
        ArrayList<IxmeLinDetailItem> favoritePackDetail = getDetailItemList();
        List<MyVoiceBean> myVoiceList = new ArrayList<>();

        if (favoritePackDetail != null) {
            for (IxmeLinDetailItem item : favoritePackDetail) {
                MyVoiceBean bean = new MyVoiceBean();
                bean.setFileName( item.title );
                // playTime is formatted through getTime, not getData, so these durations use the
                // play-time resource rather than the minutes-seconds pattern.
                bean.setDuration( getTime(item.playTime) );
                bean.setSoundUrl( item.url );
                bean.setImgUrl( item.iconURL );
                bean.setId( item.id );
                myVoiceList.add(bean);
            }
        }
        return myVoiceList;
    }

    /**
     * 配音声音列表
     * @return
     */
    public List<MyVoiceBean> getMyDubCollectionList() {
        return dubCollectionList;
    }

    public String getMyDubFilePath(String  fileName) {
        return  AudioFileManager.getDubMyVoiceFilePath() + "/" + fileName;
    }

    /**
     * 音效列表
     *
     * @return
     */
    public List<IxmeLinAnchorItem> getSoundBoardPackItemList() {
        // A fresh empty list is returned before a successful request, so callers never receive
        // null here.
        return soundBoardPackItemList == null ? new ArrayList<IxmeLinAnchorItem>() : soundBoardPackItemList;
    }

    public IxmeLinDetailItem getIxmeLinDetailItem(final MyVoiceBean bean) {
        ArrayList<IxmeLinDetailItem> favoritePackDetail = getDetailItemList();
        IxmeLinDetailItem ixmeLinDetailItem = new IxmeLinDetailItem();
        // The loop does not stop at a match, so if several stored items share an id, the last one
        // in serial order wins; with no match, the new empty item is returned.
        for (IxmeLinDetailItem item : favoritePackDetail) {
            if (item.id == bean.getId()) {
                ixmeLinDetailItem = item;
            }
        }
        return ixmeLinDetailItem;
    }

    /**
     * 是否存在同名声音
     * @param fileName
     * @return
     */
    public boolean isExistSolneViaList(final String fileName) {
        // Reads storage afresh instead of using the cached list, and compares names exactly and
        // case-sensitively.
        List<MyVoiceBean> solneViaList = SolneViaSpUtils.getMyVoiceList();
        for (int j = 0; j < solneViaList.size(); j++) {
            if (solneViaList.get( j ).getFileName().equals( fileName )) {
                return true;
            }
        }

        return false;
    }

    public void myDubVoiceFileList () throws IOException {
        dubCollectionList = new ArrayList<>();
        //获取目录下的文件全路径
        String path = AudioFileManager.getDubMyVoiceFilePath();
        Log.e("路径内容", "myDubVoiceFileList: " + path);
        File[] allfiles = new File( path ).listFiles();
        // One player is reused for every file: reset returns it to the idle state that
        // setDataSource requires, and prepare runs synchronously so getDuration is valid right
        // after.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
        for (int i = 0; i < allfiles.length; i++) {
            File file = allfiles[i];
            mediaPlayer.reset();
            mediaPlayer.setDataSource( context, Uri.parse( file.getAbsolutePath() ) );
            mediaPlayer.prepare();
            // The duration is shown as total minutes and seconds, so 83000 ms gives "01:23", and
            // durations of an hour or more show more than 59 minutes.
            String duration = String.format( Locale.UK,
                                             ResourceUtils.getString( R.string.mine_voice_duration ),
                                             getData( mediaPlayer.getDuration() ) );

            if (i < dubCollectionList.size()) {
                MyVoiceBean bean = dubCollectionList.get( i );
                bean.setTimeStamp( file.lastModified() );
                bean.setFileName( file.getName() );
                bean.setDuration( duration );
                bean.setSoundUrl( file.getName() );
            } else {
                MyVoiceBean myVoiceBean = new MyVoiceBean( file.getName(), duration, file.lastModified(), getMyDubFilePath(file.getName()) );
                dubCollectionList.add( myVoiceBean );
            }
        }
        } finally {
            // Released in finally, so the player is freed even when a file fails to prepare and
            // the IOException propagates.
            mediaPlayer.release();
        }
        // Sorts by last-modified time in descending order; for example, stamps 300, 100 and 200
        // end up as 300, 200, 100.
        Collections.sort( dubCollectionList, new Comparator<MyVoiceBean>() {
            @Override
            public int compare(MyVoiceBean o1, MyVoiceBean o2) {
                if (o1.getTimeStamp() > o2.getTimeStamp()) {
                    return -1;
                } else if (o1.getTimeStamp() == o2.getTimeStamp()) {
                    return 0;
                }
                return 1;
            }
        } );
    }

    /**
     * 本地重命名
     *
     * @param fileName
     * @param fileNames
     * @return
     */
    public boolean renameFavoriteFile(String fileName, String fileNames) {
        // Both the old and the new name must be non-empty.
        if (TextUtils.isEmpty( fileName ) || TextUtils.isEmpty( fileNames )) {
            return false;
        }
        String favoriteFilePath = AudioFileManager.getFavoriteFilePath( fileName );
        String favoriteFilePaths = AudioFileManager.getFavoriteFilePath( fileNames );
        File file = new File( favoriteFilePath );
        File files = new File( favoriteFilePaths );
        // The rename only proceeds when the source exists and nothing occupies the target name, so
        // an existing file is never overwritten.
        if (!file.exists()) {
            return false;
        }
        if (files.exists()) {
            return false;
        } else {
            boolean rename = file.renameTo( files );
            if (rename) {
                try {
                    // Rescanning after a successful rename puts the new name into the cached list
                    // and may reorder it.
                    updateMineVoiceFileList();
                } catch (IOException e) {
                    // A rescan failure is only printed; the method still reports the rename as
                    // successful.
                    e.printStackTrace();
                }
            }

            return rename;
        }


    }

    /**
     * 作品重命名
     *
     * @param myVoiceBean
     * @param name
     * @return
     */
    public boolean renameMemeSoundItem(final MyVoiceBean myVoiceBean, final String name) {
        if (myVoiceBean != null && !TextUtils.isEmpty( name )) {
            ArrayList<IxmeLinDetailItem> data = getDetailItemList();
            if (data != null && !data.isEmpty()) {
                // The work is located by id first; the title check below then ignores that same
                // item, so renaming a work to its current title is allowed.
                IxmeLinDetailItem detailItem = null;
                for (IxmeLinDetailItem item : data) {
                    if (item.id == myVoiceBean.getId()) {
                        detailItem = item;
                        break;
                    }
                }

                // 未找到该片段，丢弃更新
                if (detailItem == null) {
                    return false;
                }

                for (IxmeLinDetailItem item : data) {
                    // Another work that already has this title blocks the rename, and the user
                    // sees a toast.
                    if (item.id != detailItem.id && name.equals( item.title )) {
                        ToastUtil.show(ResourceUtils.getString(R.string.rename_failed));
                        return false;
                    }
                }

                // detailItem is an element of data, so the new title is carried into the set
                // serialized below.
                detailItem.title = name;
                SharedPreferences favoritePrefs = MainApplication.getInstance().getSharedPreferences(FAVORITE_DETAIL_SET, Context.MODE_PRIVATE);

                // Every detail item is re-serialized, so the stored set is rebuilt in full rather
                // than patched.
                Set<String> set = new HashSet<>();
                for (IxmeLinDetailItem item : data) {
                    set.add(GsonUtils.toJson( item ));
                }

                SharedPreferences.Editor editor = favoritePrefs.edit();
                // Putting null removes the key in shared preferences; the key is cleared and
                // applied before the new set is put and applied.
                editor.putStringSet(FAVORITE_DETAIL_SET_KEY, null);
                editor.apply();
                editor.putStringSet(FAVORITE_DETAIL_SET_KEY, set);
                editor.apply();
                return true;
            }

        }
        return false;
    }

    public boolean renameMyDubFile(String fileName, String fileNames) {
        if (TextUtils.isEmpty( fileName ) || TextUtils.isEmpty( fileNames )) {
            return false;
        }
        // Source and target paths are built with getMyDubFavoriteFilePath, while the dub list is
        // scanned from getDubMyVoiceFilePath.
        String favoriteFilePath = AudioFileManager.getMyDubFavoriteFilePath( fileName );
        String favoriteFilePaths = AudioFileManager.getMyDubFavoriteFilePath( fileNames );
        File file = new File( favoriteFilePath );
        File files = new File( favoriteFilePaths );
        if (!file.exists()) {
            return false;
        }
        if (files.exists()) {
            return false;
        } else {
            boolean rename = file.renameTo( files );
            if (rename) {
                try {
                    // Rescans the dub directory so the cached list shows the new name.
                    myDubVoiceFileList();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return rename;
        }
    }

    public void request(final BasePresenter.OnUpdateDataCallback callBack) {
        NetWork.requestWithToken(NetWork.CATEGORY_CONSUMABLE, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(final BaseItem item) {
                // An error code of -1 returns early without calling callBack.onFinish.
                if (item.getError() == -1) {
                    LogUtils.e( "==  请求失败 ==" );
                    return;
                }
                List<IxmeLinAnchorItem> packAnchorItemList = JSON.parseArray( item.getData(), IxmeLinAnchorItem.class );
                // Only a non-empty parse replaces the stored packs, so an empty or unparseable
                // reply keeps the previous list.
                if (packAnchorItemList != null && packAnchorItemList.size() > 0) {
                    setSoundBoardPackItemList( MyVoicePresenter.this, packAnchorItemList );
                }
                if (callBack != null) {
                    callBack.onFinish();
                }
            }

            @Override
            public void onFailed(final Exception e) {
                // A failure whose message is exactly "401" resets the account data; every failure
                // still calls onFinish.
                if (String.valueOf( 401 ).equals( e.getMessage() )) {
                    AccountManager.resetAccountData( null);
                }
                if (callBack != null) {
                    callBack.onFinish();
                }
            }
        });
    }

    public void updateMineVoiceFileList() throws IOException {
        favoriteCollectionList = new ArrayList<>();
        //获取目录下的文件全路径
        String path = AudioFileManager.getFavoriteFilePath();
        // Same steps as myDubVoiceFileList but over the favorite directory; renameFavoriteFile
        // calls this to refresh positions.
        File[] allfiles = new File( path ).listFiles();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
        for (int i = 0; i < allfiles.length; i++) {
            File file = allfiles[i];
            mediaPlayer.reset();
            mediaPlayer.setDataSource( context, Uri.parse( file.getAbsolutePath() ) );
            mediaPlayer.prepare();
            String duration = String.format( Locale.UK,
                                             ResourceUtils.getString( R.string.mine_voice_duration ),
                                             getData( mediaPlayer.getDuration() ) );

            if (i < favoriteCollectionList.size()) {
                MyVoiceBean bean = favoriteCollectionList.get( i );
                bean.setTimeStamp( file.lastModified() );
                bean.setFileName( file.getName() );
                bean.setDuration( duration );
                bean.setSoundUrl( file.getName() );
            } else {
                MyVoiceBean myVoiceBean = new MyVoiceBean( file.getName(), duration, file.lastModified(), getFilePath( file.getName() ) );
                favoriteCollectionList.add( myVoiceBean );
            }
        }
        } finally {
            mediaPlayer.release();
        }
        Collections.sort( favoriteCollectionList, new Comparator<MyVoiceBean>() {
            @Override
            public int compare(MyVoiceBean o1, MyVoiceBean o2) {
                if (o1.getTimeStamp() > o2.getTimeStamp()) {
                    return -1;
                } else if (o1.getTimeStamp() == o2.getTimeStamp()) {
                    return 0;
                }
                return 1;
            }
        } );
    }

    /**
     * 本地收藏的详情列表(作品数据)
     *
     * @return
     */
    public static ArrayList<IxmeLinDetailItem> getDetailItemList() {
        // Returns null when the key has never been written, so callers must check for null.
        return (ArrayList<IxmeLinDetailItem>) getFavoriteList( FAVORITE_DETAIL_SET, FAVORITE_DETAIL_SET_KEY );
    }

    /**
     * 获取本地数据，包括收藏列表以及收藏详情组
     *
     * @param fileKey
     * @param valueKey
     * @return
     */
    public static ArrayList<? extends BaseItem> getFavoriteList(String fileKey, String valueKey) {

        // The key alone decides which type the stored JSON is decoded into, and fileKey picks the
        // preferences file.
        if (valueKey.equals( FAVORITE_ANCHOR_SET_KEY )) {
            ArrayList<IxmeLinAnchorItem> detail = new ArrayList<>();
            SharedPreferences anchorPrefs = MainApplication.getInstance().getSharedPreferences(fileKey, Context.MODE_PRIVATE);
            // The stored value is a set, so identical JSON strings can appear only once, and the
            // read order is unspecified until the sort below.
            Set<String> set = anchorPrefs.getStringSet(valueKey, null);// 第二个参数为默认值，可为空
            if (set == null) {
                return null;
            }
            for (String s : set) {
                IxmeLinAnchorItem item = GsonUtils.fromJson( s, IxmeLinAnchorItem.class);
                detail.add( item );
            }

            Collections.sort(detail, new Comparator<IxmeLinAnchorItem>() {
                @Override
                public int compare(IxmeLinAnchorItem item1, IxmeLinAnchorItem item2) {
                    // Sorts by serial in descending order; for example, serials 2, 9 and 5 become
                    // 9, 5, 2.
                    if (item1.serial > item2.serial) {
                        return -1;
                    } else if (item1.serial == item2.serial) {
                        return 0;
                    } else
                        return 1;

                }
            });

            return detail;
        } else {
            ArrayList<IxmeLinDetailItem> detail = new ArrayList<>();
            SharedPreferences detailPrefs = MainApplication.getInstance().getSharedPreferences(fileKey, Context.MODE_PRIVATE);
            Set<String> set = detailPrefs.getStringSet(valueKey, null);// 第二个参数为默认值，可为空
            if (set == null) {
                return null;
            }
            for (String s : set) {
                IxmeLinDetailItem item = GsonUtils.fromJson( s, IxmeLinDetailItem.class);
                detail.add( item );
            }
            Collections.sort(detail, new Comparator<IxmeLinDetailItem>() {
                @Override
                public int compare(IxmeLinDetailItem item1, IxmeLinDetailItem item2) {
                    if (item1.serial > item2.serial) {
                        return -1;
                    } else if (item1.serial == item2.serial) {
                        return 0;
                    } else
                        return 1;

                }
            });

            return detail;
        }
    }

    /**
     * Static, so the network callback can set the field through the presenter reference it passes
     * in.
     */
    public static void setSoundBoardPackItemList(final MyVoicePresenter presenter, final List<IxmeLinAnchorItem> soundBoardPackItemList) {
        presenter.soundBoardPackItemList = soundBoardPackItemList;
    }

    private String getData(long duration) {
        // Whole minutes, then the seconds left over, each truncated; for example, 59,999 ms gives
        // 0 minutes and 59 seconds, shown as "00:59".
        return String.format( Locale.UK, "%02d:%02d", duration / 60000, duration / 1000 % 60 );
    }

    /**
     * 删除作品数据
     *
     * @param memeSoundItem
     */
    public void deleteMemeSoundItem(final MyVoiceBean memeSoundItem) {

        // The stored item is found by matching id and then passed to FavoriteManager for removal.
        IxmeLinDetailItem detailItem = getIxmeLinDetailItem( memeSoundItem );
        if (detailItem != null) {
            FavoriteManager.removeDetailItemFromFavorite(detailItem);
        }
    }
    /**
     * 删除本地文件列表
     *
     * @param position
     */
    public void deleteMyDubCollectionListFile(int position) {

        // Deletes the file first, then drops the cached entry at the same position; the list is
        // not rescanned.
        MyVoiceBean bean = dubCollectionList.get(position);
        File file = new File( AudioFileManager.getDubMyVoiceFilePath() + "/" + bean.getFileName() );
        FileUtils.deleteRecursively( file );
        dubCollectionList.remove(position);
    }
    private String getTime(int s) {
        // The number of seconds is passed through DateUtil.formatSecondsToHMS, and the result
        // fills the voice_package_play_time format string.
        return String.format(Locale.UK, StringUtils.getString(R.string.voice_package_play_time), DateUtil.formatSecondsToHMS(s));
    }

}
