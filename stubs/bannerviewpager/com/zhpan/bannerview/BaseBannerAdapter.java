/*
 * Stand-in for BannerViewPager (com.github.zhpanvip:BannerViewPager), which the registry does not
 * serve, under the library's names its caller (JapanMembersActivity) uses. A ViewPager2 shows one
 * page a data item, bound by the adapter; with auto play on, it turns the page every interval.
 * BaseBannerAdapter: one page a data item, inflated from getLayoutId.
 */
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    protected final List<T> data = new ArrayList<>();

    public abstract int getLayoutId(int viewType);

    public abstract void bindData(VH holder, T data, int position, int pageSize);

    void setData(List<? extends T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    protected VH createViewHolder(View itemView, int viewType) {
        return (VH) new BaseViewHolder(itemView);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return createViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindData(holder, data.get(position), position, data.size());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
