/*
 * Stores two favourite lists in private SharedPreferences, each as a string set of JSON objects:
 * anchors in file "favoriteAnchor" under key "fas", and detail items in "favoriteIxriLio" under
 * "fds". The public wrappers fix those file and key pairs and pass them to saveFavorite,
 * loadFavorites and removeFavorite. The key alone chooses the item type: "fas" means anchor items
 * and any other key means detail items, so a mismatched item fails on the cast. A set has no
 * order, so each entry carries a serial that loadFavorites sorts by and removeFavorite renumbers.
 */
package app.ixrilio.favorite;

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
import java.util.Iterator;
import java.util.Set;
import com.blankj.utilcode.util.GsonUtils;

public class IxmeLinFavorites {
    public static void saveFavorite(BaseItem item, String fileName, String key) {
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Set<String> stringSet = preferences.getStringSet(key, null);
        String json;
        // The set from getStringSet is copied before it is changed, because SharedPreferences does
        // not allow changes to the instance it returns.
        Set<String> hashSet = stringSet == null ? new HashSet<>() : new HashSet<>(stringSet);
        if (key.equals("fas")) {
            IxmeLinAnchorItem anchorItem = (IxmeLinAnchorItem) item;
            // The new entry's serial is one past the current count, so it sorts last. For example,
            // with three stored entries it gets 4. The caller's anchor object itself receives this
            // serial.
            anchorItem.serial = hashSet.size() + 1;
            json = GsonUtils.toJson(anchorItem);
        } else {
            IxmeLinDetailItem detailItem = (IxmeLinDetailItem) item;
            // For detail items a copy is serialized instead, so the caller's item keeps its own
            // serial.
            IxmeLinDetailItem detailCopy = new IxmeLinDetailItem(detailItem.serial, detailItem.id, detailItem.title, detailItem.url, detailItem.isFavorite, detailItem.playTime, detailItem.iconURL);
            detailCopy.serial = hashSet.size() + 1;
            json = GsonUtils.toJson(detailCopy);
        }
        System.out.println(json);
        // Entries are whole JSON strings, so the set drops an entry only when its JSON is
        // identical, serial included.
        hashSet.add(json);
        SharedPreferences.Editor editor = preferences.edit();
        // The set is cleared first so that the changed set gets stored
        editor.putStringSet(key, null);
        editor.apply();
        editor.putStringSet(key, hashSet);
        editor.apply();
    }

    /**
     * Returns null when the key has never been stored. Otherwise it returns every stored entry,
     * parsed and sorted by ascending serial, with the element type chosen by the key as in
     * saveFavorite.
     */
    public static ArrayList<? extends BaseItem> loadFavorites(String fileName, String key) {
        if (key.equals("fas")) {
            ArrayList anchors = new ArrayList();
            Set<String> stringSet = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).getStringSet(key, null);
            if (stringSet == null) {
                return null;
            }
            Iterator<String> iterator = stringSet.iterator();
            while (iterator.hasNext()) {
                anchors.add(GsonUtils.fromJson(iterator.next(), IxmeLinAnchorItem.class));
            }
            // Sorts by ascending serial and treats equal serials as 0. Collections.sort is stable,
            // so entries with equal serials keep the set's iteration order.
            Collections.sort(anchors, new Comparator<IxmeLinAnchorItem>() {
                @Override // java.util.Comparator
                public int compare(IxmeLinAnchorItem first, IxmeLinAnchorItem second) {
                    int firstSerial = first.serial;
                    int secondSerial = second.serial;
                    if (firstSerial < secondSerial) {
                        return -1;
                    }
                    return firstSerial == secondSerial ? 0 : 1;
                }
            });
            return anchors;
        }
        ArrayList voicePacks = new ArrayList();
        Set<String> stringSet = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).getStringSet(key, null);
        if (stringSet == null) {
            return null;
        }
        Iterator<String> iterator = stringSet.iterator();
        while (iterator.hasNext()) {
            voicePacks.add(GsonUtils.fromJson(iterator.next(), IxmeLinDetailItem.class));
        }
        Collections.sort(voicePacks, new Comparator<IxmeLinDetailItem>() {
            @Override // java.util.Comparator
            public int compare(IxmeLinDetailItem first, IxmeLinDetailItem second) {
                int firstSerial = first.serial;
                int secondSerial = second.serial;
                if (firstSerial < secondSerial) {
                    return -1;
                }
                return firstSerial == secondSerial ? 0 : 1;
            }
        });
        return voicePacks;
    }

    /**
     * Rebuilds the stored set from the sorted list, leaving out entries whose id matches the given
     * item, and renumbers the rest from 1 in their current order. For example, serials 1, 2, 3
     * with the second removed become 1, 2.
     */
    public static void removeFavorite(BaseItem item, String fileName, String key) {
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        HashSet hashSet = new HashSet();
        ArrayList arrayList = new ArrayList();
        if (key.equals("fas")) {
            ArrayList<IxmeLinAnchorItem> anchors = (ArrayList<IxmeLinAnchorItem>) loadFavorites(fileName, key);
            IxmeLinAnchorItem anchorItem = (IxmeLinAnchorItem) item;
            // With nothing stored there is nothing to remove, and the preferences are left as they
            // are.
            if (anchors == null) {
                return;
            }
            Iterator<IxmeLinAnchorItem> iterator = anchors.iterator();
            while (iterator.hasNext()) {
                IxmeLinAnchorItem next = iterator.next();
                if (next.id != anchorItem.id) {
                    // The set grows by one for each kept entry, so its size before adding gives
                    // consecutive serials 1, 2, 3 and so on.
                    next.serial = hashSet.size() + 1;
                    System.out.println("serial: " + next.serial + " title: " + next.title);
                    hashSet.add(GsonUtils.toJson(next));
                }
            }
        } else {
            ArrayList<IxmeLinDetailItem> voicePacks = (ArrayList<IxmeLinDetailItem>) loadFavorites(fileName, key);
            IxmeLinDetailItem detailItem = (IxmeLinDetailItem) item;
            if (voicePacks == null) {
                return;
            }
            Iterator<IxmeLinDetailItem> iterator = voicePacks.iterator();
            while (iterator.hasNext()) {
                IxmeLinDetailItem next = iterator.next();
                if (next.id != detailItem.id) {
                    next.serial = hashSet.size() + 1;
                    System.out.println("serial: " + next.serial + " title: " + next.title);
                    hashSet.add(GsonUtils.toJson(next));
                }
            }
        }
        // As in saveFavorite, the key is cleared before the rebuilt set is written, and commit
        // makes the final write synchronous. If every entry was removed, an empty set is stored,
        // so loadFavorites then returns an empty list rather than null.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, null);
        editor.apply();
        editor.putStringSet(key, hashSet);
        editor.commit();
    }

    /**
     * Each wrapper passes the fixed file and key pair for its item type, and the matching get and
     * remove wrappers must use the same pair to see these entries.
     */
    public static void addFavoriteAnchor(IxmeLinAnchorItem item) {
        saveFavorite(item, "favoriteAnchor", "fas");
    }

    public static void addFavoriteIxmeLin(IxmeLinDetailItem item) {
        saveFavorite(item, "favoriteIxriLio", "fds");
    }

    public static ArrayList<IxmeLinAnchorItem> getFavoriteAnchors() {
        return (ArrayList) loadFavorites("favoriteAnchor", "fas");
    }

    public static ArrayList<IxmeLinDetailItem> getFavoriteVoicePacks() {
        return (ArrayList) loadFavorites("favoriteIxriLio", "fds");
    }

    public static void removeFavoriteAnchor(IxmeLinAnchorItem item) {
        removeFavorite(item, "favoriteAnchor", "fas");
    }

    public static void removeFavoriteIxmeLin(IxmeLinDetailItem item) {
        removeFavorite(item, "favoriteIxriLio", "fds");
    }
}
