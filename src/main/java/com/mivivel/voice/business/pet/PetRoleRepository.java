/*
 * Fetches the voice role list from the sound style endpoint and keeps two process-wide caches
 * built from the same response: display items and raw beans. Lookups by id scan these caches and
 * return null when nothing matches, including before the first load. loadRoles merges concurrent
 * callers: the first sends the request, later ones wait in the listener list, and one completion
 * delivers the result to all of them. A failed or empty result leaves the role cache empty, so the
 * next loadRoles call fetches again.
 */
package com.mivivel.voice.business.pet;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.pet.domain.PetRoleItem;
import com.mivivel.voice.business.pet.domain.PetRoles;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 宠物角色库：拉取接口中的 {@code celebrityList}，在进程级缓存角色列表与原始 bean，供按 id 查找。
 */
public final class PetRoleRepository {

    private static final String TAG = "PetRoleRepository";

    /**
     * Replaced as a whole list on success and never edited in place; volatile makes the new
     * reference visible to readers on other threads.
     */
    private static volatile List<PetRoleItem> cachedRoles = Collections.emptyList();

    /** 与 {@link #cachedRoles} 同次解析的原始 bean，供 {@link #findStyleBean} 按 id 还原。 */
    private static volatile List<CelebrityAndCloneBean> cachedStyleBeans = Collections.emptyList();

    /** 请求仍在进行时，新的调用只登记 listener，不再发第二个请求。 */
    private static volatile boolean fetching;

    /**
     * Listeners waiting for the request in flight; the list also serves as the lock that guards
     * fetching and itself.
     */
    private static volatile List<OnRolesLoadedListener> pendingListeners = new ArrayList<>();

    public interface OnRolesLoadedListener {
        void onRolesLoaded(List<PetRoleItem> roles);
    }

    private PetRoleRepository() {
    }

    /**
     * 纯映射：{@link CelebrityAndCloneBean} → {@link PetRoleItem}（剔除 null 与无 title 项）。
     */
    public static List<PetRoleItem> mapRoles(List<CelebrityAndCloneBean> beans) {
        if (beans == null) {
            return Collections.emptyList();
        }
        List<PetRoleItem> roles = new ArrayList<>();
        for (CelebrityAndCloneBean bean : beans) {
            // Beans without a non-blank title are dropped, so the role list can be shorter than
            // the raw bean list, and indexes in the two caches need not line up.
            if (bean == null || isEmpty(bean.getTitle())) {
                continue;
            }
            // The id is stored as the decimal string of the bean id, the same form findStyleBean
            // compares against.
            roles.add(new PetRoleItem(String.valueOf(bean.getId()), bean.getTitle(),
                    bean.getImgUrl(), bean.getSoundUrl(), false, bean.getLanguageCode()));
        }
        return roles;
    }

    /** 从接口 {@code data} 解析 {@code celebrityList} 为原始 bean 列表；解析失败返回空列表。 */
    public static List<CelebrityAndCloneBean> parseStyleBeans(BaseItem response) {
        if (response == null || isEmpty(response.getData())) {
            return Collections.emptyList();
        }
        try {
            JSONObject json = JSON.parseObject(response.getData());
            if (json == null) {
                return Collections.emptyList();
            }
            // A null result from the array parse becomes an empty list, so callers can iterate
            // without checks.
            List<CelebrityAndCloneBean> beans = JSON.parseArray(json.getString("celebrityList"), CelebrityAndCloneBean.class);
            return beans != null ? beans : Collections.emptyList();
        } catch (JSONException e) {
            return Collections.emptyList();
        }
    }

    /** 从接口 {@code data} 解析 {@code celebrityList} 并映射为角色列表；解析失败返回空列表。 */
    public static List<PetRoleItem> parseRoles(BaseItem response) {
        if (response == null || isEmpty(response.getData())) {
            return Collections.emptyList();
        }
        try {
            JSONObject json = JSON.parseObject(response.getData());
            if (json == null) {
                return Collections.emptyList();
            }
            return mapRoles(JSON.parseArray(json.getString("celebrityList"), CelebrityAndCloneBean.class));
        } catch (JSONException e) {
            return Collections.emptyList();
        }
    }

    /** 当前缓存的角色（可能为空，调用方需兜底）。 */
    public static List<PetRoleItem> getCachedRoles() {
        return cachedRoles;
    }

    /** 按 id 取缓存中的原始 {@link CelebrityAndCloneBean}；找不到返 null。 */
    public static CelebrityAndCloneBean findStyleBean(String celebrityCode) {
        for (CelebrityAndCloneBean bean : cachedStyleBeans) {
            if (String.valueOf(bean.getId()).equals(celebrityCode)) {
                return bean;
            }
        }
        return null;
    }

    /** 按 id 取 title；找不到返 null。 */
    public static String findTitle(String id) {
        for (PetRoleItem r : cachedRoles) {
            if (r.getId().equals(id)) {
                return r.getTitle();
            }
        }
        return null;
    }

    /** 按 id 取完整角色；找不到返 null。 */
    public static PetRoleItem findRole(String id) {
        for (PetRoleItem r : cachedRoles) {
            if (r.getId().equals(id)) {
                return r;
            }
        }
        return null;
    }

    /**
     * 懒加载角色：缓存非空立即回调；否则拉接口解析后回调。
     * 同一时间只发一个请求；失败时回调空列表。
     */
    public static void loadRoles(OnRolesLoadedListener listener) {
        // Fast path outside the lock: a non-empty cache is delivered synchronously on the calling
        // thread.
        if (!cachedRoles.isEmpty()) {
            listener.onRolesLoaded(cachedRoles);
            return;
        }
        synchronized (pendingListeners) {
            // The listener is registered before the check, so either the request already in flight
            // or the one started below delivers to it.
            boolean alreadyFetching = fetching;
            pendingListeners.add(listener);
            if (alreadyFetching) {
                return;
            }
            fetching = true;
        }
        // The request runs outside the lock, and only the caller that set fetching reaches this
        // point.
        NetWork.requestWithToken(NetWork.NEW_SOUND_STYLE, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                List<PetRoleItem> resolved = parseRoles(item);
                List<CelebrityAndCloneBean> styleBeans = parseStyleBeans(item);
                // 接口有数据却解析出空列表时记警告日志
                if (resolved.isEmpty() && styleBeans.isEmpty() && item != null && !isEmpty(item.getData())) {
                    Log.w(TAG, "roles parsed empty from non-empty data");
                }
                // Both caches are replaced before listeners run, so lookups made from inside a
                // callback see the new data.
                cachedRoles = resolved;
                cachedStyleBeans = styleBeans;
                dispatchPending(resolved);
            }

            @Override
            public void onFailed(Exception exception) {
                // On failure the caches keep their previous contents and listeners receive an
                // empty list.
                dispatchPending(Collections.emptyList());
            }
        });
    }

    /** 结束本次请求，并把挂起的全部 listener 一次回调。 */
    private static void dispatchPending(List<PetRoleItem> roles) {
        List<OnRolesLoadedListener> callbacks;
        synchronized (pendingListeners) {
            // fetching is cleared and the list emptied under the lock, then listeners run outside
            // it, so a listener that calls loadRoles again starts a fresh request instead of
            // waiting on a finished one.
            fetching = false;
            callbacks = new ArrayList<>(pendingListeners);
            pendingListeners.clear();
        }
        for (OnRolesLoadedListener cb : callbacks) {
            cb.onRolesLoaded(roles);
        }
    }

    /** 按该角色在缓存里的索引定色调；不在缓存中时为 MINT。 */
    public static PetRoles.AvatarTone toneOf(String roleId) {
        // Tone follows the role's position in the cached list, so the same id can get another tone
        // if the server order changes.
        for (int index = 0; index < cachedRoles.size(); index++) {
            if (cachedRoles.get(index).getId().equals(roleId)) {
                return PetRoles.avatarTone(index);
            }
        }
        return PetRoles.AvatarTone.MINT;
    }

    private static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty.
        return s == null || s.trim().isEmpty();
    }
}
