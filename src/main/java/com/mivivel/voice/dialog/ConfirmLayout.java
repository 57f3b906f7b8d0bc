/*
 * Declares ConfirmListener, a methodless interface that ConfirmDialog takes as a constructor type,
 * inside a LinearLayout subclass that accepts such a listener and view clicks.
 */
package com.mivivel.voice.dialog;

import android.view.View;
import android.widget.LinearLayout;

public class ConfirmLayout extends LinearLayout implements View.OnClickListener {

    protected ConfirmLayout() {
        super(null);
    }

    public interface ConfirmListener {
    }

    /**
     * 设置交互监听器
     *
     * @param listener
     */
    public void setListener(ConfirmListener listener) {

    }

    @Override
    public void onClick(View view) {

    }
}
