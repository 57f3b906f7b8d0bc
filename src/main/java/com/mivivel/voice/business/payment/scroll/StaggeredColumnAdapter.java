/*
 * Feeds a RecyclerView an endless column of review cards. It reports Integer.MAX_VALUE items and
 * maps each adapter position back into the data list with a modulo, so the same reviews repeat in
 * order. Each bound card shows the review text and the avatar resource, which Glide loads with a
 * circle crop.
 */
package com.mivivel.voice.business.payment.scroll;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.business.payment.UserReviewBean;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 单列 RecyclerView 适配器 (循环滚动版)
 * 逻辑：使用 Integer.MAX_VALUE 实现循环滚动效果。
 */
public class StaggeredColumnAdapter extends RecyclerView.Adapter<StaggeredColumnAdapter.ViewHolder> {

  /**
   * Held by reference, not copied, and it must stay non-empty for the modulo in onBindViewHolder.
   */
  private final List<UserReviewBean> mDataList;
  private final Context mContext;

  /**
   * 构造函数
   *
   * @param context  上下文
   * @param dataList 单列数据列表
   */
  public StaggeredColumnAdapter(Context context, List<UserReviewBean> dataList) {
    this.mContext = context;
    this.mDataList = dataList;
  }

  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_review_card_scroll, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    //  核心：使用取模运算实现循环的数据映射
    int actualPosition = position % mDataList.size();
    // With 5 reviews, position 12 maps to index 12 % 5 = 2. An empty list would make the modulo
    // throw ArithmeticException.
    UserReviewBean currentBean = mDataList.get(actualPosition);

    // 绑定文本内容
    holder.tvContent.setText(currentBean.getReviewText()); // 绑定评论文本

    // 绑定头像
    Glide.with(holder.ivAvatar.getContext())
            .load(currentBean.getAvatarResId())
            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
            .into(holder.ivAvatar);


  }

  @Override
  public int getItemCount() {
    // The count is a fixed huge number rather than the data size, so scrolling never reaches an
    // end.
    return Integer.MAX_VALUE;
  }

  /**
   * ViewHolder
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    TextView tvContent;
    ImageView ivAvatar;
    public ViewHolder(View itemView) {
      super(itemView);
      tvContent = itemView.findViewById(R.id.tv_review);
      ivAvatar = itemView.findViewById(R.id.iv_avatar);

    }
  }
}
