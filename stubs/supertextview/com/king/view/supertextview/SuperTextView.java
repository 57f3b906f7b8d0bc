/*
 * Stand-in for SuperTextView (com.king.view.supertextview.SuperTextView), which the registry does
 * not serve, under the library's names its callers use: a TextView that types its dynamic text out one
 * character each duration ms (start() starts it), telling the listener each step (onChange) and the
 * end (onCompile).
 */
package com.king.view.supertextview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SuperTextView extends AppCompatTextView {

    public enum DynamicStyle {
        NONE, TYPEWRITING
    }

    public interface OnDynamicListener {
        /** The whole text is shown. */
        void onCompile();

        /** currentLength characters are shown. */
        void onChange(int currentLength);
    }

    private CharSequence dynamicText = "";
    private DynamicStyle dynamicStyle = DynamicStyle.NONE;
    private int duration = 50;
    private OnDynamicListener listener;

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDynamicText(CharSequence text) {
        dynamicText = text == null ? "" : text;
    }

    public void setDynamicStyle(DynamicStyle style) {
        dynamicStyle = style;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setOnDynamicListener(OnDynamicListener listener) {
        this.listener = listener;
    }

    /** Starts showing the dynamic text. */
    public void start() {
        if (dynamicStyle != DynamicStyle.TYPEWRITING) {
            setText(dynamicText);
            if (listener != null) {
                listener.onCompile();
            }
            return;
        }
        type(0);
    }

    private void type(int length) {
        setText(dynamicText.subSequence(0, length));
        if (listener != null) {
            listener.onChange(length);
        }
        if (length >= dynamicText.length()) {
            if (listener != null) {
                listener.onCompile();
            }
            return;
        }
        postDelayed(() -> type(length + 1), duration);
    }
}
