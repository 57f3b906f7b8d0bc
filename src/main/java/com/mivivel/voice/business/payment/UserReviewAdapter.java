/*
 * Binds a UserReviewBean into an item_user_review_card row. The avatar drawable is loaded with
 * Glide and cropped to a circle, five fixed star views are filled up to the star count, and the
 * review text goes into tv_review.
 */
package com.mivivel.voice.business.payment;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;

import com.bumptech.glide.request.RequestOptions;

public class UserReviewAdapter extends BaseQuickAdapter<UserReviewBean, BaseViewHolder> {

    public UserReviewAdapter() {
        super(R.layout.item_user_review_card);
    }

    @Override
    public void convert(BaseViewHolder holder, UserReviewBean item) {
        // 加载头像
        ImageView ivAvatar = holder.getView(R.id.iv_avatar);
        Glide.with(ivAvatar.getContext())
                .load(item.getAvatarResId())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(ivAvatar);

        // 设置星星
        int starCount = item.getStarCount();
        // A count of 5 or more fills all five stars, and 0 or less leaves them all blank.
        int[] starIds = {R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5};
        for (int i = 0; i < 5; i++) {
            ImageView star = holder.getView(starIds[i]);
            if (i < starCount) {
                star.setImageResource(R.drawable.ic_star_filled);
            } else {
                // Unfilled stars are cleared explicitly because a recycled holder still shows the
                // previous row's images.
                star.setImageDrawable(null);
            }
        }

        // 设置评论内容
        holder.setText(R.id.tv_review, item.getReviewText());
    }
}
