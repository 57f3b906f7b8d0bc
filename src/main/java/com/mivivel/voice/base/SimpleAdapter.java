/*
 * Each getView call inflates the row layout only when the list offers no recycled view, and stores
 * a new ViewHolder in that view's tag so later calls reuse it. The holder's position is then set
 * and bindView fills the row with the item for that position. The holder's setters return the
 * holder itself, so a bindView can chain several calls on one row.
 */
package com.mivivel.voice.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * ListView/GridView adapter over one row layout: subclasses fill a row in bindView through the
 * row's ViewHolder.
 */
public abstract class SimpleAdapter<T> extends BaseListAdapter<T> {

    public SimpleAdapter(int layoutId) {
        super(layoutId);
    }

    public SimpleAdapter(ArrayList<T> items, int layoutId) {
        // A null list becomes an empty one, so the base adapter is never handed null through this
        // constructor.
        super(items == null ? new ArrayList<>() : items, layoutId);
    }

    public abstract void bindView(ViewHolder holder, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            // The tag is how a recycled view finds its holder again; the else branch expects every
            // convertView to have been made here, with a ViewHolder in its tag.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set before bindView so that bindView, and any listener it attaches, can read
        // getItemPosition; a reused holder's old position is overwritten here.
        holder.position = position;
        bindView(holder, getItem(position));
        return convertView;
    }

    /** One row: its views are looked up once and cached. */
    public static class ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();
        private final View itemView;
        private int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View getItemView() {
            return itemView;
        }

        public int getItemPosition() {
            return position;
        }

        public View getView(int viewId) {
            // A view found once is cached by id; an id not present in the row yields null, which
            // is cached but looked up again on the next call, since get returns null for it as
            // well.
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }

        public ViewHolder setText(int viewId, CharSequence text) {
            ((TextView) getView(viewId)).setText(text);
            return this;
        }

        public ViewHolder setText(int viewId, int stringRes) {
            ((TextView) getView(viewId)).setText(stringRes);
            return this;
        }

        public ViewHolder setImageResource(int viewId, int drawableRes) {
            View view = getView(viewId);
            // Any view that is not an ImageView gets the drawable as its background instead, so
            // one call serves both kinds of view.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(drawableRes);
            } else {
                view.setBackgroundResource(drawableRes);
            }
            return this;
        }

        public ViewHolder setVisibility(int viewId, int visibility) {
            getView(viewId).setVisibility(visibility);
            return this;
        }

        public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
            getView(viewId).setOnClickListener(listener);
            return this;
        }
    }
}
