/*
 * Stand-in for TitleBar (com.github.getActivity:TitleBar), which the registry does not serve:
 * clicks on the left, title and right views of a TitleBar.
 */
package com.hjq.bar;

public interface OnTitleBarListener {

    default void onLeftClick(TitleBar titleBar) {
    }

    default void onTitleClick(TitleBar titleBar) {
    }

    default void onRightClick(TitleBar titleBar) {
    }
}
