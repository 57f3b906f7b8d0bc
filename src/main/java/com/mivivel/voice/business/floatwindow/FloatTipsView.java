/*
 * Small centered overlay window with a close button. It shows a countdown before playback and a
 * playing animation once playback starts. show builds fresh window parameters and adds the
 * inflated layout to the window manager; hide removes it again. The shown flag makes repeated
 * calls to either method do nothing. The close button hides the window and then notifies the
 * CloseListener, if one is set. The inflated rootView, not this RelativeLayout, is what gets added
 * to the window.
 */
package com.mivivel.voice.business.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.voice.R;

import util.ResourceUtils;

import java.util.Locale;

public class FloatTipsView extends RelativeLayout {

    // 窗口管理器
    public WindowManager windowManager;

    // 窗口参数
    public WindowManager.LayoutParams layoutParams;

    // 整个view
    public View rootView;

    // 提示弹窗显示数字
    public TextView centerNumText;

    // 提示弹窗显示文字
    public TextView bottomNumText;

    // 提示弹窗显示时间布局
    public LinearLayout timeLayout;

    // 提示弹窗播放动画布局
    public RelativeLayout playAnimLayout;

    // 关闭按钮
    public ImageView closeButton;

    /**
     * Guards show and hide so the layout is added at most once and removed only while attached,
     * since removing a view that is not attached throws.
     */
    public boolean shown = false;

    public interface CloseListener {

        void onClose();

    }

    public CloseListener listener;

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    public FloatTipsView(Context context) {
        super(context);
        initViews(context);
    }

    public FloatTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FloatTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * While playing, only the animation is shown and time is not used. Otherwise, for example, 3
     * puts "3" in the center and the format string filled with 3 below it.
     */
    public void updateCountdown(int time, boolean isPlaying) {
        if (isPlaying) {
            timeLayout.setVisibility(GONE);
            playAnimLayout.setVisibility(VISIBLE);
        } else {
            timeLayout.setVisibility(VISIBLE);
            playAnimLayout.setVisibility(GONE);
            centerNumText.setText(time + "");
            // Locale.UK fixes the formatting of the number regardless of the device locale.
            bottomNumText.setText(String.format(Locale.UK, ResourceUtils.getString(R.string.float_before_playing_tips_text),
                    time));
        }
    }

    /**
     * Inflates with the application context and does not attach the layout to this view; it
     * appears only through show.
     */
    public final void initViews(Context context) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        rootView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.view_float_tips, null);
        timeLayout = rootView.findViewById(R.id.ll_show_time_layout);
        centerNumText = rootView.findViewById(R.id.tv_center_num);
        bottomNumText = rootView.findViewById(R.id.tv_bottom_num);
        playAnimLayout = rootView.findViewById(R.id.rl_show_play_anim_layout);
        closeButton = rootView.findViewById(R.id.iv_close_float_tips);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Hides before notifying, so the listener runs with the window already removed.
     */
    private void onCloseClicked(View view) {
        hide();

        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * 显示面板
     */
    public void show() {
        if (shown) {
            return;
        }

        // New parameters are built on each show, so settings from an earlier show do not carry
        // over.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        // 类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Overlay windows use this type from Android O on and the system-alert type before;
            // both need the draw-over-other-apps permission.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // 设置flag
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // A format with alpha lets the transparent parts of the panel show what is beneath it.
        layoutParams.format = PixelFormat.RGBA_8888;
        // A 150 dp square, converted to pixels for the window size.
        layoutParams.width = ResourceUtils.dp2px(150.0F);
        layoutParams.height = ResourceUtils.dp2px(150.0F);
        windowManager.addView(rootView, layoutParams);

        shown = true;
    }

    /**
     * 关闭面板
     */
    public void hide() {
        if (!shown) {
            return;
        }

        windowManager.removeView(rootView);

        shown = false;
    }

}
