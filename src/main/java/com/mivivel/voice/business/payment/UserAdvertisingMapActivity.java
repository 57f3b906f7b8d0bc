/*
 * Shows a four-step promotional sequence, one layout panel per step, before the super members
 * screen. onCreate sets the layout, then initView binds the panels and buttons, routes all clicks
 * to onClick and loads the promotion image, and an entry event is recorded. Each continue tap
 * hides the other panels, shows the next one and records an analytics event. The fourth continue
 * opens the super members screen and closes this one, and "no thanks" just closes it. The static
 * launcher does not open this screen at all; it goes straight to the super members screen.
 */
package com.mivivel.voice.business.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.UIUtils;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * @Description: 用户广告页
 */
public class UserAdvertisingMapActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 第一个广告位
     */
    private RelativeLayout advMap1Rl;

    /**
     * 第二个广告位
     */
    private RelativeLayout advMap2Rl;

    /**
     * 第三个广告位
     */
    private RelativeLayout advMap3Rl;

    /**
     * 第四个广告位
     */
    private RelativeLayout advMap4Rl;

    private long remainingMillis;

    /**
     * get it for free
     */
    private TextView continue1MapTv;

    /**
     * Continue
     */
    private TextView continue2MapTv;

    /**
     * Continue
     */
    private TextView continue3MapTv;

    /**
     * Continue
     */
    private TextView continue4MapTv;


    /**
     * No thanks
     */
    private TextView noThanksTv;

    /**
     * 优惠图片
     */
    private ImageView congratulation_free_trial_iv;

    /**
     * Handler 定时
     */
    private Handler handler = new Handler();


    /**
     * 跳转超级会员页
     *
     * @param activity  Activity
     */
    public static void launchUserAdvertisingMapActivity(Activity activity) {
        // A null activity is ignored so nothing is launched.
        if (null == activity) {
            return;
        }

        // Opens the super members screen directly; this activity is not started by this method.
        UserSuperMembersActivity.launchUserSuperMembersActivity(activity);

    }

    private void initView() {
        advMap1Rl = findViewById(R.id.adv_map1_rl);
        advMap2Rl = findViewById(R.id.adv_map2_rl);
        advMap3Rl = findViewById(R.id.adv_map3_rl);
        advMap4Rl = findViewById(R.id.adv_map4_rl);

        continue1MapTv = findViewById(R.id.continue1_map_tv);
        continue2MapTv = findViewById(R.id.continue2_map_tv);
        continue3MapTv = findViewById(R.id.continue3_map_tv);
        continue4MapTv = findViewById(R.id.continue4_map_tv);

        noThanksTv = findViewById(R.id.no_thanks_tv);
        congratulation_free_trial_iv = findViewById(R.id.congratulation_free_trial_iv);

        // All five buttons share onClick, which dispatches on the clicked view's id.
        continue1MapTv.setOnClickListener(this::onClick);
        continue2MapTv.setOnClickListener(this::onClick);
        continue3MapTv.setOnClickListener(this::onClick);
        continue4MapTv.setOnClickListener(this::onClick);
        noThanksTv.setOnClickListener(this::onClick);

        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, and HIGH
        // priority puts this load ahead of normal ones.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);

        // The image is a local drawable that doubles as its own placeholder and is decoded at a
        // 600 by 400 pixel target size.
        Glide.with(this)
                .load(R.drawable.congratulation_free_trial)
                .apply(requestOptions)
                .placeholder(R.drawable.congratulation_free_trial)//占位图
                .override(600, 400)
               .into(congratulation_free_trial_iv);
    }

    @Override
    public void onClick(View v) {
        if (null == v) {
            return;
        }

        // Each continue step hides the other three panels explicitly, so the shown panel is the
        // only visible one whatever state the earlier taps left.
        switch (v.getId()) {
            case R.id.continue1_map_tv:
                // Step one to step two: panels 1, 3 and 4 are hidden and panel 2 shown.
                UIUtils.gone(advMap1Rl, advMap3Rl, advMap4Rl);
                advMap2Rl.setVisibility(View.VISIBLE);
                TalkingDataUtils.trackMemberEvent("108002", "\u5ba3\u4f20\u56fe\u4e00\u70b9\u51fbGet it for free", "\u7528\u6237\u70b9\u51fb\u5ba3\u4f20\u56fe\u4e00\u79cd\u7684Get it for free");

                break;
            // Step two to step three.
            case R.id.continue2_map_tv:
                UIUtils.gone(advMap1Rl, advMap2Rl, advMap4Rl);
                advMap3Rl.setVisibility(View.VISIBLE);
                TalkingDataUtils.trackMemberEvent("108003", "\u5ba3\u4f20\u56fe\u4e8c\u70b9\u51fbContinue", "\u7528\u6237\u70b9\u51fb \u5ba3\u4f20\u56fe\u4e8c\u4e2d\u7684Continue");
                break;
            // Step three to step four.
            case R.id.continue3_map_tv:
                UIUtils.gone(advMap1Rl, advMap2Rl, advMap3Rl);
                advMap4Rl.setVisibility(View.VISIBLE);
                TalkingDataUtils.trackMemberEvent("108004", "\u5ba3\u4f20\u56fe\u4e09\u70b9\u51fbContinue", "\u7528\u6237\u70b9\u51fb \u5ba3\u4f20\u56fe\u4e09\u4e2d\u7684Continue");
                break;
            case R.id.continue4_map_tv:
                // Closing after the launch means back from the members screen does not return to
                // the promotion.
                UserSuperMembersActivity.launchUserSuperMembersActivity(this);
                TalkingDataUtils.trackMemberEvent("108005", "\u5ba3\u4f20\u56fe\u56db\u70b9\u51fbContinue", "\u7528\u6237\u70b9\u51fb \u5ba3\u4f20\u56fe\u56db\u4e2d\u7684Continue");
                finish();
                break;
            case R.id.no_thanks_tv:
                // Declining records its event and closes without opening the members screen.
                TalkingDataUtils.trackMemberEvent("108007", "\u5ba3\u4f20\u56fe\u4e00\u70b9\u51fbNo\uff0cthanks", "\u7528\u6237\u70b9\u51fbNo\uff0cthanks");
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * setContentView must come before initView, since the findViewById calls there need the
     * inflated layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_advertising_map);

        initView();
        // Recorded once per creation of the activity, after the views are ready.
        TalkingDataUtils.trackMemberEvent("108001", "\u7528\u6237\u8fdb\u5165\u5ba3\u4f20\u4e00", "\u7528\u6237\u6240\u6709\u8fdb\u5165\u4f1a\u5458\u9875\u7684\u5165\u53e3\u90fd\u65b0\u589e\u5ba3\u4f20\u56fe");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every callback and message still queued on this handler so none runs after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
