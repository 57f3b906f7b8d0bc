/*
 * Hosts the six clone-guide slides in an AppIntro pager with swipe, buttons, indicator and the
 * system back button all locked. Because of these locks, a slide changes only when a fragment
 * calls goToNext. Done and skip both close the activity.
 */
package com.mivivel.voice.business.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.gyf.immersionbar.ImmersionBar;

public class CloneAfterPayGuideActivity extends AppIntro {

    /**
     * Starts the guide from any activity with a plain explicit intent.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, CloneAfterPayGuideActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .init();
        addSlide(CloneAfterPayGuide1.newInstance());
        addSlide(CloneAfterPayGuide2.newInstance());
        addSlide(CloneAfterPayGuide3.newInstance());
        addSlide(CloneAfterPayGuide4.newInstance());
        addSlide(CloneAfterPayGuide5.newInstance());
        addSlide(CloneAfterPayGuide6.newInstance());

        showStatusBar(true);
        setSystemBackButtonLocked(true);
        setWizardMode(false);
        setImmersiveMode();

        setIndicatorEnabled(false);
        setVibrate(false);
        // With swipe locked and buttons disabled, goToNext is the only way to move between slides.
        setSwipeLock(true);
        setButtonsEnabled(false);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

    /**
     * Public entry point that the slide fragments call through their activity.
     */
    public void goToNext() {
        goToNextSlide();
    }
}
