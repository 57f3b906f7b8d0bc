/*
 * Hosts the before-pay guide as an AppIntro with two slides, AIVoiceBeforePayGuide1 and then
 * AIVoiceBeforePayGuide2. The settings lock the back button and swiping and hide the buttons and
 * indicator, so the user cannot change slides by gesture or button. Skip and Done close the
 * activity.
 */
package com.mivivel.voice.business.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.gyf.immersionbar.ImmersionBar;

public class AIVoiceBeforePayGuideActivity extends AppIntro {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AIVoiceBeforePayGuideActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        addSlide(AIVoiceBeforePayGuide1.newInstance());
        addSlide(AIVoiceBeforePayGuide2.newInstance());

        showStatusBar(true);
        setSystemBackButtonLocked(true);
        setWizardMode(false);
        setImmersiveMode();
        setIndicatorEnabled(false);
        setVibrate(false);
        setSwipeLock(true);
        setButtonsEnabled(false);
    }

    /**
     * Lets slide fragments advance the pager, since swiping and buttons are turned off.
     */
    public void goToNext() {
        goToNextSlide();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Do something when users tap on Skip button.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Do something when users tap on Done button.
        finish();
    }
}
