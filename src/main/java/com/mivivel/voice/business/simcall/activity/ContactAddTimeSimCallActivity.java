/*
 * Lets the user choose when a simulated call should fire: at once, after one of six preset delays,
 * or after a custom hours/minutes/seconds span picked on three number wheels. The choice lives in
 * currentType (0 means now, otherwise delayed), mIsCustomMode, mFixedSeconds, mCustomSeconds and
 * currentDisplay. initFromIntent seeds these from the caller's extras, and each selection handler
 * rewrites them and calls updateRadioState to redraw. Leaving by the back arrow or system back
 * runs returnResult, which packs type, seconds, label and custom flag into a RESULT_OK intent.
 */
package com.mivivel.voice.business.simcall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;

import java.util.Locale;

/**
 * 定时提醒设置页面
 * <p>
 * 支持：
 * - 立即拨打
 * - 倒计时提醒：5s/10s/30s/1min/5min/10min
 * - 自定义时间：滚轮选择时分秒（00:00:00 ~ 23:59:59）
 */
public class ContactAddTimeSimCallActivity extends BaseActivity {

    // Intent 传入的 key
    public static final String EXTRA_INIT_TYPE = "init_type";
    public static final String EXTRA_INIT_SECONDS = "init_seconds";
    public static final String EXTRA_INIT_IS_CUSTOM = "init_is_custom";

    // 返回结果的 key
    public static final String EXTRA_TIME_TYPE = "time_type";
    /**
     * Carries 0 for an immediate call, the preset delay in fixed mode, or the wheel total in
     * custom mode.
     */
    public static final String EXTRA_TIME_SECONDS = "time_seconds";
    public static final String EXTRA_TIME_DISPLAY = "time_display";
    public static final String EXTRA_IS_CUSTOM = "is_custom";

    // 固定时间对应的秒数
    private static final int SECOND_5 = 5;
    private static final int SECOND_10 = 10;
    private static final int SECOND_30 = 30;
    private static final int MINUTE_1 = 60;
    private static final int MINUTE_5 = 300;
    private static final int MINUTE_10 = 600;

    private View llNow;
    private View ll5s;
    private View ll10s;
    private View ll30s;
    private View ll1min;
    private View ll5min;
    private View ll10min;
    private View llCustom;
    private View ivRadioNow;
    private View ivRadio5s;
    private View ivRadio10s;
    private View ivRadio30s;
    private View ivRadio1min;
    private View ivRadio5min;
    private View ivRadio10min;
    private View ivRadioCustom;

    private TextView tvCustomTime;
    private LinearLayout llCustomPicker;
    private NumberPicker npHour;
    private NumberPicker npMinute;
    private NumberPicker npSecond;

    /**
     * Only 0 is tested for; handlers set 1 for every delayed choice, and a nonzero type from the
     * intent is kept as given.
     */
    private int currentType;
    private String currentDisplay;
    private boolean mIsCustomMode = false;   // 标记是否为自定义时间模式
    /**
     * Survives switching to a preset, so selecting custom again brings back the last wheel time.
     */
    private int mCustomSeconds = 0;          // 自定义时间秒数
    /**
     * Stays at 5 when the screen opens in "now" mode, because initFromIntent returns before
     * touching it.
     */
    private int mFixedSeconds = SECOND_5;    // 固定时间秒数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_call_contact_add_time);
        initView();
        // Wheel ranges are set here, before initFromIntent writes the caller's time into the
        // wheels, so those values land inside 0–23 and 0–59.
        initNumberPicker();
        initFromIntent();
        updateRadioState();
        initClick();
    }

    private void initView() {
        llNow = findViewById(R.id.ll_now);
        ll5s = findViewById(R.id.ll_5s);
        ll10s = findViewById(R.id.ll_10s);
        ll30s = findViewById(R.id.ll_30s);
        ll1min = findViewById(R.id.ll_1min);
        ll5min = findViewById(R.id.ll_5min);
        ll10min = findViewById(R.id.ll_10min);
        llCustom = findViewById(R.id.ll_custom);

        ivRadioNow = findViewById(R.id.iv_radio_now);
        ivRadio5s = findViewById(R.id.iv_radio_5s);
        ivRadio10s = findViewById(R.id.iv_radio_10s);
        ivRadio30s = findViewById(R.id.iv_radio_30s);
        ivRadio1min = findViewById(R.id.iv_radio_1min);
        ivRadio5min = findViewById(R.id.iv_radio_5min);
        ivRadio10min = findViewById(R.id.iv_radio_10min);
        ivRadioCustom = findViewById(R.id.iv_radio_custom);

        tvCustomTime = findViewById(R.id.tv_custom_time);
        llCustomPicker = findViewById(R.id.ll_custom_picker);
        npHour = findViewById(R.id.np_hour);
        npMinute = findViewById(R.id.np_minute);
        npSecond = findViewById(R.id.np_second);

        // Writes the result before finishing, the same as onBackPressed, so both ways out report
        // the selection.
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            returnResult();
            finish();
        });
    }

    private void initNumberPicker() {
        npHour.setMinValue(0);
        npHour.setMaxValue(23);
        npHour.setFormatter(value -> String.format(Locale.UK, "%02d", value));
        npHour.setWrapSelectorWheel(true);

        npMinute.setMinValue(0);
        npMinute.setMaxValue(59);
        npMinute.setFormatter(value -> String.format(Locale.UK, "%02d", value));
        npMinute.setWrapSelectorWheel(true);

        npSecond.setMinValue(0);
        npSecond.setMaxValue(59);
        npSecond.setFormatter(value -> String.format(Locale.UK, "%02d", value));
        npSecond.setWrapSelectorWheel(true);

        // Shared by all three wheels, it rebuilds the total from every wheel on any change, e.g. 1
        // h, 2 min, 3 s gives 3600 + 120 + 3 = 3723 and shows "01:02:03". The code paths that call
        // setValue assign mCustomSeconds and currentDisplay themselves.
        NumberPicker.OnValueChangeListener listener = (picker, oldVal, newVal) -> {
            int h = npHour.getValue();
            int m = npMinute.getValue();
            int s = npSecond.getValue();
            mCustomSeconds = h * 3600 + m * 60 + s;
            currentDisplay = formatTime(mCustomSeconds);
            tvCustomTime.setText(currentDisplay);
        };
        npHour.setOnValueChangedListener(listener);
        npMinute.setOnValueChangedListener(listener);
        npSecond.setOnValueChangedListener(listener);

        npHour.setValue(0);
        npMinute.setValue(0);
        npSecond.setValue(0);
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        // With no extras the type defaults to 0, so the screen opens on "now" with seconds 0 and
        // custom off.
        currentType = intent.getIntExtra(EXTRA_INIT_TYPE, 0);
        int initSeconds = intent.getIntExtra(EXTRA_INIT_SECONDS, 0);
        boolean initIsCustom = intent.getBooleanExtra(EXTRA_INIT_IS_CUSTOM, false);

        // 立即拨打
        if (currentType == 0) {
            currentDisplay = getString(R.string.sim_call_time_right_now);
            mIsCustomMode = false;
            // Returning here leaves mFixedSeconds at its default and all wheels at zero.
            return;
        }

        mIsCustomMode = initIsCustom;

        // 自定义模式：总是使用传入的 seconds 初始化 NumberPicker
        if (initIsCustom) {
            mCustomSeconds = initSeconds;
            currentDisplay = formatTime(initSeconds);
            // Splits the total for the wheels, e.g. 3723 gives h = 3723 / 3600 = 1, m = 123 / 60 =
            // 2, s = 3723 % 60 = 3.
            int totalSeconds = initSeconds;
            int h = totalSeconds / 3600;
            int m = (totalSeconds % 3600) / 60;
            int s = totalSeconds % 60;
            npHour.setValue(h);
            npMinute.setValue(m);
            npSecond.setValue(s);
        } else {
            // 固定时间模式：匹配具体的秒数
            mFixedSeconds = initSeconds;
            currentDisplay = getDisplayBySeconds(initSeconds);
        }
    }

    private void initClick() {
        // Each preset row passes its own seconds and label, so the two always stay paired.
        llNow.setOnClickListener(v -> selectNow());
        ll5s.setOnClickListener(v -> selectCountDown(SECOND_5, getString(R.string.sim_call_time_5s)));
        ll10s.setOnClickListener(v -> selectCountDown(SECOND_10, getString(R.string.sim_call_time_10s)));
        ll30s.setOnClickListener(v -> selectCountDown(SECOND_30, getString(R.string.sim_call_time_30s)));
        ll1min.setOnClickListener(v -> selectCountDown(MINUTE_1, getString(R.string.sim_call_time_1min)));
        ll5min.setOnClickListener(v -> selectCountDown(MINUTE_5, getString(R.string.sim_call_time_5min)));
        ll10min.setOnClickListener(v -> selectCountDown(MINUTE_10, getString(R.string.sim_call_time_10min)));
        llCustom.setOnClickListener(v -> selectCustom());
    }

    private void selectNow() {
        currentType = 0;
        currentDisplay = getString(R.string.sim_call_time_right_now);
        mIsCustomMode = false;
        updateRadioState();
    }

    private void selectCountDown(int seconds, String display) {
        currentType = 1;
        mFixedSeconds = seconds;   // 保存固定时间的秒数
        currentDisplay = display;
        mIsCustomMode = false;
        updateRadioState();
    }

    /**
     * The wheels are reset only when no positive custom time is stored. Otherwise an earlier 90 s
     * reappears as "00:01:30" after a detour through a preset.
     */
    private void selectCustom() {
        currentType = 1;
        mIsCustomMode = true;
        if (mCustomSeconds <= 0) {
            mCustomSeconds = 0;
            npHour.setValue(0);
            npMinute.setValue(0);
            npSecond.setValue(0);
        }
        currentDisplay = formatTime(mCustomSeconds);
        tvCustomTime.setText(currentDisplay);
        updateRadioState();
    }

    /**
     * Clears every radio and hides the picker first, then checks exactly one, or none for an
     * unmatched fixed value. The type-0 test comes first, so "now" wins even if mIsCustomMode is
     * set.
     */
    private void updateRadioState() {
        // 重置所有单选按钮
        setRadioChecked(ivRadioNow, false);
        setRadioChecked(ivRadio5s, false);
        setRadioChecked(ivRadio10s, false);
        setRadioChecked(ivRadio30s, false);
        setRadioChecked(ivRadio1min, false);
        setRadioChecked(ivRadio5min, false);
        setRadioChecked(ivRadio10min, false);
        setRadioChecked(ivRadioCustom, false);
        llCustomPicker.setVisibility(View.GONE);

        if (currentType == 0) {
            // 立即拨打
            setRadioChecked(ivRadioNow, true);
        } else if (mIsCustomMode) {
            // 自定义时间
            setRadioChecked(ivRadioCustom, true);
            llCustomPicker.setVisibility(View.VISIBLE);
            // 显示当前自定义时间
            tvCustomTime.setText(formatTime(mCustomSeconds));
        } else {
            // 固定时间（倒计时模式）- 使用 switch 匹配
            switch (mFixedSeconds) {
                case SECOND_5:
                    setRadioChecked(ivRadio5s, true);
                    break;
                case SECOND_10:
                    setRadioChecked(ivRadio10s, true);
                    break;
                case SECOND_30:
                    setRadioChecked(ivRadio30s, true);
                    break;
                case MINUTE_1:
                    setRadioChecked(ivRadio1min, true);
                    break;
                case MINUTE_5:
                    setRadioChecked(ivRadio5min, true);
                    break;
                case MINUTE_10:
                    setRadioChecked(ivRadio10min, true);
                    break;
                // Seconds outside the presets leave every radio unchecked.
                default:
                    break;
            }
        }
    }

    private void setRadioChecked(View radioView, boolean checked) {
        // The background drawable is the only checked indicator. The actual selection lives in the
        // fields above.
        radioView.setBackgroundResource(checked
                ? R.drawable.ic_sim_call_radio_checked
                : R.drawable.ic_sim_call_radio_unchecked);
    }

    /**
     * 根据秒数获取显示文本（用于固定时间）
     */
    private String getDisplayBySeconds(int seconds) {
        // Preset values map to their string resources; anything else is formatted, e.g. 45 gives
        // "00:00:45".
        return switch (seconds) {
            case SECOND_5 -> getString(R.string.sim_call_time_5s);
            case SECOND_10 -> getString(R.string.sim_call_time_10s);
            case SECOND_30 -> getString(R.string.sim_call_time_30s);
            case MINUTE_1 -> getString(R.string.sim_call_time_1min);
            case MINUTE_5 -> getString(R.string.sim_call_time_5min);
            case MINUTE_10 -> getString(R.string.sim_call_time_10min);
            default -> formatTime(seconds);
        };
    }

    /**
     * 判断是否为固定时间
     */
    private boolean isFixedTime(int seconds) {
        // True for exactly the six preset values and false for every other number, including 0.
        return switch (seconds) {
            case SECOND_5, SECOND_10, SECOND_30, MINUTE_1, MINUTE_5, MINUTE_10 -> true;
            default -> false;
        };
    }

    /**
     * Hours are not wrapped at 24, so 90000 gives "25:00:00". Locale.UK keeps the digits ASCII
     * whatever the device locale is.
     */
    private String formatTime(int totalSeconds) {
        int h = totalSeconds / 3600;
        int m = (totalSeconds % 3600) / 60;
        int s = totalSeconds % 60;
        return String.format(Locale.UK, "%02d:%02d:%02d", h, m, s);
    }

    /**
     * Only sets the result; the caller still has to finish. Custom mode is checked before the
     * type, and selectNow clears that flag, so "now" reports 0 seconds.
     */
    private void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_TIME_TYPE, currentType);
        int resultSeconds;
        if (mIsCustomMode) {
            resultSeconds = mCustomSeconds;
        } else if (currentType == 0) {
            resultSeconds = 0;
        } else {
            resultSeconds = mFixedSeconds;
        }
        resultIntent.putExtra(EXTRA_TIME_SECONDS, resultSeconds);
        resultIntent.putExtra(EXTRA_TIME_DISPLAY, currentDisplay);
        resultIntent.putExtra(EXTRA_IS_CUSTOM, mIsCustomMode);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    public void onBackPressed() {
        // Runs before super, which finishes the activity, so the result is in place when it
        // closes.
        returnResult();
        super.onBackPressed();
    }
}
