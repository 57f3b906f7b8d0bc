/*
 * Shows a draggable floating pet widget made of an icon dock, which has a breathing animation and
 * an alert badge, and a name label below it. attachTo adds it to the host's root layout while it
 * is invisible, then positions it later from the saved coordinates or the default corner. A touch
 * that moves past a threshold drags the widget, and releasing it snaps it to a side and saves x, y
 * and side in preferences. A touch that does not move far enough counts as a tap. The badge is
 * recomputed from the synced pet state, or forced on by a debug hook on the launch intent, on
 * attach and on each one-minute tick. A static weak reference to the attached instance lets the
 * static refreshLabel and resetPosition reach it.
 */
package com.mivivel.voice.business.pet.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.pet.PetDebugHooks;
import com.mivivel.voice.business.pet.PetManager;
import com.mivivel.voice.business.pet.bean.PetStateBean;
import com.mivivel.voice.business.pet.domain.PetBadgePolicy;
import com.mivivel.voice.business.pet.domain.PetWidgetMotion;
import com.mivivel.voice.utils.PreferencesUtil;

import java.lang.ref.WeakReference;

/**
 * 宠物悬浮挂件视图（本体为 LinearLayout：图标底座 + 名字标签）。
 * 构造期间只建 UI，由 attachTo 挂到宿主页面并确定初始位置。
 */
public class PetWidgetView extends LinearLayout {

    private static final String SP_NAME = "pet_widget";
    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";
    private static final String KEY_SIDE = "side";
    private static final String SIDE_LEFT = "left";
    private static final String SIDE_RIGHT = "right";
    private static final int NO_SAVED = -1;
    private static final long SNAP_DURATION_MS = 300L;

    /** 图标呼吸：幅度 4.5%、周期 3.2s，无限往返 */
    private static final float BREATHE_SCALE = 1.045f;
    private static final long BREATHE_DURATION_MS = 3200L;
    /** 角标弹入：scale 0→1.15→1，约 300ms */
    private static final long BADGE_POP_DURATION_MS = 300L;
    /** 弹入峰值缩放 */
    private static final float BADGE_POP_OVERSHOOT = 1.15f;

    /**
     * The drag threshold, snap margins and vertical limits are read once from dimension resources
     * at construction.
     */
    private final float thresholdPx;
    private final float snapLeftPx;
    private final float snapRightPx;
    private final float bottomGapPx;
    private final float topFallbackPx;
    // 启动 Intent，用于读取 Debug 开关；可经 updateLaunchIntent 更新
    private Intent launchIntent;
    private OnWidgetTapListener tapListener;

    // 每分钟刷新一次角标与名字
    private static final long BADGE_TICK_MS = 60_000L;
    private final Handler tickHandler = new Handler(Looper.getMainLooper());
    /**
     * Each run reschedules itself 60 seconds later, so the chain continues until stopBadgeTick
     * removes it.
     */
    private final Runnable tickRun = new Runnable() {
        @Override
        public void run() {
            refreshBadge();
            tickHandler.postDelayed(this, BADGE_TICK_MS);
        }
    };

    private ValueAnimator breathe;
    private View dock;
    private TextView badgeText;
    private TextView labelText;

    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean dragging;

    /** 当前已挂到宿主上的实例，供静态的重置位置与刷新名字使用 */
    private static WeakReference<PetWidgetView> attached;

    public interface OnWidgetTapListener {
        void onWidgetTap();
    }

    public PetWidgetView(Context context, Intent intent) {
        super(context);
        launchIntent = intent;
        thresholdPx = getResources().getDimension(R.dimen.pet_widget_drag_threshold);
        snapLeftPx = getResources().getDimension(R.dimen.pet_widget_snap_left);
        snapRightPx = getResources().getDimension(R.dimen.pet_widget_snap_right);
        bottomGapPx = getResources().getDimension(R.dimen.pet_widget_bottom_gap);
        topFallbackPx = getResources().getDimension(R.dimen.pet_widget_top_fallback);
        initUi();
    }

    /** 挂到宿主根布局，布局完成后恢复位置并刷新角标 */
    public static PetWidgetView attachTo(BaseActivity activity, Intent launchIntent) {
        PetWidgetView widget = new PetWidgetView(activity, launchIntent);
        // The host must have a RelativeLayout with this id, or the cast fails. Children are left
        // unclipped so the widget's overflowing parts are not cut off.
        ViewGroup root = (RelativeLayout) activity.findViewById(R.id.root_layout);
        root.setClipChildren(false);
        root.addView(widget, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        attached = new WeakReference<>(widget);
        // The widget stays invisible until the posted task has positioned it, so it never shows at
        // the wrong spot before its size and its parent's size are known.
        widget.setVisibility(View.INVISIBLE);
        widget.post(() -> {
            if (PetDebugHooks.isWidgetResetForced(launchIntent)) {
                // resetPosition writes the "no saved" marker to the x key, so initialPosition then
                // takes the default branch.
                resetPosition();
            }
            widget.initialPosition();
            widget.refreshBadge();
        });
        return widget;
    }

    private void initUi() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
        setClipChildren(false);
        setClipToPadding(false);
        setContentDescription(getResources().getString(R.string.pet_widget_a11y));

        int dockSize = getResources().getDimensionPixelSize(R.dimen.pet_widget_dock_size);
        addView(buildDock(), new LayoutParams(dockSize, dockSize));

        labelText = new TextView(getContext());
        labelText.setText(displayPetName());
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.pet_widget_label_text_size));
        labelText.setTextColor(getResources().getColor(R.color.pet_widget_label_text));
        labelText.setTypeface(labelText.getTypeface(), Typeface.BOLD);
        labelText.setBackgroundResource(R.drawable.pet_widget_label_bg);
        int padH = getResources().getDimensionPixelSize(R.dimen.pet_widget_label_padding_h);
        int padV = getResources().getDimensionPixelSize(R.dimen.pet_widget_label_padding_v);
        labelText.setPadding(padH, padV, padH, padV);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.pet_widget_gap);
        addView(labelText, lp);

        startBreathe();
    }

    private View buildDock() {
        Context context = getContext();
        FrameLayout dockView = new FrameLayout(context);
        dockView.setClipChildren(false);
        dockView.setBackgroundResource(R.drawable.pet_widget_dock);
        dockView.setElevation(getResources().getDimension(R.dimen.pet_widget_dock_elevation));

        ImageView imageView = new ImageView(context);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.pet_widget_icon_size);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        imageView.setImageResource(R.drawable.ic_pet_avatar_hud);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        dockView.addView(imageView);

        int badgeSize = getResources().getDimensionPixelSize(R.dimen.pet_widget_badge_size);
        badgeText = new TextView(context);
        badgeText.setText(R.string.pet_widget_badge_alert);
        badgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.pet_widget_badge_text_size));
        badgeText.setTextColor(getResources().getColor(R.color.pet_widget_badge_text));
        badgeText.setTypeface(badgeText.getTypeface(), Typeface.BOLD);
        badgeText.setBackgroundResource(R.drawable.pet_widget_badge);
        badgeText.setGravity(Gravity.CENTER);
        badgeText.setMinWidth(badgeSize);
        badgeText.setMinHeight(badgeSize);
        int badgePad = getResources().getDimensionPixelSize(R.dimen.pet_widget_gap);
        badgeText.setPadding(badgePad, 0, badgePad, 0);
        int badgeOffset = getResources().getDimensionPixelSize(R.dimen.pet_widget_badge_offset);
        FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP);
        // Negative top and end margins let the badge hang past the dock's top-right corner. This
        // relies on the dock not clipping its children.
        badgeLp.setMargins(0, -badgeOffset, -badgeOffset, 0);
        badgeText.setLayoutParams(badgeLp);
        // Starting as GONE means the first setBadgeOn(true) counts as a change from hidden to
        // shown and plays the pop.
        badgeText.setVisibility(View.GONE);
        dockView.addView(badgeText);

        dock = dockView;
        return dockView;
    }

    /** 呼吸动画：缩放整个图标底座 */
    private void startBreathe() {
        breathe = ValueAnimator.ofFloat(1f, BREATHE_SCALE);
        breathe.setDuration(BREATHE_DURATION_MS);
        // With REVERSE, each pass of 3200ms goes one way between 1.0 and 1.045, so the dock grows
        // and shrinks continuously.
        breathe.setRepeatCount(ValueAnimator.INFINITE);
        breathe.setRepeatMode(ValueAnimator.REVERSE);
        breathe.addUpdateListener(animation -> {
            float s = (float) animation.getAnimatedValue();
            dock.setScaleX(s);
            dock.setScaleY(s);
        });
        breathe.start();
    }

    /** 位移超过拖动阈值才跟手，否则抬起时视为点击 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                // Returning true on DOWN is what makes the later MOVE and UP events arrive. Raw
                // screen coordinates are used because the view itself moves during the drag.
                return true;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleUp(event);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** 跟手移动：X 允许半个挂件移出屏幕，Y 限制在上下边界内 */
    private void handleMove(MotionEvent event) {
        float dx = event.getRawX() - downRawX;
        float dy = event.getRawY() - downRawY;
        // Once the movement passes the threshold, dragging stays latched until the finger lifts,
        // even if the finger returns near the start.
        if (!dragging && PetWidgetMotion.isDrag(dx, dy, thresholdPx)) {
            dragging = true;
        }
        if (!dragging) {
            return;
        }
        float x = downX + dx;
        // X may go half a widget past either edge. For example, with a width of 100 and a parent
        // width of 1080, x stays within -50 to 1030.
        x = Math.min(Math.max(x, -getWidth() / 2f), parentWidth() - getWidth() / 2f);
        float y = PetWidgetMotion.clampY(downY + dy, topLimitPx(), bottomLimitPx());
        setX(x);
        setY(y);
    }

    private void handleUp(MotionEvent event) {
        boolean wasDragging = dragging;
        dragging = false;
        if (wasDragging) {
            snapToEdge();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            if (tapListener != null) {
                tapListener.onWidgetTap();
            }
        }
    }

    /** 吸边动画，到位后保存坐标与左右侧标记 */
    private void snapToEdge() {
        float parentW = parentWidth();
        float targetX = PetWidgetMotion.snapX(getX(), getWidth(), parentW, snapLeftPx, snapRightPx);
        float targetY = PetWidgetMotion.clampY(getY(), topLimitPx(), bottomLimitPx());
        // Any running snap is cancelled first. A cancelled animation skips its end action, so only
        // the snap that completes saves its position.
        animate().cancel();
        animate()
                .x(targetX)
                .y(targetY)
                .setDuration(SNAP_DURATION_MS)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> persistPosition(targetX, targetY))
                .start();
    }

    private void initialPosition() {
        int savedX = PreferencesUtil.getPreferences(SP_NAME, KEY_X, NO_SAVED);
        if (savedX == NO_SAVED) {
            applyDefaultPosition();
        } else {
            int savedY = PreferencesUtil.getPreferences(SP_NAME, KEY_Y, NO_SAVED);
            // A saved x is clamped more tightly than during a drag. A widget saved half off screen
            // at -50 comes back at 0, fully visible.
            float x = Math.min(Math.max(savedX, 0), parentWidth() - getWidth());
            // If y was never saved, the -1 default is clamped up to the top limit.
            float y = PetWidgetMotion.clampY(savedY, topLimitPx(), bottomLimitPx());
            setX(x);
            setY(y);
        }
        setVisibility(View.VISIBLE);
    }

    /** 默认位置：靠右吸边，位于底部 Tab 栏上方 */
    private void applyDefaultPosition() {
        // For example, with a parent width of 1080, a widget width of 120 and a right margin of
        // 16, x is 944.
        setX(parentWidth() - getWidth() - snapRightPx);
        setY(bottomLimitPx());
    }

    private void persistPosition(float x, float y) {
        // Coordinates are rounded to whole pixels because the saved values are read back as ints.
        PreferencesUtil.setPreferences(SP_NAME, KEY_X, Math.round(x));
        PreferencesUtil.setPreferences(SP_NAME, KEY_Y, Math.round(y));
        boolean left = PetWidgetMotion.isLeftSide(x, getWidth(), parentWidth());
        PreferencesUtil.setPreferences(SP_NAME, KEY_SIDE, left ? SIDE_LEFT : SIDE_RIGHT);
    }

    private float parentWidth() {
        // This only works while the widget is attached to a parent. Before that, getParent returns
        // null.
        return ((View) getParent()).getWidth();
    }

    private float topLimitPx() {
        if (getRootWindowInsets() != null) {
            // The top limit is the status-bar inset when window insets are available. Before
            // insets arrive, the fixed fallback dimension is used.
            return getRootWindowInsets().getSystemWindowInsetTop();
        }
        return topFallbackPx;
    }

    private float bottomLimitPx() {
        ViewGroup parent = (ViewGroup) getParent();
        View tabBar = parent.findViewById(R.id.rg_tab_bar);
        // The limit sits above the tab bar when the parent contains one, otherwise at the parent's
        // bottom. Subtracting the gap and the widget's own height gives its top y. For example,
        // with a tab top of 2000, a gap of 24 and a height of 150, the limit is 1826.
        float limit = tabBar != null ? tabBar.getTop() : parent.getHeight();
        return limit - bottomGapPx - getHeight();
    }

    @Override
    public void onDetachedFromWindow() {
        stopBadgeTick();
        if (breathe != null) {
            breathe.cancel();
        }
        if (attached != null && attached.get() == this) {
            attached = null;
        }
        super.onDetachedFromWindow();
    }

    // ===== 外部接口 =====

    /** 角标显隐：由隐藏变为显示时播放弹入动画 */
    public void setBadgeOn(boolean on) {
        // The pop plays only when the badge goes from hidden to shown. Repeated true values leave
        // the scale alone.
        boolean wasVisible = badgeText.getVisibility() == View.VISIBLE;
        badgeText.setVisibility(on ? View.VISIBLE : View.GONE);
        if (on && !wasVisible) {
            playBadgePop();
        }
    }

    private void playBadgePop() {
        // The scale rises from 0 to 1.15 and settles at 1 over 300ms, and the decelerate curve
        // slows the motion toward the end.
        ValueAnimator pop = ValueAnimator.ofFloat(0f, BADGE_POP_OVERSHOOT, 1f);
        pop.setDuration(BADGE_POP_DURATION_MS);
        pop.setInterpolator(new DecelerateInterpolator());
        pop.addUpdateListener(animation -> {
            float s = (float) animation.getAnimatedValue();
            badgeText.setScaleX(s);
            badgeText.setScaleY(s);
        });
        pop.start();
    }

    public void setOnWidgetTapListener(OnWidgetTapListener listener) {
        tapListener = listener;
    }

    /** 更新用于读取 Debug 开关的启动 Intent */
    public void updateLaunchIntent(Intent intent) {
        launchIntent = intent;
    }

    /** 立即刷新一次角标并每分钟重复，卸载时停止 */
    public void startBadgeTick() {
        // Removing any queued run first keeps repeated calls from starting parallel one-minute
        // chains. The first refresh runs at once via post.
        stopBadgeTick();
        tickHandler.post(tickRun);
    }

    public void stopBadgeTick() {
        tickHandler.removeCallbacks(tickRun);
    }

    /** 同步宠物状态后重算角标，并刷新名字标签 */
    public void refreshBadge() {
        PetStateBean state = PetManager.syncState(true);
        // The debug hook can force the badge on, but it never hides a badge that the policy turns
        // on.
        boolean badgeOn = PetBadgePolicy.badgeOn(state.getHunger(), state.getMood(), state.getEnergy());
        boolean pet = PetDebugHooks.isBadgeForced(launchIntent) || badgeOn;
        setBadgeOn(pet);
        labelText.setText(displayPetName());
    }

    /** 宠物名为空时使用默认标签文字 */
    private String displayPetName() {
        String name = PetManager.getState().getPetName();
        if (name == null || name.isEmpty()) {
            name = getResources().getString(R.string.pet_widget_label);
        }
        return name;
    }

    /** 刷新已挂载挂件的名字标签，挂件未挂载时静默跳过 */
    public static void refreshLabel() {
        PetWidgetView widget = attached != null ? attached.get() : null;
        if (widget != null) {
            // The update is posted to the widget's message queue so the text change happens on the
            // UI thread.
            widget.post(() -> widget.labelText.setText(widget.displayPetName()));
        }
    }

    /** 重置位置：清存储坐标并落到默认位，挂件未挂载时静默跳过 */
    public static void resetPosition() {
        // Only the x key is reset. initialPosition checks only x, so the saved y and side are
        // simply ignored from then on.
        PreferencesUtil.setPreferences(SP_NAME, KEY_X, NO_SAVED);
        PetWidgetView widget = attached != null ? attached.get() : null;
        if (widget != null) {
            widget.post(widget::applyDefaultPosition);
        }
    }
}
