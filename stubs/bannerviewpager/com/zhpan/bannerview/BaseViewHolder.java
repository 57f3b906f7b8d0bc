/*
 * Stand-in for BannerViewPager (com.github.zhpanvip:BannerViewPager), which the registry does not
 * serve, under the library's names its caller (JapanMembersActivity) uses. A ViewPager2 shows one
 * page a data item, bound by the adapter; with auto play on, it turns the page every interval.
 * BaseViewHolder: setImageResource(id, res) sets an image resource on a child view.
 */
package com.zhpan.bannerview;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setImageResource(int viewId, int resId) {
        View view = itemView.findViewById(viewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
    }
}
