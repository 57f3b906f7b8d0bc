/*
 * Base activity: onCreate sets up ImmersionBar so root_layout is padded above the soft keyboard,
 * makes the status bar transparent and locks portrait orientation. Pause and resume are reported
 * to the RecordManager singleton, and getResources forces the font scale back to the default. The
 * helpers drive a shared top bar (rl_common_top, left and right buttons, title) found in the
 * current layout and forward clicks to onLeftClick and onRightClick for subclasses to override, so
 * they need a layout containing those ids.
 */
package com.mivivel.voice.base;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.R;
import record.RecordManager;

public class BaseActivity extends AppCompatActivity {

    protected Boolean isSetStatusBar = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .navigationBarColor(R.color.colorLine)
                .statusBarDarkFont(true)
                .setOnKeyboardListener((isPopup, keyboardHeight) -> {
                    View rootLayout = findViewById(R.id.root_layout);
                    if (rootLayout != null) {
                        rootLayout.setPadding(0, 0, 0, keyboardHeight);
                    }
                })
                .init();

        // Runs after ImmersionBar.init, so these status bar settings are the last ones applied.
        updateStatusBarWithTransparent();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public void onPause() {

        super.onPause();
        // Pause and resume both go to RecordManager with this activity, so every subclass is
        // tracked without extra code.
        RecordManager.getInstance().onActivityPaused(this);
    }

    @Override
    public void onResume() {

        super.onResume();
        RecordManager.getInstance().onActivityResumed(this);
    }

    /**
     * When the current font scale differs from 1 (for example 1.3 from the system setting), the
     * shared Resources are updated with a default Configuration, so later lookups use a scale of 1
     * and sp text keeps its size.
     */
    @Override
    public Resources getResources() {

        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1.0f)//非默认值
        {
            // 方法为： 如果非默认值，创建一个新的Configuration，使用默认值（1），再更新到Configuration中
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // A changed font scale is reset through getResources before the superclass handles the new
        // configuration.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    public void updateStatusBarWithTransparent() {

        BarUtils.setStatusBarLightMode(BaseActivity.this, false);
        BarUtils.transparentStatusBar(BaseActivity.this);
    }


    /**
     * Light mode status bar on a white background, the opposite of the transparent default.
     */
    public void updateStatusBarWithLightMode() {

        BarUtils.setStatusBarLightMode(BaseActivity.this, true);
        BarUtils.setStatusBarColor(BaseActivity.this, ColorUtils.getColor(R.color.colorWhite));
    }

    /**
     * statusColor is a color resource id, resolved through ColorUtils.
     */
    public void setStatusBarWithColor(int statusColor) {

        BarUtils.setStatusBarLightMode(this, true);
        BarUtils.setStatusBarColor(BaseActivity.this, ColorUtils.getColor(statusColor));
    }

    /**
     * Empty hooks for subclasses; the top bar button helpers route clicks here.
     */
    public void onLeftClick(View view) {

    }

    public void onRightClick(View view) {

    }

    public void onSegmentedChange() {

    }

    public void setTopBackground(int color) {

        findViewById(R.id.rl_common_top).setVisibility(View.VISIBLE);
        ((RelativeLayout)findViewById(R.id.rl_common_top)).setBackgroundColor(ColorUtils.getColor(color));
    }

    public void setLeftButton(int res) {

        findViewById(R.id.common_left_button).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.common_left_button)).setImageResource(res);
        findViewById(R.id.common_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onLeftClick(view);
            }
        });
    }

    /**
     * The text variant uses common_right_text_button while the int variant uses the image button
     * common_right_button; both call onRightClick.
     */
    public void setRightButton(String res) {

        findViewById(R.id.common_right_text_button).setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.common_right_text_button);
        textView.setText(res);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRightClick(view);
            }
        });
    }

    public void setRightButton(int res) {

        findViewById(R.id.common_right_button).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.common_right_button)).setImageResource(res);
        findViewById(R.id.common_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRightClick(view);
            }
        });
    }

    public void setTopTitle(String title) {

        findViewById(R.id.common_title_text_view).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.common_title_text_view)).setText(title);
    }

    public void setTopTitle(int title) {

        setTopTitle(getString(title));
    }

    public void setTopTitleTextColor(int colorId) {

        findViewById(R.id.common_title_text_view).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.common_title_text_view)).setTextColor(ColorUtils.getColor(colorId));

    }

    public void dismiss() {

        finish();
    }
}
