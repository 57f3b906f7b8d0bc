/*
 * Shows favorites as a RecyclerView menu with one highlighted row and loads each row's icon
 * through Glide. selectedFlags holds the selection. The constructor and resetPosition put it on
 * row 0. A row click tells OnMenuSelectListener the position, then clears all flags, sets the
 * clicked one and rebinds every row so the backgrounds follow.
 */
package com.mivivel.voice.business.floatwindow;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import com.blankj.utilcode.util.SizeUtils;

/**
 * Single-selection menu; exactly one entry in selectedFlags is true at a time.
 */
public class FloatFavoriteMenuListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<FloatListItem> list;
    /**
     * Parallel to list by index; only the flagged row gets the selected background.
     */
    private boolean[] selectedFlags;
    /**
     * Optional; while null, clicks only move the highlight.
     */
    private OnMenuSelectListener onMenuSelectListener;

    //绑定布局文件，初始化控件
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout item;
        TextView
                name;
        ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            //绑定的布局文件中的控件，实例化
            item = itemView.findViewById(R.id.ll_item);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);

        }
    }


    public FloatFavoriteMenuListAdapter(Context context, List<FloatListItem> list) {
        //初始化数据
        this.context = context;
        this.list = list;

        // The list must be non-empty because item 0 starts selected. selectedFlags is sized only here, so the
        // list must not grow afterwards.
        selectedFlags = new boolean[list.size()];
        clearBg();
        selectedFlags[0] = true;
    }


    //创建并返回ViewHolder
    @Override
    public FloatFavoriteMenuListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent but attachToRoot false gives the row layout params from the
        // RecyclerView without adding it to the parent here.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_float_favorite_menu, parent, false);
        return new FloatFavoriteMenuListAdapter.ViewHolder(view);
    }

    //对RecyclerView子项数据进行赋值，会在每个子项呗滚动到屏幕内的时候执行
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int position = i;
        FloatFavoriteMenuListAdapter.ViewHolder holder = (FloatFavoriteMenuListAdapter.ViewHolder) viewHolder;

        // Below, rows at position 0 or with isOrder set pass url through Integer.valueOf, so their
        // url must be a decimal string or NumberFormatException is thrown. Other rows hand the
        // string to Glide as it is. Both get corners rounded by 11 dp converted to pixels, and the
        // request is bound to the application instance rather than an activity.
        holder.name.setText(list.get(position).title);


        // 第一项或已排序项的 url 保存的是资源 id
        Glide.with(MainApplication.getInstance()).load(position == 0 || list.get(position).isOrder ?
                        (Object) Integer.valueOf(list.get(position).url) : (Object) list.get(position).url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(11.0F)))).into(holder.icon);


        // The lambda captures position at bind time; because each click calls
        // notifyDataSetChanged, every visible row is rebound and gets a listener with its current
        // index.
        holder.itemView.setOnClickListener(view -> {
            if (onMenuSelectListener != null) {
                onMenuSelectListener.onSelect(position);
            }
            // Clearing every flag first keeps exactly one row selected; e.g. with row 0 selected,
            // clicking row 2 leaves only selectedFlags[2] true.
            clearBg();
            selectedFlags[position] = true;
            this.notifyDataSetChanged();
        });

        // Set in both branches because recycled holders keep the background of the row they showed
        // before.
        if (selectedFlags[position]) {
            holder.item.setBackgroundResource(R.drawable.shape_float_favorite_menu_seleted_bg);
        } else {
            holder.item.setBackgroundResource(R.drawable.shape_float_favorite_menu_normal_bg);
        }
    }

    //告诉RecyclerView一共有多少子项，直接返回数组长度
    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    /**
     * Loops to list.size(), not selectedFlags.length, so the list must never be longer than the
     * array sized in the constructor.
     */
    private void clearBg() {
        for (int i = 0; i < list.size(); i++) {
            selectedFlags[i] = false;
        }
    }

    public void setOnMenuSelectListener(OnMenuSelectListener onMenuSelectListener) {
        this.onMenuSelectListener = onMenuSelectListener;
    }

    /**
     * Moves the highlight back to row 0 and rebinds without calling the listener, so any state the
     * caller keeps for the selection is left as it was.
     */
    public void resetPosition() {
        clearBg();
        selectedFlags[0] = true;
        notifyDataSetChanged();
    }

    //当有子项被点击时，回调点击事件
    public interface OnMenuSelectListener {
        /**
         * position is the adapter index of the clicked row, 0 being the first.
         */
        void onSelect(int position);
    }
}
