/*
 * Keeps the single pet state as one JSON string in local preferences and routes every read and
 * change through it. Each public method loads a fresh PetStateBean, lets a domain policy change or
 * inspect it, and writes the whole bean back, so no state is held in memory between calls. Methods
 * that touch quotas, vouchers or timed settlement first roll the daily quota over for today's date
 * and the current VIP flag, so the rule that follows sees today's allowance.
 */
package com.mivivel.voice.business.pet;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.pet.bean.PetStateBean;
import com.mivivel.voice.business.pet.domain.PetAction;
import com.mivivel.voice.business.pet.domain.PetActionPolicy;
import com.mivivel.voice.business.pet.domain.PetInventoryPolicy;
import com.mivivel.voice.business.pet.domain.PetProfilePolicy;
import com.mivivel.voice.business.pet.domain.PetQuotaPolicy;
import com.mivivel.voice.business.pet.domain.PetStage;
import com.mivivel.voice.business.pet.domain.PetTimeEngine;
import com.mivivel.voice.utils.DateUtil;
import com.mivivel.voice.utils.PreferencesUtil;

/**
 * 宠物状态门面：从本地存储读取 JSON 为 {@link PetStateBean}，修改后写回；规则计算委托给 domain 层。
 */
public final class PetManager {

    /**
     * Preference file and key that hold the whole serialized state; loadState and saveState must
     * use the same pair.
     */
    private static final String SP_NAME = "pet_state";
    private static final String KEY_STATE = "state";
    private static final String TAG = "PetManager";

    private PetManager() {
    }

    /** 增加一张指定动作的凭证并落库。 */
    public static void addVoucher(PetAction action) {
        PetStateBean state = loadState();
        PetInventoryPolicy.addVoucher(state, action);
        saveState(state);
    }

    /** 先按自然日翻转额度，再以免费方式执行动作并落库。 */
    public static boolean applyFreeAction(PetAction action) {
        PetStateBean state = loadState();
        // The VIP flag is read once and passed to both the rollover and the action, so the two
        // agree within one call.
        boolean vip = AccountManager.isVip();
        PetQuotaPolicy.rolloverIfNeeded(state, DateUtil.getFormatDate(), vip);
        boolean applied = PetActionPolicy.applyFreeAction(state, action, vip);
        // The state is saved even when the action is refused, so a rollover done above is kept.
        saveState(state);
        return applied;
    }

    /** 先按自然日翻转额度，再以付费方式执行动作并落库。 */
    public static boolean applyPaidAction(PetAction action) {
        PetStateBean state = loadState();
        boolean vip = AccountManager.isVip();
        PetQuotaPolicy.rolloverIfNeeded(state, DateUtil.getFormatDate(), vip);
        boolean applied = PetActionPolicy.applyPaidAction(state, action);
        saveState(state);
        return applied;
    }

    /** 当前能量是否允许开始录音。 */
    public static boolean canStartRecording() {
        // Reads stored energy only; no rollover or time settlement runs here, so the value is
        // whatever the last save left.
        return PetTimeEngine.canStartRecording(loadState().getEnergy());
    }

    /** 消耗一次免费额度并落库。false = 未能消耗。 */
    public static boolean consumeFreeQuota(PetAction action, boolean toInitiatedByPlayer) {
        PetStateBean state = loadState();
        boolean vip = AccountManager.isVip();
        PetQuotaPolicy.rolloverIfNeeded(state, DateUtil.getFormatDate(), vip);
        boolean ok = PetQuotaPolicy.consumeFree(state, action, toInitiatedByPlayer, vip);
        saveState(state);
        return ok;
    }

    /** 扣除一次互动消耗的能量并落库，返回扣后的能量值。 */
    public static int consumeInteractionEnergy() {
        PetStateBean state = loadState();
        // The returned value is read after the setter, so it is the energy after the deduction as
        // the time engine computed it.
        state.setEnergy(PetTimeEngine.consumeEnergy(state.getEnergy()));
        saveState(state);
        return state.getEnergy();
    }

    /** 消耗一张付费凭证并落库。false = 未能消耗。 */
    public static boolean consumePaidQuota(PetAction action) {
        PetStateBean state = loadState();
        boolean vip = AccountManager.isVip();
        PetQuotaPolicy.rolloverIfNeeded(state, DateUtil.getFormatDate(), vip);
        boolean ok = PetInventoryPolicy.consumePaidQuota(state, action);
        saveState(state);
        return ok;
    }

    /** 已处于 CREATED 阶段则原样返回；否则按当前账户态创建默认状态并落库。 */
    public static PetStateBean ensureProfile() {
        PetStateBean existing = loadState();
        // A fresh bean from empty or unreadable storage is not CREATED, so it falls through and is
        // replaced by a default state.
        if (existing.getStage() == PetStage.CREATED) {
            return existing;
        }
        // Creation overwrites whatever non-CREATED state was stored, using the current time,
        // today's date string and the VIP flag.
        PetStateBean created = PetProfilePolicy.createDefaultState(
                System.currentTimeMillis(), DateUtil.getFormatDate(), AccountManager.isVip());
        saveState(created);
        return created;
    }

    public static String getCurrentRole() {
        return loadState().getCurrentRole();
    }

    /** 当前宠物状态（每次从存储重新读取）。 */
    public static PetStateBean getState() {
        return loadState();
    }

    /** 查询某凭证库存数量。 */
    public static int getVoucherCount(PetAction action) {
        return PetInventoryPolicy.getVoucherCount(loadState(), action);
    }

    /** 改名；仅当 {@link PetProfilePolicy#isValidName(String)} 接受时落库。true=已改名。 */
    public static boolean renamePet(String rawName) {
        // Validation runs before any load, so a rejected name leaves storage untouched; an
        // accepted name is stored as given, with no trimming here.
        if (!PetProfilePolicy.isValidName(rawName)) {
            return false;
        }
        PetStateBean state = loadState();
        state.setPetName(rawName);
        saveState(state);
        return true;
    }

    /** 更新当前声线 id 并落库。 */
    public static void setCurrentRole(String roleId) {
        PetStateBean state = loadState();
        state.setCurrentRole(roleId);
        saveState(state);
    }

    /** 翻转额度后按当前时间结算状态并落库。 */
    public static PetStateBean syncState(boolean blockingActive) {
        PetStateBean state = loadState();
        boolean vip = AccountManager.isVip();
        PetQuotaPolicy.rolloverIfNeeded(state, DateUtil.getFormatDate(), vip);
        // Settlement runs after rollover and uses the current wall-clock time; blockingActive is
        // passed straight to the time engine.
        PetTimeEngine.settle(state, System.currentTimeMillis(), blockingActive);
        saveState(state);
        return state;
    }

    /** 翻转额度后仅对 Resting 状态按当前时间结算并落库。 */
    public static PetStateBean syncRestingState() {
        PetStateBean state = loadState();
        boolean vip = AccountManager.isVip();
        PetQuotaPolicy.rolloverIfNeeded(state, DateUtil.getFormatDate(), vip);
        PetTimeEngine.settleResting(state, System.currentTimeMillis());
        saveState(state);
        return state;
    }

    private static PetStateBean loadState() {
        // An empty default marks a first run; it yields a new bean that is not written until some
        // caller saves.
        String raw = PreferencesUtil.getPreferences(SP_NAME, KEY_STATE, "");
        if (raw.isEmpty()) {
            return new PetStateBean();
        }
        try {
            PetStateBean parsed = JSON.parseObject(raw, PetStateBean.class);
            // When parsing yields null, a new bean is returned instead, so callers never receive
            // null.
            return parsed != null ? parsed : new PetStateBean();
        } catch (JSONException e) {
            // 状态损坏时重置为新状态而不崩溃，并记日志便于排查。
            Log.e(TAG, "parse pet state failed", e);
            return new PetStateBean();
        }
    }

    private static void saveState(PetStateBean state) {
        // The whole bean is written each time and replaces the previous JSON, so when calls
        // interleave the last save wins.
        PreferencesUtil.setPreferences(SP_NAME, KEY_STATE, JSON.toJSONString(state));
    }
}
