/*
 * Supplies the item list for one anchor's detail screen, either rebuilt from locally stored
 * self-made data or fetched page by page from the server and merged into one growing list. request
 * sends the current page index, the last list identifier and the anchor id. A non-empty page is
 * appended to the list, or becomes the list if there is none yet. Serials are then renumbered and
 * favorite flags set from FavoriteManager; an empty page marks the end. nextPage and lastPage move
 * pageIndex before calling request, and the appreciation calls post an event, then re-query its
 * status through OnEventCallback.
 */
package com.mivivel.voice.business.ixrilio.detail;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.favorite.FavoriteManager;
import com.mivivel.voice.business.selfmade.bean.MadeVoiceItem;
import com.mivivel.voice.business.selfmade.bean.SelfMadeItem;
import com.mivivel.voice.business.selfmade.utils.SpSelfMadeDataUtils;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IxmeLinDetailPresenter implements BasePresenter {

    private int pageIndex = 0;  // 用来记录当前请求的页
    /**
     * Once set to true, request skips the network and only fires the callback; nothing here sets
     * it back to false.
     */
    private boolean isLastPage = false;  // 是否最后一页
    private int pageSize = 0;  // size of the page last received

    IxmeLinAnchorItem anchorItem;
    /**
     * Stays null until the first non-empty page arrives; its lid is sent back with each later
     * request.
     */
    IxmeLinDetailListItem detailListItem;

    Context context;

    public IxmeLinDetailPresenter(Context context, IxmeLinAnchorItem item) {
        this.context = context;
        this.anchorItem = item;
    }

    /**
     * Self-made anchors get a fresh list rebuilt from storage on every call, while other anchors
     * get the accumulated server list, or null before any page has loaded.
     */
    public ArrayList<IxmeLinDetailItem> getList() {
        if (anchorItem.isSelfMade) {
            return getLocationSelfMadeList();
        } else if (detailListItem == null) {
            return null;
        } else {
            return detailListItem.list;
        }
    }

    /**
     * Uses only the first stored entry whose id equals the anchor id; for example, an entry with
     * three voice items yields items with serials 1, 2 and 3. Returns an empty list when nothing
     * matches or the anchor is not self-made.
     */
    public ArrayList<IxmeLinDetailItem> getLocationSelfMadeList() {
        ArrayList<IxmeLinDetailItem> ixmeLinDetailItems = new ArrayList<IxmeLinDetailItem>();
        List<SelfMadeItem> selfMadeItems = SpSelfMadeDataUtils.getSelfMadeItems();
        if (null != selfMadeItems && !selfMadeItems.isEmpty() && anchorItem != null && anchorItem.isSelfMade) {
            for (SelfMadeItem selfMadeItem : selfMadeItems) {
                if (null != selfMadeItem && selfMadeItem.id == anchorItem.id) {
                    List<MadeVoiceItem> voiceItems = selfMadeItem.getVoiceItems();
                    if (null != voiceItems && !voiceItems.isEmpty()) {
                        for (int i = 0; i < voiceItems.size(); i++) {
                            MadeVoiceItem madeVoiceItem = voiceItems.get(i);
                            IxmeLinDetailItem ixmeLinDetailItem = new IxmeLinDetailItem();
                            ixmeLinDetailItem.setSerial(i + 1);
                            ixmeLinDetailItem.id = madeVoiceItem.getId();
                            ixmeLinDetailItem.url = madeVoiceItem.getFilePath();
                            ixmeLinDetailItem.isFavorite = false;
                            ixmeLinDetailItem.title = madeVoiceItem.getFileName();
                            ixmeLinDetailItem.playTime = madeVoiceItem.getTimes();
                            ixmeLinDetailItem.isExpandable = false;
                            ixmeLinDetailItem.isPlay = false;
                            ixmeLinDetailItem.isSelfMade = true;
                            ixmeLinDetailItems.add(ixmeLinDetailItem);
                        }
                    }
                    // 只取第一个匹配的自制包
                    break;
                }
            }
        }

        return ixmeLinDetailItems;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    // 判断收藏按钮的状态
    public boolean updateAnchorFavoriteStatus() {
        ArrayList<IxmeLinAnchorItem> list = FavoriteManager.getAnchorItemList();
        if (list != null && list.size() > 0) {
            for (IxmeLinAnchorItem item : list) {
                if (item.id == this.anchorItem.id) {
                    return true;
                }
            }
        }

        return false;
    }

    // 更新收藏状态
    private void updateDetailFavoriteStatus() {
        ArrayList<IxmeLinDetailItem> list = FavoriteManager.getDetailItemList();
        if (list != null && list.size() > 0) {
            for (IxmeLinDetailItem favoriteDetailItem : list) {
                // Compares every favorite against every loaded item; flags are only ever switched
                // on here, so an item that was already marked stays marked.
                for (IxmeLinDetailItem detailItem : this.detailListItem.list) {
                    if (favoriteDetailItem.id == detailItem.id) {
                        detailItem.isFavorite = true;
                    }
                }
            }
        }
    }

    // 评价状态
    public void isAppreciate(final OnEventCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("cid", this.anchorItem.id);
        NetWork.requestWithToken(NetWork.PACKAGE_APPRECIATE_STATUS, JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                try {
                    JSONObject jsonObject = new JSONObject(item.getData());
                    // The server's "live" value is passed through as the status. If parsing fails
                    // or the network fails, the callback reports 0.
                    int isLive = jsonObject.getInt("live");
                    callback.onFinish(isLive, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFinish(0, "");
                }
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFinish(0, "");
            }
        });
    }

    public void request(final OnUpdateDataCallback callBack) {
        // With a null anchorItem neither branch runs and callBack is never invoked.
        if (anchorItem != null && !isLastPage) {
            Map<String, Object> params = new HashMap<>();
            // The first request sends lid 0 because no list identifier has been received yet.
            params.put("lid", this.detailListItem != null ? this.detailListItem.lid : 0);
            params.put("cid", this.anchorItem.id);
            params.put("pi", pageIndex);

            NetWork.requestWithToken(NetWork.PACKAGE, JSON.toJSONString(params), new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem item) {
                    IxmeLinDetailListItem litem = JSON.parseObject(item.getData(), IxmeLinDetailListItem.class);
                    // If the response has no list at all, nothing changes and isLastPage stays
                    // false, so the same page can be requested again.
                    if (litem.list != null) {
                        // Recorded even when zero, so after the final empty page getPageSize
                        // returns 0.
                        pageSize = litem.list.size();
                        if (litem.list.size() > 0) {   // 当次请求有数据返回
                            // An existing but empty list is replaced wholesale rather than
                            // appended to.
                            if (detailListItem != null && detailListItem.list.size() > 0) {
                                detailListItem.list.addAll(litem.list); // 拼接上次数据
                                detailListItem.lid = litem.lid;   // 更新标识码
                            } else {  // 当次请求代表初始化
                                detailListItem = litem;
                            }
                            detailListItem.updateSerial();  // 更新序号
                            updateDetailFavoriteStatus();
                        } else {  // 当次请求没有数据返回
                            isLastPage = true;
                        }
                    }

                    if (callBack != null) {
                        callBack.onFinish();
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    // A failure whose message is exactly "401" clears the stored account data
                    // before the caller is notified.
                    if (String.valueOf(401).equals(e.getMessage()))
                        AccountManager.resetAccountData(null);
                    if (callBack != null) {
                        callBack.onFinish();
                    }
                }
            });

        } else if (anchorItem != null) {
            if (callBack != null) {
                callBack.onFinish();
            }
        }
    }

    public void nextPage(OnUpdateDataCallback callback) {
        // The index advances before the request, e.g. 0 becomes 1, and stays advanced even if
        // request returns early because the last page was reached.
        pageIndex++;
        request(callback);
    }

    public void lastPage(OnUpdateDataCallback callback) {
        // Only steps back from pages above 1, e.g. 2 becomes 1, while page 1 stays put. The page
        // fetched after stepping back is appended to the existing list, not substituted for it.
        if (pageIndex > 1) {
            pageIndex--;
            request(callback);
        } else {
            // No request is made; the caller is told the update finished.
            callback.onFinish();
        }
    }

    // 评价
    public void onAppreciate(final OnEventCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 1);
        params.put("event_data", anchorItem.id);
        NetWork.requestWithToken(NetWork.PACKAGE_APPRECIATE, JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                // On success the status is fetched again through isAppreciate, so the callback
                // receives the server's live value. Otherwise the callback gets 2 with the server
                // message, or "fail" when that message is empty.
                if (item.getError() == 0) {
                    isAppreciate(callback);
                } else {
                    callback.onFinish(2, (item.getMessage().isEmpty() ? "fail" : item.getMessage()));
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A transport failure reports the same status 2 and "fail" text as a server-side
                // error with an empty message.
                callback.onFinish(2, "fail");
            }
        });
    }
}
