/*
 * Blocks finger scrolling on this RecyclerView while a flag is off, which it is by default. Both
 * touch hooks then return false, so the list neither intercepts nor consumes gestures and moves
 * only when code calls its scroll methods. Calling setManualScrollEnabled(true) hands events back
 * to the normal RecyclerView handling.
 */
package com.mivivel.voice.business.payment.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class NoManualScrollRecyclerView extends RecyclerView {

  /**
   * 是否允许用户手动滑动
   */
  private boolean isManualScrollEnabled = false;

  public NoManualScrollRecyclerView(@NonNull Context context) {
    super(context);
  }

  public NoManualScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public NoManualScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // 当不允许手动滑动时，不拦截触摸事件，交给子 View 处理
    if (!isManualScrollEnabled) {
      // Not intercepting leaves the whole gesture with the touched child views.
      return false;
    }
    return super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // 禁止手动滑动时不处理触摸事件，否则交由父类处理
    if (!isManualScrollEnabled) {
      // Returning false on the down event stops the rest of that gesture from arriving here, so no
      // drag can start.
      return false;
    }
    return super.onTouchEvent(event);
  }

  /**
   * 设置是否允许用户手动滑动
   *
   * @param enabled true: 允许手动滑动, false: 禁止手动滑动
   */
  public void setManualScrollEnabled(boolean enabled) {
    // Read on every touch event, so the change applies from the next gesture on.
    this.isManualScrollEnabled = enabled;
  }

}
