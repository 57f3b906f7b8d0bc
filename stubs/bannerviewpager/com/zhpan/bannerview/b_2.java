/*
 * Stand-in for BannerViewPager (com.github.zhpanvip:BannerViewPager), which the registry does not
 * serve, under the obfuscated names its caller (JapanMembersActivity) uses. A ViewPager2 shows one
 * page a data item, bound by the adapter; with auto play on, it turns the page every interval.
 * b_2 is the library's BaseViewHolder: c(id, res) sets an image resource on a child view.
 */
package com.zhpan.bannerview;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class b_2 extends RecyclerView.ViewHolder {

    public b_2(View itemView) {
        super(itemView);
    }

    public void c(int viewId, int resId) {
        View view = itemView.findViewById(viewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
    }
}
