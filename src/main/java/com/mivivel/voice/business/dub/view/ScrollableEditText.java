/*
 * Edit text that decides, while a gesture is in progress, whether its parent may take the touches.
 * It blocks parent interception on press and keeps blocking while the finger moves more vertically
 * than horizontally. A mostly horizontal move is handed back to the parent. Normal edit text
 * handling then runs for every event.
 */
package com.mivivel.voice.business.dub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText 内部滚动冲突事件分发
 **/
public class ScrollableEditText extends AppCompatEditText {

    public ScrollableEditText(Context context) {
        super(context);
    }

    public ScrollableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Press point, recorded on ACTION_DOWN and compared against every later move.
     */
    public float downX;
    public float downY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Compares total displacement from the press point. For example, dx 5 and dy 20
                // keep the parent out, while dx 30 and dy 10 let it intercept.
                if (Math.abs(moveY - downY) > Math.abs(moveX - downX)){
                    //垂直滑动，禁止父布局拦截滑动事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                }else{
                    //水平滑动，允许父布局拦截滑动事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
