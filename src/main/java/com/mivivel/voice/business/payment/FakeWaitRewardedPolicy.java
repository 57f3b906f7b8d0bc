/*
 * Tracks a one-time rewarded step that a positive wait time turns on. The checks move from
 * offering the watch button, to starting the reward after markWatchAdShown, to submitting after
 * markRewardConsumed. A zero or negative wait stores 0 and makes every check false.
 */
package com.mivivel.voice.business.payment;

public final class FakeWaitRewardedPolicy {
    private final int waitSeconds;
    private boolean watchAdShown;
    private boolean rewardConsumed;

    public FakeWaitRewardedPolicy(int waitSeconds) {
        this.waitSeconds = waitSeconds > 0 ? waitSeconds : 0;
    }

    public boolean isRewardedMode() {
        return waitSeconds > 0;
    }

    public boolean canShowWatchAdButton() {
        return isRewardedMode() && !watchAdShown && !rewardConsumed;
    }

    public boolean canStartReward() {
        return isRewardedMode() && watchAdShown && !rewardConsumed;
    }

    public boolean canSubmitAfterWatch() {
        return isRewardedMode() && watchAdShown && rewardConsumed;
    }

    public void markWatchAdShown() {
        watchAdShown = true;
    }

    public void markRewardConsumed() {
        rewardConsumed = true;
    }

    public int getWaitSeconds() {
        return waitSeconds;
    }
}
