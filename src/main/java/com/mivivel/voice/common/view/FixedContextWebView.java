/*
 * A WebView whose three constructors each pass their Context through safeContext before calling
 * the matching WebView constructor, so context handling stays in one place.
 */
package com.mivivel.voice.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class FixedContextWebView extends WebView {

    public FixedContextWebView(Context context) {
        super(safeContext(context));

    }

    /**
     * Currently returns the given context unchanged, null included.
     */
    public static Context safeContext(Context context) {
        return context;
    }

    public FixedContextWebView(Context context, AttributeSet attrs) {
        super(safeContext(context), attrs);
    }

    public FixedContextWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(safeContext(context), attrs, defStyleAttr);
    }


}
