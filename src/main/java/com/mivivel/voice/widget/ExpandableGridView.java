/*
 * While expanded, the GridView measures itself with an effectively unbounded height, so it reports
 * the full height of all its rows instead of scrolling inside its own bounds.
 */
package com.mivivel.voice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 该类用于嵌套GridView的ScrollView显示不全的问题
 */
public class ExpandableGridView extends GridView {
    public boolean expanded = true;  // 是否展开，默认展开

    public ExpandableGridView(Context context) {
        super(context);
    }

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two
        // bits hold the mode.
        if(isExpanded()) {
            // 将确定的测量规范MeasureSpec.EXACTLY换成非确定的MeasureSpec.AT_MOST
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Writing the measured height into the layout params keeps it for later passes;
            // setting expanded back to false does not restore the earlier height.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 设置是否展开
     * @param expanded whether the GridView should be displayed in expanded mode or not.
     */
    public void setExpanded(boolean expanded) {
        // No remeasure is requested, so the change applies at the next layout pass.
        this.expanded = expanded;
    }
}
