/*
 * Lets the user type up to 60 characters, copy or clear them, and pass them to
 * SynthesizeEffectActivity in the "syn" extra. gotoSetSynthesize decides whether the text may go
 * through. VIPs always pass; other users are gated by an unlock count in SessionUtils compared
 * with ConfigInfo's ad number, by the isUserSate flag, or by the free-trial flag. Users who are
 * refused see an AdsDialog or the pay entry screen. Results from the rewarded ad and from the pay
 * page return through onActivityResult, which closes the dialog and, for an ad, raises the count
 * and sets isUserSate again. A layout listener shows a toolbar while the keyboard is up, and
 * eligible VIPs get a four-page tap-through guide.
 */
package com.mivivel.voice.business.synthesize;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import account.AccountStore;

import app.dialog.AdsDialog;
import app.dialog.DailyVipDialog;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.king.view.supertextview.SuperTextView;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.business.ad.RewardedVideoAdsActivity;
import com.mivivel.voice.business.dialog.PayEnterDialogActivity;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.business.synthesize.seteffect.SynthesizeEffectActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.widget.button.RoundCornerButton;


import java.util.Locale;

/**
 * The TextWatcher methods serve the single edit field. The OnClickListener serves the clean, copy,
 * synthesize and done views registered in onCreate.
 */
public class SynthesizeActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private EditText synthesizeEditText;
    private RoundCornerButton synthesizeBtn;
    private TextView inputCountTextView;
    private ImageButton copyBtn;
    /**
     * True while a non-VIP user below the ad limit may convert once without an ad.
     * gotoSetSynthesize clears it after each such conversion, and a credited rewarded ad sets it
     * back to true.
     */
    private boolean isUserSate = true;
    private RelativeLayout toolBar;
    /**
     * Passed to NewbieGuide's alwaysShow. While false, the library shows the guide with label
     * "guide1" only once.
     */
    private boolean isAlwaysShow = false;
    /**
     * Request code checked in onActivityResult together with RESULT_OK.
     */
    private int PAY_LAUNCH_PAGE_CODE = 30000005;
    /**
     * The most recent dialog from showCommonAdsDialog; null until the first one is shown. A reward
     * is credited only while this dialog is still showing.
     */
    private AdsDialog commonAdsDialog;
    /**
     * Request code for the rewarded video started from the ads dialog. AD_REWARD_SET_RESULT is
     * sent to that activity as an extra and expected back as its result code.
     */
    private int AD_REWARD_REQUESTCODE = 1001001009;
    private int AD_REWARD_SET_RESULT = 1005;
    private ImageButton delete_tv_iv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synthesize);
        setTopTitle(getString(R.string.synthesize_title));
        setLeftButton(R.drawable.nav_back);


        toolBar = (RelativeLayout) findViewById(R.id.rl_tool);

        synthesizeEditText = (EditText) findViewById(R.id.et_edit);
        synthesizeEditText.addTextChangedListener(this);
        inputCountTextView = (TextView) findViewById(R.id.tv_text_count);
        // The counter starts at 0 of 60. afterTextChanged and the delete button fill the same
        // format string again.
        inputCountTextView.setText(String.format(Locale.UK, StringUtils.getString(R.string.synthesize_input_count), 0, 60));

        copyBtn = (ImageButton) findViewById(R.id.ib_copy);
        copyBtn.setOnClickListener(this);
        synthesizeBtn = (RoundCornerButton) findViewById(R.id.rcb_synthesize);
        synthesizeBtn.setOnClickListener(this);
        // Stays disabled until afterTextChanged sees at least one character.
        synthesizeBtn.setEnabled(false);

        findViewById(R.id.tv_clean).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);

        // The listener runs on every layout pass of the window, which is how this screen notices
        // the keyboard opening and closing.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener());

        delete_tv_iv = findViewById(R.id.delete_tv_iv);
        delete_tv_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which already disables the button and
                // zeroes the counter. The next line sets the counter directly as well.
                synthesizeEditText.setText("");
                inputCountTextView.setText(String.format(Locale.UK, StringUtils.getString(R.string.synthesize_input_count), 0, 60));
            }
        });

        // The 300 ms delay gives the views time to be laid out, so initRectView reads real screen
        // positions and sizes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The guide is shown only to VIPs, and only when the config's getWordToLanguage()
                // is 1.
                if (AccountStore.isVip() && ConfigInfo.getInstance().getWordToLanguage() == 1) {
                    initGuide();
                }
            }
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dismiss() runs after the base class's own teardown.
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // User info is requested on every resume. The empty callback means this screen does
        // nothing with the reply itself.
        NetWork.requestUserInfo(() -> {
        });

    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back goes to dismiss() without calling super, so the default back handling is not
        // invoked here.
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables the synthesize button for any non-empty text, including text that was just
        // trimmed to the limit.
        if (s.length() > 0) {
            if (s.length() > 60) {
                // The overflow is cut just before the cursor, so the most recently typed or pasted
                // characters are the ones removed. With no cursor position (0), the cut is taken
                // from the end instead.
                int end = synthesizeEditText.getSelectionEnd() > 0 ? synthesizeEditText.getSelectionEnd() : s.length();
                // Example: 65 characters with the cursor at 30 gives an overflow of 5, so [25, 30)
                // is deleted. If the cursor were at 3, max(0, …) limits the cut to [0, 3). Editing
                // s here fires this callback again with the shorter text.
                s.delete(Math.max(0, end - (s.length() - 60)), end);
                ToastUtils.showMessage("Input exceeds the length limit");
            }
            synthesizeBtn.setEnabled(true);
        } else {
            synthesizeBtn.setEnabled(false);
        }
        // The counter is read after any trimming, so it never shows more than the text actually
        // holds.
        inputCountTextView.setText(String.format(Locale.UK, StringUtils.getString(R.string.synthesize_input_count), s.length(), 60));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result from the ad request, including a cancel, shows the ad-loading failure
        // toast instead of a credit.
        if (requestCode == AD_REWARD_REQUESTCODE) {
            if (resultCode == AD_REWARD_SET_RESULT) {
                // The reward counts only if the dialog that asked for it is still open. Closing it
                // prevents a second credit for the same ad.
                if (commonAdsDialog != null && commonAdsDialog.isShowing()) {
                    commonAdsDialog.dismiss();
                    // Adds one unlock and re-arms isUserSate, so the next tap converts without a
                    // dialog.
                    SessionUtils.setFunctionUnlockCount(SessionUtils.getFunctionUnlockCount() + 1);
                    isUserSate = true;
                }
            } else {
                ToastUtils.showMessage(getString(R.string.ad_loading_failure));
            }
        } else if (requestCode == PAY_LAUNCH_PAGE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful pay result closes the dialog only once AccountStore already reports
                // VIP status.
                if (AccountStore.isVip()) {
                    if (commonAdsDialog != null && commonAdsDialog.isShowing()) {
                        commonAdsDialog.dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clean:
                // Clearing the text also runs afterTextChanged, which disables the synthesize
                // button and zeroes the counter.
                synthesizeEditText.setText("");
                KeyboardUtils.hideSoftInput(this);
                break;

            case R.id.ib_copy:
                String synthesizeText = synthesizeEditText.getText().toString();
                if (!synthesizeText.isEmpty()) {
                    // The clipboard is obtained through the application's base context, and the
                    // clip is stored under the label "Label".
                    ClipboardManager clipboard = (ClipboardManager) BaseApplication.getInstance().getBaseContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Label", synthesizeText);
                    clipboard.setPrimaryClip(clipData);
                    ToastUtils.showMessage(StringUtils.getString(R.string.synthesize_copy_success));
                } else {
                    ToastUtils.showMessage(StringUtils.getString(R.string.synthesize_copy_is_null));
                }
                break;
            case R.id.rcb_synthesize:
                AnalyticsUtils.logEvent("2005002", "点击进行转换按钮");
                gotoSetSynthesize();

                break;

            case R.id.tv_done:
                // The done button runs the same path as the synthesize button and logs the same
                // event, then also hides the keyboard.
                AnalyticsUtils.logEvent("2005002", "点击进行转换按钮");
                gotoSetSynthesize();
                KeyboardUtils.hideSoftInput(this);
                break;

            default:

        }
    }


    /**
     * Example with a config ad number of 3. The first tap converts and clears isUserSate; the next
     * tap opens the ad dialog. Each credited ad adds one unlock and re-arms the flag. At a count
     * of 3 the user gets one more conversion, which raises the count to 4; from then on the dialog
     * opens with isPlayAds false.
     */
    private void gotoSetSynthesize() {

        int unLockAds = SessionUtils.getFunctionUnlockCount();
        String synText = synthesizeEditText.getText().toString();

        // Empty input returns before any check, so it never consumes an unlock or changes
        // isUserSate.
        if (synText.isEmpty()) {
            ToastUtils.showMessage(getString(R.string.synthesize_input_empty));
            return;
        }
        // 是否为Vip
        if (!AccountStore.isVip()) {
            // An ad number of 0 skips ad unlocking entirely. The else branch below then decides by
            // free-trial status alone.
            if (ConfigInfo.getInstance().getFunctionAdsNumber() != 0) {
                if (unLockAds < ConfigInfo.getInstance().getFunctionAdsNumber()) {
                    // Below the limit with the free conversion already used, the ad dialog opens
                    // with isPlayAds true and nothing is started.
                    if (!isUserSate) {
                        showCommonAdsDialog(true, AD_REWARD_REQUESTCODE, AD_REWARD_SET_RESULT);
                        return;
                    } else {

                        // The flag is cleared before starting, so only one conversion is granted
                        // per unlock.
                        isUserSate = false;
                        Intent intent2 = new Intent(SynthesizeActivity.this, SynthesizeEffectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("syn", synText);
                        intent2.putExtras(bundle);
                        startActivity(intent2);
                    }

                } else if (unLockAds == ConfigInfo.getInstance().getFunctionAdsNumber()) {
                    // Reaching exactly the limit grants one last conversion and pushes the count
                    // past the limit, so the next tap takes the else branch below.
                    SessionUtils.setFunctionUnlockCount(unLockAds + 1);
                    isUserSate = false;
                    Intent intent1 = new Intent(SynthesizeActivity.this, SynthesizeEffectActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("syn", synText);
                    intent1.putExtras(bundle1);
                    startActivity(intent1);
                } else {
                    // Past the limit, the dialog opens with isPlayAds false.
                    showCommonAdsDialog(false, AD_REWARD_REQUESTCODE, AD_REWARD_SET_RESULT);
                }
            } else {
                // Without a free trial the pay entry screen opens. With a free trial the text goes
                // straight through, with no ad count involved.
                if (!SessionUtils.isFreeTrial()) {
                    PayEnterDialogActivity.startPayEnterDialogActivity(SynthesizeActivity.this);
                } else {
                    Intent intent3 = new Intent(SynthesizeActivity.this, SynthesizeEffectActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("syn", synText);
                    intent3.putExtras(bundle2);
                    startActivity(intent3);
                }
            }
        }
        // VIP
        else {

            Intent intent3 = new Intent(SynthesizeActivity.this, SynthesizeEffectActivity.class);
            Bundle bundle2 = new Bundle();
            bundle2.putString("syn", synText);
            intent3.putExtras(bundle2);
            startActivity(intent3);
        }
    }

    private void showToVipDialog() {
        // Builds a daily VIP dialog with two analytics strings and an empty listener, so picking
        // an entry in it triggers nothing on this screen.
        DailyVipDialog dailyVipDialog = new DailyVipDialog(SynthesizeActivity.this, "2010010", "点击放弃按钮次数");
        dailyVipDialog.setListener(payEntrySourceBundle -> {

        });
        dailyVipDialog.show();
    }

    /**
     * REQUEST_CODE and RESULT_CODE go to the rewarded video screen. onActivityResult matches them
     * against AD_REWARD_REQUESTCODE and AD_REWARD_SET_RESULT.
     */
    private void showCommonAdsDialog(final boolean isPlayAds, final int REQUEST_CODE, final int RESULT_CODE) {
        commonAdsDialog = new AdsDialog(this, new AdsDialog.AdsListener() {

            @Override
            public void onWatchAds() {
                // This callback only shows the limit-reached toast. It does not start an ad.
                ToastUtils.showMessage(getString(R.string.reached_the_limit));
            }

            @Override
            public void onCloseCurrent() {

                Intent intent = new Intent(SynthesizeActivity.this, RewardedVideoAdsActivity.class);
                // The rewarded ad screen receives the result code it should finish with, which
                // onActivityResult checks before crediting the reward.
                intent.putExtra("THIS_FINISH_SET_RESULT", RESULT_CODE);
                startActivityForResult(intent, REQUEST_CODE);
            }

            @Override
            public void onCloseAll() {
                // Opens the user advertising map screen; no result is expected back.
                UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(
                        SynthesizeActivity.this
                );
            }
        }, isPlayAds);

        // Each call creates a new dialog, and the field keeps only the newest one.
        if (!commonAdsDialog.isShowing()) {
            commonAdsDialog.show();
        }
    }


    /**
     * Treats a visible-frame bottom more than a fifth of the screen height above the screen bottom
     * as an open keyboard. It shows the toolbar then and hides it otherwise.
     */
    public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {

            Rect r = new Rect();
            //获取当前界面可视部分
            SynthesizeActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            int heightDifference = ScreenUtils.getScreenHeight() - r.bottom;

            // Example: screen height 2000 and visible bottom 1200 give a difference of 800, which
            // is more than 400, so the toolbar shows. abs() also covers a negative difference.
            if (Math.abs(heightDifference) > ScreenUtils.getScreenHeight() / 5) {
                toolBar.setVisibility(View.VISIBLE);
            } else {
                toolBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds four guide pages that highlight the edit field, then the copy, delete and synthesize
     * buttons. Each page types its text out and can be passed only after that text finishes. No
     * page cancels on a tap elsewhere, and the last page removes the guide.
     */
    private void initGuide() {
        // The edit field gets a hand-computed rectangle; the other three pages highlight their
        // views directly.
        RectF rect1 = initRectView(synthesizeEditText, 150);

        HighlightOptions options = new HighlightOptions.Builder().setOnHighlightDrewListener(new OnHighlightDrewListener() {
            @Override
            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                // Draws a white dashed outline with dashes 10 on and 10 off, with phase 16, around
                // each highlight in a rounded rect of radii 50 by 40.
                PathEffect pathEffect = new DashPathEffect(new float[]{10, 10}, 16);
                paint.setPathEffect(pathEffect);
                canvas.drawRoundRect(rectF, 50, 40, paint);
            }
        }).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        })
                .build();

        // The label "guide1" ties the whole four-page guide to a single show-once record in
        // NewbieGuide.
        NewbieGuide
                .with(SynthesizeActivity.this)
                .setLabel("guide1")
                .addGuidePage(GuidePage.newInstance().addHighLight(rect1, options)
                        .setLayoutRes(R.layout.synthesize_guide1_layout)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View c, final Controller controller) {

                                SuperTextView superTextView = (SuperTextView) c.findViewById(R.id.superTextView);
                                final TextView guide1_tv = (TextView) c.findViewById(R.id.guide1_tv);
                                superTextView.setOnDynamicListener(new SuperTextView.OnDynamicListener() {
                                    @Override
                                    public void onCompile() {
                                        // The hint text below appears only when typewriting
                                        // finishes. The page's click check below waits on it.
                                        guide1_tv.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onChange(int i) {

                                    }
                                });
                                superTextView.setDynamicText(MainApplication.getAppContext().getString(R.string.guide1_syn));
                                superTextView.setDynamicStyle(SuperTextView.DynamicStyle.TYPEWRITING);
                                superTextView.setDuration(50);
                                superTextView.start();

                                // Taps before the typewriter finishes are ignored. After that, a
                                // tap moves to the second page (index 1).
                                c.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (guide1_tv.getVisibility() == View.VISIBLE) {
                                            controller.showPage(1);
                                        }
                                    }
                                });
                            }
                        })
                        .setEverywhereCancelable(false))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(copyBtn, HighLight.Shape.RECTANGLE, 10, 10, options)
                        .setLayoutRes(R.layout.synthesize_guide2_layout)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View c, final Controller controller) {
                                // The second page repeats the first page's pattern with its own
                                // views and moves on to index 2.
                                SuperTextView superTextView = (SuperTextView) c.findViewById(R.id.superTextView2);
                                final TextView guide2_tv = (TextView) c.findViewById(R.id.guide2_tv);
                                superTextView.setOnDynamicListener(new SuperTextView.OnDynamicListener() {
                                    @Override
                                    public void onCompile() {
                                        guide2_tv.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onChange(int i) {

                                    }
                                });
                                superTextView.setDynamicText(MainApplication.getAppContext().getString(R.string.guide2_syn));
                                superTextView.setDynamicStyle(SuperTextView.DynamicStyle.TYPEWRITING);
                                superTextView.setDuration(50);
                                superTextView.start();

                                c.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (guide2_tv.getVisibility() == View.VISIBLE) {
                                            controller.showPage(2);
                                        }
                                    }
                                });
                            }
                        })
                        .setEverywhereCancelable(false))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(delete_tv_iv, HighLight.Shape.RECTANGLE, 10, 10, options)
                        .setLayoutRes(R.layout.synthesize_guide3_layout)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View c, final Controller controller) {


                                // The third page repeats the pattern and moves on to index 3.
                                SuperTextView superTextView = (SuperTextView) c.findViewById(R.id.superTextView3);
                                final TextView guide3_tv = (TextView) c.findViewById(R.id.guide3_tv);
                                superTextView.setOnDynamicListener(new SuperTextView.OnDynamicListener() {
                                    @Override
                                    public void onCompile() {
                                        guide3_tv.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onChange(int i) {

                                    }
                                });
                                superTextView.setDynamicText(MainApplication.getAppContext().getString(R.string.guide3_syn));
                                superTextView.setDynamicStyle(SuperTextView.DynamicStyle.TYPEWRITING);
                                superTextView.setDuration(50);
                                superTextView.start();

                                c.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (guide3_tv.getVisibility() == View.VISIBLE) {
                                            controller.showPage(3);
                                        }
                                    }
                                });
                            }
                        })
                        .setEverywhereCancelable(false))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(synthesizeBtn, HighLight.Shape.RECTANGLE, 10, 10, options)
                        .setLayoutRes(R.layout.synthesize_guide4_layout)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View c, final Controller controller) {


                                // The fourth page repeats the pattern, but its tap removes the
                                // guide instead of moving to another page.
                                SuperTextView superTextView = (SuperTextView) c.findViewById(R.id.superTextView4);
                                final TextView guide4_tv = (TextView) c.findViewById(R.id.guide4_tv);
                                superTextView.setOnDynamicListener(new SuperTextView.OnDynamicListener() {
                                    @Override
                                    public void onCompile() {
                                        guide4_tv.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onChange(int i) {

                                    }
                                });
                                superTextView.setDynamicText(MainApplication.getAppContext().getString(R.string.guide4_syn));
                                superTextView.setDynamicStyle(SuperTextView.DynamicStyle.TYPEWRITING);
                                superTextView.setDuration(50);
                                superTextView.start();

                                c.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (guide4_tv.getVisibility() == View.VISIBLE) {
                                            controller.remove();
                                        }
                                    }
                                });
                            }
                        })
                        .setEverywhereCancelable(false))
                .alwaysShow(isAlwaysShow).show();

    }

    /**
     * Builds a highlight rectangle padded by 10 px on the left, top and right from the view's
     * screen position. The bottom edge uses its own formula.
     */
    private RectF initRectView(View view, int topDistance) {
        Rect mRect = new Rect();
        view.getHitRect(mRect);
        int[] location = new int[2];
        //获取控件在屏幕中的位置，返回的是左上角的坐标
        view.getLocationOnScreen(location);
        RectF rect = new RectF();
        rect.left = (location[0] - 10);
        rect.top = (location[1] - 10);
        rect.right = (location[0] + view.getMeasuredWidth() + 10);
        // All terms are ints, so the division truncates before the float is stored. Example: top y
        // 101, height 600, topDistance 150 give (101+600+10)/2 − 150 = 355 − 150 = 205.
        rect.bottom = ((location[1] + view.getMeasuredHeight() + 10) / 2 - topDistance);
        return rect;
    }


}
