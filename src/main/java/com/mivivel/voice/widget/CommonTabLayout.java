/*
 * A horizontal bar of tab views, each paired by index with a TabItem that supplies its icons,
 * colors and tint flag. onClick and setCurrentItem store the selected index and call
 * updateTabStyles, which restyles every tab against that index. When attached, each tab gets an
 * equal share of the screen width. When detached, both lists are cleared. The two lists must be
 * filled in the same order with equal length, and each tab view must contain the title, icon and
 * bottom-line ids.
 */
package com.mivivel.voice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;

import tab.TabItem;

public class CommonTabLayout extends LinearLayout implements View.OnClickListener{
    // 当前按钮被选中的位置
    public int currentPosition = 0;
    /**
     * Entry i here and entry i in tabItems describe the same tab.
     */
    public List<View> tabViews;
    public List<TabItem> tabItems;

    public CommonTabLayout(Context context) {
        super(context);
        initView();
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public final void initView(){
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        tabViews = new ArrayList<>();
        tabItems = new ArrayList<>();
    }


    /**
     * Every tab except position gets the normal color and a hidden bottom line, and the tab at
     * position gets the selected color and a visible line. A position outside the range leaves
     * every tab in normal style.
     */
    public void updateTabStyles(int position){
        for (int i = 0; i < tabViews.size(); i++) {
            View tabView = tabViews.get(i);
            TextView tabTitle = (TextView) tabView.findViewById(R.id.tab_title_text_view);
            ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_icon_image_view);
            View tabBottomLine = (View) tabView.findViewById(R.id.tab_bottom_line);
            if (i != position){
                if (tabItems.get(i).isTintIcon()){
                    VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), tabItems.get(i).getNormalIconRes(), null);
                    drawable.setTint(tabItems.get(i).getNormalColor());
                    tabIcon.setImageDrawable(drawable);
                } else {
                    tabIcon.setImageResource(tabItems.get(i).getNormalIconRes());
                }
                tabTitle.setTextColor(tabItems.get(i).getNormalColor());
                // INVISIBLE keeps the line's space, so a tab's height doesn't change when it
                // becomes selected.
                tabBottomLine.setVisibility(View.INVISIBLE);
            }else {
                // Tinted tabs keep the normal icon and only change the tint. Untinted tabs switch
                // between the normal and selected icon resources.
                if (tabItems.get(i).isTintIcon()){
                    VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), tabItems.get(i).getNormalIconRes(), null);
                    drawable.setTint(tabItems.get(i).getSelectedColor());
                    tabIcon.setImageDrawable(drawable);
                } else {
                    tabIcon.setImageResource(tabItems.get(i).getSelectedIconRes());
                }
                tabBottomLine.setVisibility(View.VISIBLE);
                tabTitle.setTextColor(tabItems.get(i).getSelectedColor());
            }
        }
    }

    public int getCurrentPosition() { return currentPosition; }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 设置布局
        for (int i = 0; i < tabViews.size(); i++) {
            View tabView = tabViews.get(i);
            // Uses the full screen width, not this layout's width. For example, 1080px across 4
            // items gives 270px each. tabItems must not be empty while tab views exist, and each
            // tab view must already have layout params.
            int itemWidth = getResources().getDisplayMetrics().widthPixels / tabItems.size();
            ViewGroup.LayoutParams params = tabView.getLayoutParams();
            params.width = itemWidth;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tabView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab view's tag must be its Integer index. This restyles the tabs and
        // records the tapped index in currentPosition.
        int position = (int) v.getTag();
        this.currentPosition = position;
        updateTabStyles(position);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (tabViews != null){
            // After detaching, tabs must be added again before the layout is used.
            tabViews.clear();
        }
        if (tabItems != null){
            tabItems.clear();
        }
    }

    /**
     * 设置上次页面选中的下标
     * @param pos 选中的下标，越界时使用0
     */
    public void setCurrentItem(int pos){
        // Example: pos 5 with 3 items falls back to 0.
        if (pos >= tabItems.size() || pos < 0){
            pos = 0;
        }
        this.currentPosition = pos;
        // performClick runs whatever listener the tab has, which may be this layout's onClick; the
        // styles are applied again afterwards either way.
        tabViews.get(pos).performClick();
        updateTabStyles(pos);
    }

    public interface OnTabCheckListener {

    }

    public void setOnTabCheckListener(OnTabCheckListener listener){

    }

}
