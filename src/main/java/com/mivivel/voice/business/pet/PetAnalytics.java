/*
 * Sends pet-module analytics through TalkingDataSdkAnalyticsUtils.TalkingDate. Each call carries a
 * numeric event id, a literal made of a Chinese tag and hyphen-joined parameters, and a fixed
 * description. Each public method reports one event, except guideExposed, which adds a second one
 * for the two member-gate touchpoints. Enum arguments become lowercase names through literalOf,
 * null strings become "unknown" through safe, and booleans become the first or reselect scene
 * through sceneOf. The only state is a SharedPreferences flag that homeExposed uses to tell the
 * first home entry from later ones.
 */
package com.mivivel.voice.business.pet;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivivel.voice.business.pet.domain.GuideTouchpoint;
import com.mivivel.voice.business.pet.domain.PetAction;
import com.mivivel.voice.business.pet.domain.PetReminderType;
import com.mivivel.voice.business.pet.domain.PetVoucherSku;
import com.mivivel.voice.business.pet.voice.PetVoiceEvent;
import com.mivivel.voice.utils.TalkingDataSdkAnalyticsUtils;

import java.util.Locale;

/**
 * 宠物模块 TalkingData 打点门面
 *
 * 事件名为数字编码；literal 格式 "<中文标签>-<参数>"，枚举参数一律转小写。
 */
public final class PetAnalytics {

    /** 记录是否已进入过一居室 */
    private static final String SP_NAME = "pet_analytics";
    /**
     * Only homeExposed sets this flag, and nothing here clears it. A missing key reads as false,
     * meaning no earlier entry.
     */
    private static final String SP_KEY_HOME_ENTERED = "home_entered";

    /**
     * No instances; every member is static.
     */
    private PetAnalytics() {
    }

    /** 照顾动作生效 · literal 形如 "照顾动作-<动作>-<结果>" */
    public static void careAction(@NonNull PetAction action, @NonNull String result) {
        // The action becomes its lowercased enum name, and a null result would still be sent as
        // "unknown".
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_CARE_ACTION,
                "照顾动作-" + literalOf(action) + "-" + safe(result), "照顾动作生效");
    }

    /** 权益引导层曝光 · literal 形如 "引导层曝光-voice_member_gate"
     *  会员位点（VOICE/RENAME_MEMBER_GATE）另追加一发「会员弹窗曝光」。 */
    public static void guideExposed(@NonNull GuideTouchpoint touchpoint) {
        // Locale.US keeps lowercasing independent of the device locale, so VOICE_MEMBER_GATE
        // always becomes voice_member_gate.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_GUIDE_EXPOSED,
                "引导层曝光-" + touchpoint.name().toLowerCase(java.util.Locale.US),
                "权益引导层展示");
        // This is non-null only for VOICE_MEMBER_GATE and RENAME_MEMBER_GATE, so those two report
        // the guide exposure first and then the member dialog exposure.
        String ctx = vipContextOf(touchpoint);
        if (ctx != null) {
            TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VIP_DIALOG_EXPOSED,
                    "会员弹窗曝光-" + ctx, "变声/改名会员引导层展示");
        }
    }

    /** 一居室曝光 · literal 形如 "一居室曝光-first" / "一居室曝光-normal" */
    public static void homeExposed(@NonNull Context context) {
        // A private preferences file named by SP_NAME holds the single flag.
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The missing key defaults to false, so the first call gets first = true and later calls
        // get false.
        boolean first = !sp.getBoolean(SP_KEY_HOME_ENTERED, false);
        if (first) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a call right after this one already reads true.
            sp.edit().putBoolean(SP_KEY_HOME_ENTERED, true).apply();
        }
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_HOME_EXPOSED,
                "一居室曝光-" + (first ? "first" : "normal"), "用户进入一居室");
    }

    // ==================== 事件编号 ====================

    private static final String EVENT_HOME_EXPOSED = "430003";
    /**
     * Event ids passed as TalkingDate's first argument; each report method picks its id from these
     * constants.
     */
    private static final String EVENT_WIDGET_EXPOSED = "430001";
    private static final String EVENT_WIDGET_CLICK = "430002";
    private static final String EVENT_ROLE_PANEL_EXPOSED = "430004";
    private static final String EVENT_ROLE_SELECTED = "430005";
    private static final String EVENT_ROLE_PREVIEW = "430006";
    private static final String EVENT_QUOTA_EXHAUSTED = "430009";
    private static final String EVENT_CARE_ACTION = "430008";
    private static final String EVENT_GUIDE_EXPOSED = "430010";
    private static final String EVENT_VOICE_PRESS = "430011";
    private static final String EVENT_VOICE_CANCEL = "430012";
    private static final String EVENT_VOICE_ENERGY_BLOCKED = "430013";
    private static final String EVENT_VOICE_SUBMIT_BLOCKED = "430014";
    private static final String EVENT_VOICE_SUBMIT = "430015";
    private static final String EVENT_VOICE_GEN_SUCCESS = "430016";
    private static final String EVENT_VOICE_GEN_FAIL = "430017";
    private static final String EVENT_VOICE_REPLAY = "430018";
    private static final String EVENT_VIP_DIALOG_EXPOSED = "430019";
    private static final String EVENT_VIP_DIALOG_UPGRADE = "430020";
    private static final String EVENT_VOUCHER_EXPOSED = "430021";
    private static final String EVENT_VOUCHER_CLICK = "430022";
    private static final String EVENT_VOUCHER_SUCCESS = "430023";
    private static final String EVENT_VOUCHER_FAIL = "430024";
    private static final String EVENT_REMINDER_EXPOSED = "430025";
    private static final String EVENT_REMINDER_CTA = "430026";
    private static final String EVENT_SETTINGS_EXPOSED = "430027";
    private static final String EVENT_RENAME_SUBMIT = "430028";

    // ==================== scene / source / entry / route 等 literal ====================

    public static final String SCENE_FIRST = "first";      // 首次选角
    /**
     * SCENE_FIRST and SCENE_RESELECT are what sceneOf returns for firstVisit true and false.
     */
    public static final String SCENE_RESELECT = "reselect"; // 换选

    /**
     * Public literals kept next to the event ids. Inside this class, SCENE_* is read through
     * sceneOf and STAGE_* through reportVoiceGenFail, while the helpers write values such as
     * "play_now" and "pending" inline.
     */
    public static final String SOURCE_FREE = "free";       // 免费额度
    public static final String SOURCE_VOUCHER = "voucher"; // 体验券

    public static final String ENTRY_NORMAL = "normal";
    public static final String ENTRY_FIRST = "first";
    public static final String ENTRY_RECORD = "record";
    public static final String ENTRY_PENDING = "pending";

    /** 额度耗尽后的付费路由 */
    public static final String ROUTE_PAID_MATERIAL = "paid_material";
    public static final String ROUTE_ACTION_EXHAUSTED = "action_exhausted";

    public static final String CONTEXT_VOICE = "voice";
    public static final String CONTEXT_RENAME = "rename";

    public static final String DELIVER_PLAY_NOW = "play_now";
    public static final String DELIVER_PENDING = "pending";

    public static final String STAGE_GEN = "gen";
    public static final String STAGE_FINALIZE = "finalize";
    public static final String REASON_CANCEL = "cancel";
    public static final String REASON_FAIL = "fail";

    /** 非会员精力不足，录音被挡 */
    public static void voiceEnergyBlocked() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VOICE_ENERGY_BLOCKED,
                "精力门拦截", "非会员精力不足录音被挡");
    }

    /** 录音状态机事件分发 */
    public static void voiceEvent(@NonNull PetVoiceEvent event) {
        // PRESS, CANCEL and SUBMIT_BLOCKED map straight to their own ids. Each paired case shares
        // one id, and its helper chooses only the literal suffix.
        switch (event) {
            case PRESS:
                TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VOICE_PRESS,
                        "长按录音开始", "用户长按进入录音");
                break;
            case CANCEL:
                TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VOICE_CANCEL,
                        "录音取消", "拖离/误触松手取消");
                break;
            case SUBMIT_BLOCKED:
                TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VOICE_SUBMIT_BLOCKED,
                        "提交被拦弹会员窗", "非会员非原声提交触发点②拦截");
                break;
            case SUBMIT_ORIGIN:
            case SUBMIT_GENERATE:
                reportVoiceSubmit(event);
                break;
            case GEN_DONE_PLAY:
            case GEN_DONE_PENDING:
                reportVoiceGenSuccess(event);
                break;
            case GEN_FAIL:
            case FINALIZE_FAIL:
                reportVoiceGenFail(event);
                break;
            case REPLAY_START:
            case PENDING_PLAY:
                reportVoiceReplay(event);
                break;
            // Any other PetVoiceEvent constant sends nothing.
            default:
                break;
        }
    }

    private static void reportVoiceSubmit(PetVoiceEvent event) {
        // Only the two submit events reach this helper, so anything but SUBMIT_ORIGIN is reported
        // as generate.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VOICE_SUBMIT,
                "提交变声-" + (event == PetVoiceEvent.SUBMIT_ORIGIN ? "origin" : "generate"),
                "用户提交录音完成变声");
    }

    private static void reportVoiceGenSuccess(PetVoiceEvent event) {
        // GEN_DONE_PLAY gives "生成成功-play_now" and GEN_DONE_PENDING gives "生成成功-pending".
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VOICE_GEN_SUCCESS,
                "生成成功-" + (event == PetVoiceEvent.GEN_DONE_PLAY ? "play_now" : "pending"),
                "对话变声生成成功");
    }

    private static void reportVoiceGenFail(PetVoiceEvent event) {
        // GEN_FAIL is tagged with STAGE_GEN and FINALIZE_FAIL with STAGE_FINALIZE.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VOICE_GEN_FAIL,
                "生成失败-" + (event == PetVoiceEvent.GEN_FAIL ? STAGE_GEN : STAGE_FINALIZE),
                "对话变声生成失败");
    }

    private static void reportVoiceReplay(PetVoiceEvent event) {
        // REPLAY_START is reported as a record replay and PENDING_PLAY as a pending one.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VOICE_REPLAY,
                "记录重播-" + (event == PetVoiceEvent.REPLAY_START ? "record" : "pending"),
                "用户重播变声记录");
    }

    /** 选角面板曝光 · literal "选角面板曝光-first"/"选角面板曝光-reselect" */
    public static void rolePanelExposed(boolean firstVisit) {
        // firstVisit true gives "选角面板曝光-first"; false gives "选角面板曝光-reselect".
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_ROLE_PANEL_EXPOSED,
                "选角面板曝光-" + sceneOf(firstVisit), "用户进入选角面板");
    }

    /** 角色选定 · literal "角色选定-<角色>-<scene>" */
    public static void roleSelected(String entityName, boolean firstVisit) {
        // A null entityName is sent as "unknown", so roleSelected(null, false) yields
        // "角色选定-unknown-reselect".
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_ROLE_SELECTED,
                "角色选定-" + safe(entityName) + "-" + sceneOf(firstVisit), "用户选定角色");
    }

    /** 宠物挂件曝光 · literal "挂件曝光-<角色>" */
    public static void widgetExposed(String entityName) {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_WIDGET_EXPOSED,
                "挂件曝光-" + safe(entityName), "宿主页宠物挂件可见");
    }

    /** 宠物挂件点击 · literal "挂件点击-<角色>" */
    public static void widgetClick(String entityName) {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_WIDGET_CLICK,
                "挂件点击-" + safe(entityName), "用户点挂件进入一居室");
    }

    /** 用户打开宠物设置 */
    public static void settingsExposed() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_SETTINGS_EXPOSED,
                "设置面板曝光", "用户打开宠物设置");
    }

    /** 用户完成宠物改名 */
    public static void renameSubmit() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_RENAME_SUBMIT,
                "改名提交", "用户完成宠物改名");
    }

    /** 宠物提醒弹窗曝光 */
    public static void reminderExposed(@NonNull PetReminderType type) {
        // The reminder type becomes its lowercased enum name, the same rule that applies to
        // actions.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_REMINDER_EXPOSED,
                "提醒曝光-" + literalOf(type), "宠物提醒弹窗展示");
    }

    /** 用户点提醒行动点 */
    public static void reminderCta(@NonNull PetReminderType type) {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_REMINDER_CTA,
                "提醒CTA-" + literalOf(type), "用户点提醒行动点");
    }

    /** 角色试听 */
    public static void rolePreview(String entityName) {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_ROLE_PREVIEW,
                "角色试听-" + safe(entityName), "用户试听角色语音");
    }

    /** 照顾动作免费额度耗尽 → 付费路由 */
    public static void quotaExhaustedRoute(@NonNull PetAction action, @NonNull String route) {
        // Joins two parameters: a route of ROUTE_PAID_MATERIAL gives
        // "额度耗尽-<action>-paid_material".
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_QUOTA_EXHAUSTED,
                "额度耗尽-" + literalOf(action) + "-" + safe(route), "免费额度用尽进付费路由");
    }

    /** 会员位点映射：voice/rename 会员位点返回对应 context，其它位点返回 null。 */
    @Nullable
    private static String vipContextOf(@NonNull GuideTouchpoint touchpoint) {
        // Returns the same strings as CONTEXT_VOICE and CONTEXT_RENAME, written inline.
        switch (touchpoint) {
            case VOICE_MEMBER_GATE:
                return "voice";
            case RENAME_MEMBER_GATE:
                return "rename";
            default:
                return null;
        }
    }

    /** 会员弹窗升级点击 · literal "会员弹窗升级点击-voice"/"-rename"·仅会员位点 */
    public static void vipDialogUpgrade(@NonNull GuideTouchpoint touchpoint) {
        String ctx = vipContextOf(touchpoint);
        // Touchpoints other than the two member gates send no upgrade event, matching the extra
        // exposure in guideExposed.
        if (ctx == null) {
            return;
        }
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VIP_DIALOG_UPGRADE,
                "会员弹窗升级点击-" + ctx, "会员引导层点开通会员");
    }

    /** 照顾券弹窗曝光 · literal "券面板曝光-<动作>" */
    public static void voucherSheetExposed(@NonNull PetAction action) {
        // The exposure suffix is the lowercased action name.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VOUCHER_EXPOSED,
                "券面板曝光-" + literalOf(action), "券购买弹窗展示");
    }

    /** 券购买点击 · 携带 sku */
    public static void voucherPurchaseClick(@NonNull PetAction action) {
        // Purchase events use PetVoucherSku.skuOf(action) as their suffix instead of the action
        // name.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VOUCHER_CLICK,
                "购买点击-" + PetVoucherSku.skuOf(action), "用户点击购买照顾券");
    }

    /** 券购买成功 */
    public static void voucherPurchaseSuccess(@NonNull PetAction action) {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VOUCHER_SUCCESS,
                "购买成功-" + PetVoucherSku.skuOf(action), "照顾券内购成交");
    }

    /** 券购买失败或取消 */
    public static void voucherPurchaseFail(@NonNull PetAction action, String stage) {
        // stage may be null and is then sent as "unknown".
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VOUCHER_FAIL,
                "购买失败-" + PetVoucherSku.skuOf(action) + "-" + safe(stage), "照顾券内购失败或取消");
    }


    // ==================== 内部工具 ====================

    private static String literalOf(Enum<?> e) {
        // Takes Enum<?> so PetAction and PetReminderType share one rule, and Locale.US gives the
        // same output on every device locale.
        return e.name().toLowerCase(java.util.Locale.US);
    }

    private static String safe(String s) {
        // Keeps literals well formed when a name, route or stage is null.
        return s == null ? "unknown" : s;
    }

    private static String sceneOf(boolean firstVisit) {
        // Maps the boolean to the scene literal shared by rolePanelExposed and roleSelected.
        return firstVisit ? SCENE_FIRST : SCENE_RESELECT;
    }

}
