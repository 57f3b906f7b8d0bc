/*
 * Shows favorite entries as a list of rows, each with a title and an icon with rounded corners,
 * and keeps one row highlighted. A boolean array parallel to the item list holds the highlight. A
 * tap passes the position to the registered OnMenuSelectListener, moves the highlight to that row
 * and rebinds every row so each background follows the array.
 */
package com.mivivel.voice.business.floatwindow;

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


import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.blankj.utilcode.util.SizeUtils;

/**
 * 用于显示收藏列表菜单的Adapter
 */
public class FavoriteMenuAdapter extends RecyclerView.Adapter {

    public OnMenuSelectListener selectListener;
    public Context context;
    public List<FloatListItem> items;
    /**
     * Its length is fixed at items.size() when the adapter is built. The list must not grow
     * afterwards, or clearSelection and onBindViewHolder index past the end of this array.
     */
    public boolean[] selected; // 记录哪个item被选中

    public FavoriteMenuAdapter(Context context, List<FloatListItem> items) {
        this.context = context;
        this.items = items;
        this.selected = new boolean[items.size()]; // 初始化选中状态数组
        clearSelection(); // 清除所有选中状态
        // The list must be non-empty: with zero items this index is out of range.
        selected[0] = true; // 默认选中第一个item
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_float_favorite_menu, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For position 0, and for any item whose isAnchor is false, url must hold a numeric
        // drawable id because it is parsed with Integer.valueOf; a non-numeric value throws
        // NumberFormatException. Only anchor items after position 0 load url as a path or address.
        // Icons are clipped with 11dp corners.
        MenuViewHolder menuHolder = (MenuViewHolder) holder;
        menuHolder.nameView.setText(items.get(position).title); // 设置item的标题
        // 第一个和本地的item按资源id加载，其余按地址加载
        Glide.with(MainApplication.getInstance())
                .load(position != 0 && items.get(position).isAnchor ? (Object) items.get(position).url : (Object) Integer.valueOf(items.get(position).url))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(11.0F))))
                .into(menuHolder.iconView);

        // 设置点击事件监听器
        menuHolder.itemView.setOnClickListener(view -> onItemSelected(position, view));

        // 根据selected数组更新item的背景
        menuHolder.itemLayout.setBackgroundResource(selected[position] ? R.drawable.shape_float_favorite_menu_seleted_bg : R.drawable.shape_float_favorite_menu_normal_bg);
    }

    /**
     * The listener is called first, while the highlight is still on the old row; then the
     * highlight moves. notifyDataSetChanged rebinds all rows, so both the old row and the new row
     * redraw their backgrounds.
     */
    private void onItemSelected(int pos, View view) {
        if (selectListener != null) {
            selectListener.onMenuSelect(pos);
        }

        clearSelection();
        selected[pos] = true;
        notifyDataSetChanged(); // 通知数据已改变，刷新RecyclerView
    }

    public final void clearSelection() { // 清除所有选中状态
        for (int i = 0; i < items.size(); i++) {
            selected[i] = false;
        }
    }

    @Override
    public int getItemCount() { // 返回item的总数
        return items == null ? 0 : items.size();
    }

    public void setOnMenuSelectListener(OnMenuSelectListener listener) {
        this.selectListener = listener;
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout; // item的布局
        public ImageView iconView; // item的图标
        public TextView nameView; // item的标题

        public MenuViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = itemView.findViewById(R.id.ll_item);
            this.iconView = itemView.findViewById(R.id.iv_icon);
            this.nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    // 自定义接口，用于处理item的点击事件
    public interface OnMenuSelectListener {
        void onMenuSelect(int position);
    }

}
