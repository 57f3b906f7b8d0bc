/*
 * Stand-in for TitleBar (com.github.getActivity:TitleBar), which the registry does not serve:
 * a bar with a left (back) view, a centred title and a right view, each reporting its clicks to
 * the OnTitleBarListener.
 */
package com.hjq.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        leftView = newChild(context, Gravity.START | Gravity.CENTER_VERTICAL, padding);
        leftView.setText("\u2039");
        titleView = newChild(context, Gravity.CENTER, padding);
        rightView = newChild(context, Gravity.END | Gravity.CENTER_VERTICAL, padding);
        // Only the title and rightTitle attributes are read, matched by name; the library's
        // TitleBar styles its three views from many more attributes, which are all ignored here.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("rightTitle".equals(name) || "title".equals(name)) {
                int text = attrs.getAttributeResourceValue(i, 0);
                ("title".equals(name) ? titleView : rightView).setText(text != 0 ? context.getText(text) : attrs.getAttributeValue(i));
            }
        }
        leftView.setOnClickListener(v -> {
            if (listener != null) listener.onLeftClick(this);
        });
        titleView.setOnClickListener(v -> {
            if (listener != null) listener.onTitleClick(this);
        });
        rightView.setOnClickListener(v -> {
            if (listener != null) listener.onRightClick(this);
        });
    }

    private TextView newChild(Context context, int gravity, int padding) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
        return this;
    }

    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public TitleBar setRightIcon(int drawableId) {
        rightView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableId, 0);
        return this;
    }

    public TitleBar setRightBackground(int drawableId) {
        rightView.setBackgroundResource(drawableId);
        return this;
    }

    public TextView getRightView() {
        return rightView;
    }
}
