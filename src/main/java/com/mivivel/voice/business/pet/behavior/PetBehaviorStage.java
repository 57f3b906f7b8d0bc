/*
 * Declares the animation actions of the pet view: moving (walk, jump, teleport), poses, one-shot
 * gestures, ambient scene effects, and state toggles such as dimming, sleep indicators and paused
 * loops. Many actions take a reduced flag, an onDone Runnable, or an onEnter flag. The interface
 * fixes no call order, and lidsHeld is its only query.
 */
package com.mivivel.voice.business.pet.behavior;

/**
 * 行为角色最小接口：controller 只通过这里列出的方法驱动宠物视图的行为动画。
 */
public interface PetBehaviorStage {
    boolean lidsHeld();
    void releaseWithStretch(boolean reduced, Runnable onDone);
    void walk(String target, int distPx, boolean alertRecovery, Runnable onDone);
    void stretch(boolean reduced, Runnable onDone);
    void bounce();
    void blink();
    void freeze();
    void cancelBehavior();
    void setDim(boolean dim, boolean reduced);
    void setZzz(boolean show, boolean reduced);
    void showBubble(String text);

    void poseWindow(boolean onEnter, Runnable onDone);
    void poseSofa(boolean onEnter, Runnable onDone);
    void jump(String target, int dist, boolean reduced, Runnable onDone);
    void teleport(String target, int landPx);
    void releasePerch();
    void setLoopsPaused(boolean paused);
    void playBehavior(String key, boolean reduced, Runnable onDone);

    void nuzzlePlant(boolean onEnter);
    void earFlickAmbient(boolean onEnter);
    void leafSway(boolean onEnter);
    void rollToy(int frames, boolean onEnter);
    void rugRipple(boolean onEnter);

    void swayHang(boolean onEnter);
    void curlSleep(boolean knead, Runnable onDone);
    void uncurlSleep(boolean stretch);
    void tipYarn(boolean onEnter, boolean right);
    void cushionSquash(boolean onEnter);
}
