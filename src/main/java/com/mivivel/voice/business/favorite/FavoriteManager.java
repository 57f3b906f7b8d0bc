/*
 * Keeps two favorite lists, anchors and details. Each list is a string set of JSON-serialized
 * items, stored under one key in its own SharedPreferences file. Adding numbers the new entry one
 * past the current set size. Reading parses every entry and sorts by that serial, because a set
 * has no order. Removing rebuilds the set from the sorted list, dropping the matching id and
 * renumbering the rest from 1. The anchor key decides which item type is used; any other key is
 * treated as the detail list.
 */
package com.mivivel.voice.business.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import com.blankj.utilcode.util.GsonUtils;

public class FavoriteManager {
    private static final String FAVORITE_DETAIL_SET = "favoriteIxriLio";
    private static final String FAVORITE_DETAIL_SET_KEY = "fds";
    private static final String FAVORITE_ANCHOR_SET = "favoriteAnchor";
    private static final String FAVORITE_ANCHOR_SET_KEY = "fas";

    public static void addAnchorItemToFavorite(IxmeLinAnchorItem item) {
        addItemToFavoriteSet(item, FAVORITE_ANCHOR_SET, FAVORITE_ANCHOR_SET_KEY);
    }

    public static void addDetailItemToFavorite(IxmeLinDetailItem item) {
        addItemToFavoriteSet(item, FAVORITE_DETAIL_SET, FAVORITE_DETAIL_SET_KEY);
    }

    /**
     * The item must match setKey: with the anchor key it must be an IxmeLinAnchorItem, otherwise
     * an IxmeLinDetailItem, or the cast below throws ClassCastException.
     */
    public static void addItemToFavoriteSet(BaseItem item, String prefName, String setKey) {
        //拿到存储空间
        SharedPreferences pref = MainApplication.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        Set<String> set = pref.getStringSet(setKey, null);

        // The set returned by getStringSet belongs to SharedPreferences and should not be
        // modified, so a new HashSet copy is edited instead.
        set = set == null ? new HashSet<>() : new HashSet<>(set);
        String json = "";
        if (setKey.equals(FAVORITE_ANCHOR_SET_KEY)) {//主播
            IxmeLinAnchorItem anchorItem = (IxmeLinAnchorItem) item;

            //给serial赋序号
            anchorItem.serial = set.size() + 1;
            json = GsonUtils.toJson(anchorItem);
        } else {//语料
            IxmeLinDetailItem detailItem = (IxmeLinDetailItem) item;
            //防止指向同一个引用
            IxmeLinDetailItem detailItem_new = new IxmeLinDetailItem(
                    detailItem.serial, detailItem.id, detailItem.title, detailItem.url,
                    detailItem.isFavorite, detailItem.playTime, detailItem.iconURL);
            // Because the serial is part of the JSON, adding an item that is already stored
            // produces a different string, so the set keeps both entries.
            detailItem_new.serial = set.size() + 1;
            json = GsonUtils.toJson(detailItem_new);
        }
        System.out.println(json);

        set.add(json);

        SharedPreferences.Editor editor = pref.edit();
        // The key is cleared first, then the changed copy is put back.
        editor.putStringSet(setKey, null);//把对应的数列置空
        editor.apply();
        editor.putStringSet(setKey, set);
        editor.apply();
    }

    /**
     * Returns null, not an empty list, when nothing has been stored under setKey. The wildcard
     * return type means callers cast to the concrete list type.
     */
    public static ArrayList<? extends BaseItem> getFavoriteList(String prefName, String setKey) {
        if (setKey.equals(FAVORITE_ANCHOR_SET_KEY)) {
            //取出主播数据
            final ArrayList<IxmeLinAnchorItem> list = new ArrayList<>();
            SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
            Set<String> s = sp.getStringSet(setKey, null);
            if (s == null) {
                return null;
            }
            for (String json : s) {
                list.add(GsonUtils.fromJson(json, IxmeLinAnchorItem.class));
            }
            //排序
            Collections.sort(list, new Comparator<IxmeLinAnchorItem>() {
                public int compare(IxmeLinAnchorItem o1, IxmeLinAnchorItem o2) {
                    if (o1.serial < o2.serial) {
                        return -1;
                    } else if (o1.serial == o2.serial) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            return list;
        } else {
            //取出语料数据
            final ArrayList<IxmeLinDetailItem> list = new ArrayList<>();
            SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
            Set<String> s = sp.getStringSet(setKey, null);
            if (s == null) {
                return null;
            }
            for (String json : s) {
                list.add(GsonUtils.fromJson(json, IxmeLinDetailItem.class));
            }
            //排序
            Collections.sort(list, new Comparator<IxmeLinDetailItem>() {
                public int compare(IxmeLinDetailItem o1, IxmeLinDetailItem o2) {
                    if (o1.serial < o2.serial) {
                        return -1;
                    } else if (o1.serial == o2.serial) {
                        return 0;
                    } else {
                        return 1;
                    }

                }
            });
            return list;
        }
    }

    /**
     * Unchecked cast of the anchor branch's list. The result is null when no anchors have been
     * saved.
     */
    public static ArrayList<IxmeLinAnchorItem> getAnchorItemList() {
        return (ArrayList<IxmeLinAnchorItem>) getFavoriteList(FAVORITE_ANCHOR_SET, FAVORITE_ANCHOR_SET_KEY);
    }

    public static ArrayList<IxmeLinDetailItem> getDetailItemList() {
        return (ArrayList<IxmeLinDetailItem>) getFavoriteList(FAVORITE_DETAIL_SET, FAVORITE_DETAIL_SET_KEY);
    }

    public static void removeAnchorItemFromFavorite(IxmeLinAnchorItem item) {
        removeItemFromFavoriteSet(item, FAVORITE_ANCHOR_SET, FAVORITE_ANCHOR_SET_KEY);
    }

    public static void removeDetailItemFromFavorite(IxmeLinDetailItem item) {
        removeItemFromFavoriteSet(item, FAVORITE_DETAIL_SET, FAVORITE_DETAIL_SET_KEY);
    }

    /**
     * Matches by id, so every stored entry with the item's id is removed. Survivors are renumbered
     * in sorted order: serials 1,2,3 with the id at serial 2 removed become 1,2.
     */
    public static void removeItemFromFavoriteSet(BaseItem item, String prefName, String setKey) {
        SharedPreferences pref = MainApplication.getInstance().getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        Set<String> newset = new HashSet<String>();
        ArrayList newList = new ArrayList();
        if (setKey.equals(FAVORITE_ANCHOR_SET_KEY)) {//主播
            newList = getFavoriteList(prefName, setKey);
            IxmeLinAnchorItem anchorItem_del = (IxmeLinAnchorItem) item;
            // With nothing stored, the method returns without writing anything.
            if (newList == null) {
                return;
            }
            for (Object object : newList) {
                IxmeLinAnchorItem anchorItem = (IxmeLinAnchorItem) object;
                if (anchorItem.id != anchorItem_del.id) {
                    // The new serial is taken from newset's size before the add, so kept entries
                    // are numbered 1, 2, 3 and so on in order.
                    anchorItem.serial = newset.size() + 1;
                    System.out.println("serial: " + anchorItem.serial + " title: " + anchorItem.title);
                    newset.add(GsonUtils.toJson(anchorItem));
                }
            }
        } else {
            newList = getFavoriteList(prefName, setKey);
            IxmeLinDetailItem detailItem_del = (IxmeLinDetailItem) item;
            if (newList == null) {
                return;
            }
            for (Object object : newList) {
                IxmeLinDetailItem detailItem = (IxmeLinDetailItem) object;
                if (detailItem.id != detailItem_del.id) {
                    detailItem.serial = newset.size() + 1;
                    System.out.println("serial: " + detailItem.serial + " title: " + detailItem.title);
                    newset.add(GsonUtils.toJson(detailItem));
                }
            }
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet(setKey, null);
        editor.apply();
        editor.putStringSet(setKey, newset);
        // Unlike the add path, the final write uses commit, which writes synchronously.
        editor.commit();
    }
}
