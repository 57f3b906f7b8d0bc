/*
 * Asks Play for a review flow at most once per scene, keyed by the scene's name in a preferences
 * file. It launches the flow only if the request succeeds and the activity is still open.
 */
package com.mivivel.voice.utils;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Google Play 应用内评价：每个场景只请求一次评价弹窗。
 */
public class InAppReviewManager {

    private static final String PREFERENCES_NAME = "in_app_review";

    public enum Scene {
        RINGTONE,
        VIDEO
    }

    public static void maybeShowReview(Activity activity, Scene scene) {
        if (activity == null || activity.isFinishing()
                || PreferencesUtil.getPreferences(PREFERENCES_NAME, scene.name(), false)) {
            return;
        }
        // The flag is stored before the request, so a failed or unshown flow is not retried for
        // that scene.
        PreferencesUtil.setPreferences(PREFERENCES_NAME, scene.name(), true);
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful() && !activity.isFinishing()) {
                manager.launchReviewFlow(activity, task.getResult());
            }
        });
    }
}
