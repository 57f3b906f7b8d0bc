/*
 * Hosts the three after-pay slides in an AppIntro with all its own navigation turned off. The
 * indicator, buttons, swiping and the system back button are disabled, so slides advance only when
 * a fragment calls goToNext, and the last slide finishes the activity itself.
 */
package com.mivivel.voice.business.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.gyf.immersionbar.ImmersionBar;

public class AIVoiceAfterPayGuideActivity extends AppIntro {


    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AIVoiceAfterPayGuideActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Public entry point fragments use to step forward.
     */
    public void goToNext() {
        goToNextSlide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this).init();

        // The order of these calls sets the slide order.
        addSlide(AIVoiceAfterPayGuide1.newInstance());
        addSlide(AIVoiceAfterPayGuide2.newInstance());
        addSlide(AIVoiceAfterPayGuide3.newInstance());

        showStatusBar(true);
        setSystemBackButtonLocked(true);
        setWizardMode(false);
        setImmersiveMode();
        setIndicatorEnabled(false);
        setVibrate(false);
        // Together with the disabled buttons, this leaves goToNext as the only way to change
        // slides.
        setSwipeLock(true);
        setButtonsEnabled(false);
    }


    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Closes the activity after AppIntro's own handling.
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }
}
