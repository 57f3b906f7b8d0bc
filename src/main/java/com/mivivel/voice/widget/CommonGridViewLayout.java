/*
 * A RelativeLayout that holds lists of grid views and items plus a click listener, all created
 * empty by initViews from each constructor. Only the grid-view count is read back.
 */
package com.mivivel.voice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CommonGridViewLayout extends RelativeLayout {


    public List<View> gridViews;
    public List<Object> items;

    public OnGridViewItemClickListener itemClickListener;

    public CommonGridViewLayout(Context context) {
        super(context);
        initViews();
    }

    public CommonGridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommonGridViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews(){
        gridViews = new ArrayList<>();
        items = new ArrayList<>();
        // Starts with an empty listener, so the field is not null unless a caller sets null.
        itemClickListener = new OnGridViewItemClickListener() {};
    }

    /**
     * 获取显示GridView的个数
     */
    public int getGridViewListSize(){
        // Counts the entries in gridViews, not the child views of the layout.
        return gridViews.size();
    }

    public void setGridViewItemClickListener(OnGridViewItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public interface OnGridViewItemClickListener{

    }

}
