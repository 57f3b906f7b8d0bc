/*
 * Binds anchor items to RecyclerView rows: title, play count, package count, an icon loaded by
 * Glide through a rounded-corner transform, and a lock icon. With ads off the lock is hidden; with
 * ads on it is hidden only when the voice package ad count is non-zero and the 24-hour check on
 * the item's stored unlock time passes. updateAanchorLockStatus repeats a lock check on a single
 * row view without a full rebind.
 */
package com.mivivel.voice.business.ixrilio.anchor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.VideoUnLockTimeUtils;
import com.mivivel.voice.widget.RoundCornersTransform;

import java.util.Set;
import com.blankj.utilcode.util.SizeUtils;

public class IxmeLinAnchorAdapter extends RecyclerViewAdapter<IxmeLinAnchorItem> {

    private RoundCornersTransform transform;
    private Set<String> unlockedAnchorSet;

    public IxmeLinAnchorAdapter(Context context) {
        super(context);

        transform = new RoundCornersTransform(context, SizeUtils.dp2px(8F));
        // One transform serves every row; its radius is 8 dp converted to pixels once, and only
        // the first two corner flags are set.
        transform.setNeedCorner(true, true, false, false);

        unlockedAnchorSet = AccountManager.getUnlockedAnchorSet();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_package_anchor;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        final IxmeLinAnchorItem item = getItem(position);

        holder.setText(R.id.tv_title, item.title);
        holder.setText(R.id.tv_play_count, item.playCount);
        holder.setText(R.id.tv_content_count, item.packageCount);

        if (AdManager.getInstance().isNeedShowAD()) {

            if (AdManager.getInstance().isNeedShowAD()) {
                // Each item's unlock time is read under the key cur_time_date plus its id; if
                // reading or comparing throws, the lock icon keeps whatever visibility the
                // recycled row view already had.
                try {
                    if (ConfigInfo.getInstance().getVoicePackagAdsNumber() != 0 &&
                            VideoUnLockTimeUtils.judgmentDate(24,
                                    VideoUnLockTimeUtils.getCurUnlockTime("cur_time_date" + item.id)) == true) {
                        holder.setVisibility(R.id.iv_anchor_lock, View.GONE);
                    } else {
                        holder.setVisibility(R.id.iv_anchor_lock, View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else {
                holder.setVisibility(R.id.iv_anchor_lock, View.GONE);
            }
        } else {
            holder.setVisibility(R.id.iv_anchor_lock, View.GONE);
        }
        Glide.with(holder.getView(R.id.iv_icon)).load(item.iconURL)
                .transform(transform).into((ImageView) holder.getView(R.id.iv_icon));
    }

    // 局部刷新主播的锁定状态
    public void updateAanchorLockStatus(View itemView, IxmeLinAnchorItem item) {
        try {
            // Unlike bindView, this checks neither the ad flag nor the ad count, so the 24-hour
            // check alone decides; an exception leaves the icon unchanged.
            if (VideoUnLockTimeUtils.judgmentDate(24, VideoUnLockTimeUtils.getCurUnlockTime("cur_time_date" + item.id))) {

                itemView.findViewById(R.id.iv_anchor_lock).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.iv_anchor_lock).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
