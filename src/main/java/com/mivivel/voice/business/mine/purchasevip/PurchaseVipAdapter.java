/*
 * Binds VIP purchase options into list rows and keeps a single option selected. selectPosition
 * flags one item, records its index and refreshes the list, which re-runs convert for the rows;
 * convert then enlarges the selected row with a scale animation and clears it from the others.
 */
package com.mivivel.voice.business.mine.purchasevip;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseListAdapter;
import com.mivivel.voice.base.BaseListAdapter.ItemViewHolder;

import java.util.ArrayList;

public class PurchaseVipAdapter extends BaseListAdapter<PurchaseVipItem> {

    /**
     * Index last passed to selectPosition that matched an item; 0 until then.
     */
    public int selectedPosition;
    /**
     * Rebuilt on every convert call, so it holds the animation made for the most recently bound
     * row.
     */
    public AnimationSet selectAnimation;

    public PurchaseVipAdapter(ArrayList<PurchaseVipItem> itemList, int resourceId) {
        super(itemList, resourceId);
    }

    @Override
    public void convert(ItemViewHolder holder, PurchaseVipItem item) {
        holder.setText(R.id.tv_vip_option_name,item.getName());
        SpannableString spannableString = new SpannableString(item.getSymbol() + item.getCost());
        // Enlarges only the cost part: symbol "$" and cost 9.99 give "$9.99", and the span from
        // index 1 to 5 draws "9.99" at twice the size.
        spannableString.setSpan(new RelativeSizeSpan(2f), item.getSymbol().length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.setText(R.id.tv_vip_price,spannableString);
        holder.setText(R.id.tv_vip_introduce,item.getDiscRemark());

        holder.setText(R.id.tv_vip_cheat,item.getRemark());

        if (holder.getPosition() == 0){
                holder.setVisibility(R.id.iv_item_recommend,View.VISIBLE);
        }
        ((TextView)holder.findView(R.id.tv_vip_cheat)).setPaintFlags(TextPaint.STRIKE_THRU_TEXT_FLAG);

        selectAnimation = new AnimationSet(true);
        // Grows the row to 109% around its bottom centre (pivot x 0.5, y 1 of its own size) over
        // 100 ms; fillAfter keeps it enlarged once finished.
        Animation scaleAnimation =new ScaleAnimation(1, 1.09f, 1, 1.09f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
        scaleAnimation.setDuration(100);
        selectAnimation.addAnimation(scaleAnimation);
        selectAnimation.setFillAfter(true);
        if (item.isSelect()){//播放动画
            holder.findView(R.id.rl_item_vip_option).setAnimation(selectAnimation);
        }else {//清除当前位置的缩放动画
            // Rows are reused, so clearing keeps a view that last showed the selected item from
            // staying enlarged.
            holder.findView(R.id.rl_item_vip_option).clearAnimation();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 选中指定位置并刷新
     */
    public void selectPosition(int position) {
        // With three items and position 1, items 0 and 2 are cleared, item 1 is set and
        // selectedPosition becomes 1; an out-of-range position clears all of them and leaves
        // selectedPosition unchanged.
        for (int i = 0; i < getCount(); i++) {
            PurchaseVipItem item = getItem(i);
            if (i == position) {
                item.setSelect(true);
                selectedPosition = position;
            } else {
                item.setSelect(false);
            }
        }

        // Re-runs convert for the shown rows so the animation follows the new selection.
        notifyDataSetChanged();
    }


}
