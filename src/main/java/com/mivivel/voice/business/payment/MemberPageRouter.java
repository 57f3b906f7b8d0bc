/*
 * Turns a paid-feature entry ID into the page to open. PaidFeatureGate.decide runs on the cached
 * configs, routeOf maps the decision to a Route, and buildRouteIntent maps the Route to an Intent
 * for one of four pages. Every build and launch call makes a new decision and reports a hit event
 * when the decision names both a source and a target feature. Building an intent and then
 * launching therefore reports twice. The no-argument overloads and launchFromAppEnter use the
 * entry ID "all".
 */
package com.mivivel.voice.business.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivivel.voice.business.payment.japan.JapanMembersActivity;
import com.mivivel.voice.business.payment.japan.JapanOfferActivity;
import com.mivivel.voice.business.payment.paidfeature.PaidFeatureConfigManager;
import com.mivivel.voice.business.payment.paidfeature.PaidFeatureGate;
import com.mivivel.voice.utils.AnalysisReportUtil;

/**
 * 会员页入口的统一收口工具类。
 * <p>
 * 根据 {@link PaidFeatureGate#decide} 的决策结果决定要打开的目标页，
 * 并在命中时上报一次矩阵命中事件。
 * <p>
 * 业务层只需要写：
 * <pre>
 *   MemberPageRouter.launchFromVipClick(this, "all");
 * </pre>
 * 即可：
 * <ol>
 *   <li>把目标页 Activity 跳出去；</li>
 *   <li>基于同一份决策上报命中事件。</li>
 * </ol>
 */
public final class MemberPageRouter {

    /** 命中观测事件 ID */
    private static final String EVENT_MATRIX_HIT = "801001";

    /**
     * Extra key under which the countdown seconds go to JapanOfferActivity.
     */
    private static final String EXTRA_JAPAN_OFFER_SHOW_TIME_SECONDS = "showTimeSeconds";

    /**
     * Joins the two features in the reported key: "a" and "b" give "a+b".
     */
    private static final String MATRIX_HIT_KEY_SEPARATOR = "+";

    /**
     * 构造入口 "all" 对应的目标页 Intent，并做一次命中上报（不做跳转）。
     *
     * @param context 必须非空
     */
    public static Intent buildVipClickIntent(Context context) {
        return buildVipClickIntent(context, "all");
    }

    /**
     * 构造对应 paidFeatureBusID 的目标页 Intent，并做一次命中上报（不做跳转）。
     *
     * @param context         必须非空
     * @param paidFeatureBusID 入口 ID
     */
    public static Intent buildVipClickIntent(Context context, String paidFeatureBusID) {
        // Reports the hit even though no page is started here.
        PaidFeatureGate.Decision decision = decideAndReport(paidFeatureBusID);
        return buildRouteIntent(context, decision);
    }

    /**
     * 打开入口 "all" 对应的目标页，并做一次命中上报。
     *
     * @param activity 用作 startActivity 调用上下文，为 null 时不做任何事。
     */
    public static void launchFromVipClick(Activity activity) {
        launchFromVipClick(activity, "all");
    }

    /**
     * 打开对应 paidFeatureBusID 的目标页，并做一次命中上报。
     *
     * <p>详见 {@link #launchFromVipClick(Activity)} 的说明。
     *
     * @param paidFeatureBusID 入口 ID
     */
    public static void launchFromVipClick(Activity activity, String paidFeatureBusID) {
        // A null activity returns before deciding, so nothing is reported either.
        if (activity == null) {
            return;
        }
        PaidFeatureGate.Decision decision = decideAndReport(paidFeatureBusID);
        Intent intent = buildRouteIntent(activity, decision);
        activity.startActivity(intent);
    }

    private MemberPageRouter() {
        // utility class
    }



    /**
     * 把 Decision 映射为真实的 Intent：
     * <ul>
     *   <li>ACTIVITY_PAGE：活动页，附带活动倒计时秒数；</li>
     *   <li>ACTIVITY_PAGE_JAPAN：日本活动页，附带活动倒计时秒数；</li>
     *   <li>MEMBER_PAGE_JAPAN：日本会员页；</li>
     *   <li>其它：会员中心主页。</li>
     * </ul>
     */
    private static Intent buildRouteIntent(Context context, PaidFeatureGate.Decision decision) {
        Route route = routeOf(decision);
        switch (route.pageKind) {
            case ACTIVITY_PAGE:
                // The offer page passes 1 together with the countdown, while the default member
                // page passes 0 with no countdown.
                return UserSuperMembersActivity.buildLaunchIntent(context, 1, route.showTimeSeconds);
            case ACTIVITY_PAGE_JAPAN:
                return new Intent(context, JapanOfferActivity.class)
                        .putExtra(EXTRA_JAPAN_OFFER_SHOW_TIME_SECONDS, route.showTimeSeconds);
            case MEMBER_PAGE_JAPAN:
                return new Intent(context, JapanMembersActivity.class);
            case MEMBER_PAGE:
            // Any kind without its own case also opens the member centre page.
            default:
                return UserSuperMembersActivity.buildLaunchIntent(context, 0);
        }
    }

    /**
     * 根据缓存配置对入口做出决策，命中时上报一次矩阵命中事件。
     */
    private static PaidFeatureGate.Decision decideAndReport(String paidFeatureBusID) {
        // Only cached configs are used, so the decision reflects whatever was last cached.
        PaidFeatureGate.Decision decision = PaidFeatureGate.decide(
                PaidFeatureConfigManager.getCachedConfigs(), paidFeatureBusID);
        String keyValue = matrixHitKeyValue(decision);
        if (keyValue != null) {
            // Only decisions that have both features are reported; the rest just route.
            AnalysisReportUtil.postEventByTD(EVENT_MATRIX_HIT, "矩阵命中", "keyValue", keyValue);
        }
        return decision;
    }

    /**
     * 进入应用时打开入口 "all" 对应的目标页，并做一次命中上报。
     * */
    public static void launchFromAppEnter(Activity activity) {
        // Behaves the same as launchFromVipClick(activity, "all").
        if (activity == null) return;
        PaidFeatureGate.Decision decision = decideAndReport("all");
        Intent intent = buildRouteIntent(activity, decision);
        activity.startActivity(intent);
    }


    public static String matrixHitKeyValue(PaidFeatureGate.Decision decision) {
        String from = decision.getFeatureFrom();
        String to = decision.getFeatureTo();
        // Returns null when either side is missing, which suppresses the report.
        if (from == null || to == null) {
            return null;
        }
        return from + MATRIX_HIT_KEY_SEPARATOR + to;
    }

    /** 解析决策后该跳到哪种目标页。 */
    public static Route routeOf(PaidFeatureGate.Decision decision) {
        // The member pages get 0 seconds because they take no countdown; any target not listed
        // falls back to the default member page.
        switch (decision.getTarget()) {
            case MEMBER_JAPAN:
                return new Route(Route.PageKind.MEMBER_PAGE_JAPAN, 0L);
            case ACTIVITY_DEFAULT:
                return  new Route(Route.PageKind.ACTIVITY_PAGE, decision.getShowTime());
            case ACTIVITY_JAPAN:
                return new Route(Route.PageKind.ACTIVITY_PAGE_JAPAN, decision.getShowTime());
            default:
                return new Route(Route.PageKind.MEMBER_PAGE,0L);
        }
    }

    /**
     * 对入口决策的「跳转目的地」描述，方便上层不重复解析决策
     *
     */
    public static final class Route {
        public enum PageKind { MEMBER_PAGE, MEMBER_PAGE_JAPAN, ACTIVITY_PAGE, ACTIVITY_PAGE_JAPAN }

        /**
         * Only routeOf creates these, through the private constructor.
         */
        final PageKind pageKind;
        final long showTimeSeconds;

        private Route(PageKind pageKind, long showTimeSeconds) {
            this.pageKind = pageKind;
            this.showTimeSeconds = showTimeSeconds;
        }
    }
}
