/*
 * Contract with two no-argument actions, show and hide, left to implementers.
 */
package com.mivivel.voice.business.floatwindow;

public interface ShowAndHide {

    void show();

    void hide();
}
