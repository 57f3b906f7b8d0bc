/*
 * Binds purchase items to rows, styling each by selection state and by whether it is the weekly
 * item. A weekly row gets a countdown to endTime, in epoch seconds, while that moment is still
 * ahead. Countdown tasks share one Timer and are kept in countdownTasks by adapter position, and
 * each bind cancels that position's old task first. A tick posts to the row view to update on the
 * main thread; at zero it stops, shows the price mark, resets promotion state and notifies the
 * listener. releaseTimers must be the last timer call, because a canceled Timer rejects new
 * schedules.
 */
package com.mivivel.voice.business.payment;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.utils.PromotionUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class UserSuperMembersAdapter extends BaseQuickAdapter<PurchaseVipItem, BaseViewHolder> {

    public Context context;

    /**
     * @Description 倒计时监听接口，用于回调倒计时状态。
     */
    public interface CountdownListener {
        /** 倒计时结束时回调 */
        void onCountdownFinished();
        /** 点击Item后回调 */
        void onItemClick(int position);
    }

    /** 倒计时监听器实例 */
    public CountdownListener listener;

    /** 单一计时器，用于处理所有倒计时任务。*/
    public Timer timer;

    /** 存储所有Item的倒计时TimerTask */
    public SparseArray<TimerTask> countdownTasks;

    /**
     * 构造函数
     *
     * @param context Context
     * @param endTime 结束时间
     */
    public UserSuperMembersAdapter(Context context, long endTime) {
        // Every row uses this single item layout.
        super(R.layout.item_user_super_memeber);
        this.context = context;
        // endTime is compared with System.currentTimeMillis() / 1000, so it is in seconds; 0 or
        // any past value disables the countdown.
        this.endTime = endTime;

        this.timer = new Timer();
        this.countdownTasks = new SparseArray<>();
    }

    /**
     * @Description 注册倒计时监听器的方法，允许外部实现倒计时状态的响应。
     */
    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * @Description 结束时间
     */
    public long endTime = 0;


    /** @Description 绑定数据的方法，针对每个Item启动阶梯式的倒计时，并在适当时机、主线程中更新 `UI`。
     *
     * @param holder BaseViewHolder
     * @param item PurchaseVipItem
     */
    @Override
    public void convert(BaseViewHolder holder, PurchaseVipItem item) {
        // The position at bind time is the key for this row's countdown task.
        int position = holder.getAdapterPosition();

        TextView nameTv = holder.getView(R.id.recharge_name);
        TextView disRemarkTv = holder.getView(R.id.dis_remark_text);
        TextView showPrice = holder.getView(R.id.show_price_tv);
        TextView tvTip = holder.getView(R.id.tv_tip);
        RelativeLayout llRecharge = holder.getView(R.id.ll_recharge);
        ImageView weekRightIv = holder.getView(R.id.week_right_iv);

        // An item counts as weekly only when its name equals the weekly_title string exactly.
        boolean isWeekType = item.getName().equals(context.getString(R.string.weekly_title));
        if (isWeekType) {
            weekRightIv.setVisibility(View.VISIBLE);
            // The background rule is the same in both branches; the weekly row differs only by its
            // badge and a price color that stays white even when unselected.
            llRecharge.setBackgroundResource(item.isSelect() ? R.drawable.bg_373557_a19edb_20 : R.drawable.bg_373557_20);
            showPrice.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            weekRightIv.setVisibility(View.INVISIBLE);
            llRecharge.setBackgroundResource(item.isSelect() ? R.drawable.bg_373557_a19edb_20 : R.drawable.bg_373557_20);
            showPrice.setTextColor(item.isSelect() ?  Color.parseColor("#FFFFFF") : Color.parseColor("#434343"));
        }

        nameTv.setText(item.getName());
        disRemarkTv.setText(item.getDiscRemark());
        showPrice.setText(item.getShowPrice());

        nameTv.setTextColor(item.isSelect() ?  Color.parseColor("#FFFFFF") : Color.parseColor("#444447"));
        disRemarkTv.setTextColor(item.isSelect() ?  Color.parseColor("#FFFFFF") : Color.parseColor("#676767"));


        final boolean isFinalWeekType = item.getName().equals(context.getString(R.string.weekly_title));
        // Example: endTime 1000 and now 940 seconds give true; endTime 0 gives false, and the tip
        // shows the static price mark instead.
        final boolean useCountdown = endTime > 0 && System.currentTimeMillis() / 1000 < endTime;

        // 重置该位置的倒计时任务
        cancelTask(position);

        // 周期性更新ui
        if (isFinalWeekType && useCountdown) {
            // 设置新的特有的倒计时任务
            TimerTask countdownTask = new TimerTask() {
                /**
                 * 当主线程需要更新UI时调用的方法。 更新该位置的UI，包括显示剩余时间和在倒计时结束时恢复原价。
                 */
                private void updateCountdown(final int position, final TextView view, final PurchaseVipItem item) {
                    // The remaining time is recomputed from the clock each tick rather than
                    // counted down, so a late or skipped tick does not drift.
                    long currentTime = System.currentTimeMillis() / 1000 ;
                    // Remaining seconds: endTime 1000 at now 875 gives 125, shown as 02:05.
                    long alpha = endTime - currentTime;
                    // At or past the end the task cancels itself so it stops firing, then the
                    // price mark replaces the countdown text.
                    if (alpha <= 0) {
                        cancelTask(position);
                        showPriceText(view, item.getPriceMark());

                        // Promotion state is reset before the listener hears of the finish, so the
                        // listener sees the cleared state.
                        PromotionUtils.resetPromotionState();
                        if (listener != null) {
                            listener.onCountdownFinished();
                        }
                    } else {
                        view.setVisibility(View.VISIBLE);
                        view.setText(StringUtils.getString(R.string.Expired_after) + " " + formatDuration(alpha));
                    }
                }

                @Override
                public void run() {
                    // run executes on the Timer's background thread, so the view update is posted
                    // to the row view's main-thread queue.
                    holder.itemView.post(() -> updateCountdown(position, tvTip, item));
                }
            };

            // 存储新的特有的倒计时任务
            countdownTasks.put(position, countdownTask);
            // The first run is immediate, then one every 1000 ms; all rows share the one timer
            // thread.
            timer.schedule(countdownTask, 0, 1000);

        } else {
            // 直接显示价格标注
            showPriceText(tvTip, item.getPriceMark());
        }

        // The click reads the position at click time, not the position captured at bind.
        holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
    }

    /** 取消指定Item的倒计时任务 */
    public final void cancelTask(int position) {
        // Cancelling stops further runs, and removing the entry leaves the position free for the
        // next bind's task.
        TimerTask task = countdownTasks.get(position);
        if (task != null) {
            task.cancel();
            countdownTasks.remove(position);
        }
    }

    private void onItemClick(BaseViewHolder holder, View view) {
        // getAdapterPosition is read when the click happens, so the listener receives the row's
        // current position.
        listener.onItemClick(holder.getAdapterPosition());
    }

    /**
     * 将秒数格式化为"分:秒"的形式。
     *
     * @param seconds 将秒数格式化为"分:秒"的形式。
     * @return 将秒数格式化为"分:秒"的形式。
     */
    public final String formatDuration(long seconds) {
        // Zero or negative input returns an empty string.
        if (seconds <= 0) {
            return "";
        }
        // Minutes are not wrapped at 60, so 3725 seconds gives 62:05; Locale.UK keeps the digits
        // ASCII.
        return String.format(Locale.UK, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 释放所有定时任务。
     */
    public void releaseTimers() {

        // Each stored task is cancelled, then the map is emptied so no stale entries remain.
        for (int i = 0; i < countdownTasks.size(); i++) {
            TimerTask task = countdownTasks.valueAt(i);
            if (task != null) {
                task.cancel();
            }

        }
        countdownTasks.clear();


        // 停止定时器。
        if (timer != null) {
            // cancel ends the timer thread and purge drops the cancelled tasks from its queue;
            // after this, scheduling on this Timer throws IllegalStateException.
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * 显示价格的方法，封装重复的代码逻辑。
     *
     * @param showPriceView showPriceView
     * @param price price
     */
    public final void showPriceText(TextView showPriceView, String price) {
        // A null or empty price hides the view with GONE, so it takes no space in the row.
        if (!TextUtils.isEmpty(price)) {
            showPriceView.setVisibility(View.VISIBLE);
            showPriceView.setText(price);
        } else {
            showPriceView.setVisibility(View.GONE);
        }
    }

}
