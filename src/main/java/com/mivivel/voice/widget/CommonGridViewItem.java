/*
 * Holds the settings for one titled section of a grid: its items, column count, layout and icon
 * resource ids, adapter, and a height computed from the number of rows. The only logic is
 * getGridViewHeight; every other member is a direct getter or setter that stores or returns a
 * field without checks.
 */
package com.mivivel.voice.widget;

import com.mivivel.voice.base.SimpleAdapter;

import java.util.ArrayList;

public class CommonGridViewItem<T> {
    /**
     * The defaults of 4 columns and 90 per row are what getGridViewHeight uses until the setters
     * change them.
     */
    private int columnNum = 4;
    private int grdiViewLayoutId;
    private ArrayList<T> gridViewItems;
    private int gridViewPadding = 10;
    private int girdViewItemHeight = 90;
    private int sectionIconId;
    private String sectionTitleStr;
    private SimpleAdapter adapter;

    public CommonGridViewItem() {
    }

    public CommonGridViewItem(String sectionTitleStr) {
        this.sectionTitleStr = sectionTitleStr;
    }

    public SimpleAdapter getAdapter() {
        return adapter;
    }

    public int getColumnNum() {
        return columnNum;
    }

    public int getGrdiViewLayoutId() {
        return grdiViewLayoutId;
    }

    /**
     * The row count is the item count divided by the column count, rounded up, then multiplied by
     * the row height, with 40 added when a header is wanted. For example, 10 items in 4 columns
     * give 3 rows, so 270, or 310 with a header. gridViewItems must be set first, because a null
     * list throws here.
     */
    public int getGridViewHeight(boolean needSectionHeader) {
        int number = ((int) Math.ceil((double)gridViewItems.size() / (double)columnNum)) * girdViewItemHeight;

        return needSectionHeader ? number + 40 : number;
    }

    public ArrayList<T> getGridViewItems() {
        return gridViewItems;
    }

    public int getSectionIconId() {
        return sectionIconId;
    }

    public String getSectionTitleStr() {
        return sectionTitleStr;
    }

    public void setAdapter(SimpleAdapter adapter) {
        this.adapter = adapter;
    }

    public void setColumnNum(int columnNum) {
        this.columnNum = columnNum;
    }

    public void setGrdiViewLayoutId(int grdiViewLayoutId) {
        this.grdiViewLayoutId = grdiViewLayoutId;
    }

    public void setGridViewItems(ArrayList<T> gridViewItems) {
        this.gridViewItems = gridViewItems;
    }

    public void setSectionIconId(int sectionIconId) {
        this.sectionIconId = sectionIconId;
    }

    public void setSectionTitleStr(String sectionTitleStr) {
        this.sectionTitleStr = sectionTitleStr;
    }

}
