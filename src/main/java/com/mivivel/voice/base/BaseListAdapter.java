/*
 * Generic ListView adapter that keeps items in a list and binds each row through ItemViewHolder.
 * getView gets a holder for the row, either inflating layoutId or reusing the one tagged on a
 * recycled view, then passes it with the item at that position to convert, which subclasses
 * override to fill the row. The holder caches child views by id, and its setters return the holder
 * so calls can be chained. add appends and refreshes the list at once.
 */
package com.mivivel.voice.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * @description 通用的adapter，利用了viewholder和listview的机制
 */
public class BaseListAdapter<T> extends BaseAdapter {
    public ArrayList<T> items = new ArrayList<T>();

    public final Object lock = new Object();

    public int layoutId;

    public void add(T elem) {
        // items may be null when the second constructor received null; the list is then created on
        // the first add.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(elem);
        // Tells the ListView to redraw so the new item appears.
        notifyDataSetChanged();
    }

    public int indexOf(T elem) {
        return items.indexOf(elem);
    }

    public static class ItemViewHolder {
        public int position;
        /**
         * Cache of child views by id, so a child already found is not searched for again in the
         * same row view.
         */
        public SparseArray<View> views;
        public Context context;
        public View convertView;

        public ItemViewHolder(Context context, ViewGroup parent, int layoutId) {
            this.views = new SparseArray<View>();
            this.context = context;
            View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            // The tag lets get recover this holder when ListView passes the view back for reuse.
            view.setTag(this);
            this.convertView = view;
        }

        public static ItemViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
                                         int position) {
            ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder(context, parent, layoutId);
            } else {
                // A recycled convertView is one this adapter returned earlier, so its tag is the
                // holder made for it.
                holder = (ItemViewHolder) convertView.getTag();
                holder.convertView = convertView;
            }
            // Updated on each bind: a row view first shown at position 0 and recycled for position
            // 7 reports 7.
            holder.position = position;
            return holder;
        }

        public int getPosition() {
            return position;
        }

        public View getConvertView() {
            return convertView;
        }

        /**
         * 通过viewId获取控件
         *
         * @param viewId
         */
        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }

        /**
         * 为TextView设置字符串
         *
         * @param viewId
         * @param text
         */
        public ItemViewHolder setText(int viewId, CharSequence text) {
            View view = findView(viewId);
            // Views that are not a TextView are left unchanged.
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }

            return this;
        }

        /**
         * 为ImageView设置图片，其他控件设置背景
         *
         * @param viewId
         * @param drawableId
         */
        public ItemViewHolder setImageResource(int viewId, int drawableId) {
            View view = findView(viewId);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(drawableId);
            } else {
                // Views that are not an ImageView get the drawable as their background instead.
                view.setBackgroundResource(drawableId);
            }
            return this;
        }

        /**
         * 为ImageView设置图片，其他控件设置背景
         *
         * @param viewId
         * @param drawable
         */
        public ItemViewHolder setImageDrawable(int viewId, Drawable drawable) {
            View view = findView(viewId);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawable);
            } else {
                view.setBackground(drawable);
            }
            return this;
        }

        /**
         * 设置点击事件
         *
         * @param viewId
         * @param l
         */
        public ItemViewHolder setOnClickListener(int viewId, View.OnClickListener l) {
            View view = findView(viewId);
            view.setOnClickListener(l);
            return this;
        }

        /**
         * 设置显示和隐藏
         *
         * @param viewId
         * @param visible
         */
        public ItemViewHolder setVisibility(int viewId, int visible) {
            View view = findView(viewId);
            view.setVisibility(visible);
            return this;
        }


    }

    public ArrayList<T> getItems() {
        return items;
    }

    /**
     * 初始化adapter
     *
     * @param layoutId 外部的layout文件
     */
    public BaseListAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * 初始化adapter
     *
     * @param items
     * @param layoutId 外部的layout文件
     */
    public BaseListAdapter(ArrayList<T> items, int layoutId) {
        this.items = items;
        this.layoutId = layoutId;
    }

    /**
     * 控制值和设置，由子类实现
     *
     * @param holder  控件实例
     * @param datum   需要显示的数据实体
     */
    public void convert(ItemViewHolder holder, T datum) {
        // Subclasses must override this; the base body throws, so an adapter without its own
        // convert fails in getView.
        throw null;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving 0 rows.
        return null != items ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder = ItemViewHolder.get(parent.getContext(), convertView, parent, layoutId,
                position);
        // convert writes the item into the holder's views before the same view is returned to
        // ListView.
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

}
