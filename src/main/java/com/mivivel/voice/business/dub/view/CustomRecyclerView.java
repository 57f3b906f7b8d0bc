/*
 * Lets a focused input box inside this list scroll its own text. When the registered input box has
 * focus and its text is taller than the box, the list declines to intercept touches, so the drag
 * reaches the input box.
 */
package com.mivivel.voice.business.dub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView拦截事件时让给输入框，以解决滑动冲突
 **/
public class CustomRecyclerView extends RecyclerView {

    public EditText focusedEditText;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        if (focusedEditText != null && focusedEditText.hasFocus()) {
            //EditText是否可以滚动
            focusedEditText.getScrollY();
            // Text height minus visible height. For example, a layout of 600 px in a 400 px box
            // gives 200, so the text can scroll and interception is refused. A result of 0 or less
            // means the text fits, and the list intercepts as usual.
            int scrollLength=focusedEditText.getLayout().getHeight()-focusedEditText.getHeight();
            if(scrollLength>0){
                return false;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Only this single reference is checked above, so it should be updated whenever a different
     * input box takes focus.
     */
    public void setCurrentFocusEditText(EditText editText) {
        this.focusedEditText = editText;
    }
}
