/*
 * Onboarding screen that shows a sequence of guide images chosen by the intent's type extra and
 * moves to the next image on each tap. A tap on the last image clears the SessionUtils flag for
 * that type. For TYPE_GUIDE it also opens PaymentGeneratingActivity, and then the screen finishes.
 * Each image array has one entry, so the first tap goes straight to the last-page handling.
 */
package com.mivivel.voice.business.solnevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.payment.PaymentGeneratingActivity;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.TalkingDataUtils;

/**
 *
 * @className: SolneViaGuideActivity
 * @description: 使用引导界面
 */
public class SolneViaGuideActivity extends BaseActivity {
    private ImageView guideImageView;
    /**
     * Index into guideImages; it starts at 0 and only increases.
     */
    private int currentPage = 0;
    private int[] guideImages;
    private int curType;
    /**
     * Set on the first tap of the last page so that repeated taps before finish do not run the
     * flag and launch steps again.
     */
    private boolean isClick = false;

    /**
     * Two distinct values used only to choose the images and the flag handling.
     */
    public static final int TYPE_GUIDE = 1000 * 1000 + 1;
    public static final int TYPE_RESULT = 1000 * 1000 + 2;


    public static final String INTENT_EXTRA_TYPE = "intent_extra_type";

    public static void launchSolneViaGuideActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, SolneViaGuideActivity.class);
        intent.putExtra(INTENT_EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_magic_voice_guide);
        initGuideImages();
        initView();
        TalkingDataUtils.trackMemberEvent("1010001", "Mgaic Voice功能引导", "用户第一次进入应用自动开始变声功能引导");
    }

    private void initGuideImages() {
        // A missing extra defaults to TYPE_GUIDE. Any value other than TYPE_GUIDE, including
        // TYPE_RESULT, selects the result image.
        curType = getIntent().getIntExtra(INTENT_EXTRA_TYPE, TYPE_GUIDE);
        if (curType == TYPE_GUIDE) {
            guideImages = new int[]{
                    R.drawable.magic_voice_guide_2,
            };
        } else {
            guideImages = new int[]{
                    R.drawable.voice_result_guide_1,
            };
        }
    }

    private void initView() {

        guideImageView = findViewById(R.id.guideImageView);

        // 设置初始图片
        guideImageView.setImageResource(guideImages[currentPage]);

        // 图片点击事件，用于切换图片
        guideImageView.setOnClickListener(v -> {
            // With one image, length - 1 is 0, so 0 < 0 is false and the first tap goes to
            // onLastPageClicked.
            if (currentPage < guideImages.length - 1) {
                currentPage++;
                guideImageView.setImageResource(guideImages[currentPage]);
            } else {
                // 引导图片已经是最后一页
                onLastPageClicked();
            }
        });
    }

    private void animateImageChange() {
    }

    private void onLastPageClicked() {
        if (isClick) {
            return;
        }
        isClick = true;

        // Each type clears only its own SessionUtils flag. Only TYPE_GUIDE goes on to the payment
        // screen.
        if (curType == TYPE_GUIDE) {
            SessionUtils.setSolneViaGuidanceFirstLaunch(false);
            // 跳转到付费生成页面
            PaymentGeneratingActivity.launchPaymentGeneratingActivity(this);
        } else {
            SessionUtils.setSolneViaResultGuidance(false);
        }

        // Finishing removes this screen from the back stack in both cases.
        finish();
    }
}
