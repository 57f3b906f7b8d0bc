/*
 * Stand-in for XPopup (com.lxj.xpopup.enums.PopupAnimation): the animation a popup shows with;
 * the stand-in's Dialog shows without animation.
 */
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    TranslateFromTop
}
