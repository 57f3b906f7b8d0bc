/*
 * Button whose rounded-rectangle background changes color with the enabled and pressed states, and
 * which shifts its content so a left compound drawable and the text sit centered together. The
 * attribute constructors read the corner radius and two colors, then build three
 * RoundRectDrawables into a StateListDrawable. onLayout resizes them to the view's bounds. onDraw
 * translates the canvas before normal drawing. setColorNormal rebuilds all three drawables from
 * the new color.
 */
package com.mivivel.voice.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.mivivel.voice.R;

import drawable.RoundRectDrawable;

public class RoundCornerButton extends AppCompatButton {


    public int colorNormal;
    public int colorDisabled;

    public float cornerRadius;

    public RoundRectDrawable normalDrawable = null;
    public RoundRectDrawable pressedDrawable = null;
    public RoundRectDrawable disabledDrawable = null;


    public RoundCornerButton(Context context) {
        super(context);
    }

    public RoundCornerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * Returns the canvas unchanged when there is no left drawable. Example: width 300, icon 24,
     * text 100, drawable padding 8 gives content 132, right padding 168 and a shift of 84.
     */
    public final Canvas applyCenteredDrawablePadding(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables == null) {
            return canvas;
        }
        Drawable leftDrawable = drawables[0];
        if (leftDrawable == null) {
            return canvas;
        }
        //文字宽度
        float textWidth = getPaint().measureText(getText().toString());
        //左侧图标的宽度
        int drawableWidth = leftDrawable.getIntrinsicWidth();
        float contentWidth = drawableWidth + textWidth + getCompoundDrawablePadding();

        //用padding和平移实现居中效果
        setPadding(0, 0, (int) (getWidth() - contentWidth), 0);
        canvas.translate((getWidth() - contentWidth) / 2f, 0);
        return canvas;
    }

    public final void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerButton, defStyle, 0);
        // Indices are positions in R.styleable.RoundCornerButton; a missing radius gives 0, so
        // square corners.
        cornerRadius = attr.getDimension(2, 0);

        colorNormal = attr.getColor(0, 0);
        // Without its own attribute, the disabled color falls back to the normal color.
        colorDisabled = attr.getColor(1, colorNormal);

        updateBackground();
        attr.recycle();
    }

    public void updateBackground() {
        normalDrawable = new RoundRectDrawable(colorNormal, cornerRadius);
        // During construction getWidth and getHeight are still 0; onLayout sets the real size
        // later.
        normalDrawable.setSize(getWidth(), getHeight());

        // The pressed color keeps the RGB of colorNormal and replaces its alpha with 0x50, so
        // 0xFF2196F3 becomes 0x502196F3.
        int alpha = (0x50 << 24);
        int rgb = 0x00ffffff & colorNormal;
        int pressAndFocusColor = alpha | rgb;
        pressedDrawable = new RoundRectDrawable(pressAndFocusColor, cornerRadius);
        pressedDrawable.setSize(getWidth(), getHeight());

        disabledDrawable = new RoundRectDrawable(colorDisabled, cornerRadius);
        disabledDrawable.setSize(getWidth(), getHeight());

        StateListDrawable stateListDrawable = new StateListDrawable();
        // An enabled, unpressed view gets the normal drawable, an enabled, pressed view the
        // pressed one, and any disabled view the disabled one.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, normalDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        setBackgroundDrawable(stateListDrawable);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(applyCenteredDrawablePadding(canvas));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The drawables are null until updateBackground has run, which the Context-only
        // constructor never triggers.
        if (normalDrawable != null) {
            normalDrawable.setSize(right - left, bottom - top);
        }
        if (pressedDrawable != null) {
            pressedDrawable.setSize(right - left, bottom - top);
        }
        if (disabledDrawable != null) {
            disabledDrawable.setSize(right - left, bottom - top);
        }
    }


    public void setColorNormal(int colorNormal) {
        this.colorNormal = colorNormal;
        updateBackground();
    }
}
