/*
 * Draws the text in an orange-white-orange horizontal gradient whose white band slides across the
 * view in an endless two-second loop. The first nonzero size builds the gradient on the text paint
 * and sets the animation range. Each frame stores an offset and invalidates, and onDraw shifts the
 * shader by that offset. Attaching restarts the loop and detaching cancels it.
 */
package com.mivivel.voice.business.payment.lucky;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 文字渐变流动效果的 TextView
 * 文字闪烁动画的效果
 */
public class FlowTextView extends AppCompatTextView {

    private Paint mPaint;
    private Matrix mGradientMatrix;
    private LinearGradient mLinearGradient;
    private int mViewWidth = 0;      // 控件的宽度
    /**
     * Ranges from -mViewWidth to mViewWidth. With width 200, the white stop at x=100 is drawn at
     * -100, 100 and 300 at the start, middle and end of a cycle, so it enters and leaves fully off
     * the text.
     */
    private float mTranslateX = 0;   // Shader移动的平移量
    private ValueAnimator mAnimator;

    private static final int MAIN_TEXT_COLOR = 0xFFF65E00;  //文字的颜色色值
    private static final int LIGHT_COLOR = 0xFFFFFFFF;      //中间高亮的颜色色值

    public FlowTextView(Context context) {
        super(context);
        init();
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mGradientMatrix = new Matrix();
        setTextColor(MAIN_TEXT_COLOR);
    }

    private void startFlowAnimation() {
        // Builds a new animator on every call, so callers check mAnimator first to avoid running
        // two loops at once.
        mAnimator = ValueAnimator.ofFloat(-mViewWidth, mViewWidth);
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);   //无限循环
        mAnimator.setRepeatMode(ValueAnimator.RESTART);     //循环模式，重头再来
        mAnimator.addUpdateListener(animation -> {
            mTranslateX = (float) animation.getAnimatedValue();
            invalidate();   //使用invalidate刷新View，底层调用onDraw(Canvas)方法
        });
        mAnimator.start();
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On first attach the width is still 0, so onSizeChanged starts the loop instead. This
        // branch restarts it after a detach.
        if (mViewWidth > 0 && mAnimator == null) {
            startFlowAnimation();
        }
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
    @Override
    public void onDraw(Canvas canvas) {
        if (mLinearGradient != null && mGradientMatrix != null) {
            // The shader has to be moved before super.onDraw paints the text, or the frame would
            // show the previous offset.
            mGradientMatrix.setTranslate(mTranslateX, 0);
            mLinearGradient.setLocalMatrix(mGradientMatrix);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first nonzero width is used; later size changes keep the old gradient and
        // animation range.
        if (mViewWidth == 0) {
            mViewWidth = getMeasuredWidth();
            if (mViewWidth > 0) {
                mPaint = getPaint();
                mLinearGradient = new LinearGradient(0, 0, mViewWidth, 0,
                        new int[]{MAIN_TEXT_COLOR, LIGHT_COLOR, MAIN_TEXT_COLOR},
                        new float[]{0,  0.5f, 1},   //三个色位
                        Shader.TileMode.CLAMP);     //会将边缘颜色向两边延伸
                mPaint.setShader(mLinearGradient);  //设置渐变的Shader
                startFlowAnimation();           //启动动画
            }
        }
    }
}
