/*
 * Binds MineListItem objects to list rows: the icon, the title, an optional description, a
 * trailing indicator, and for switchable items a toggle image. Taps on the toggle are debounced
 * and reported to a SwitchButtonClickListener. The adapter writes the new switch state into the
 * item before it calls the listener, so the listener sees the new state on the item and the
 * previous one in switchChecked. Whether a tap may turn a switch on depends on ConfigInfo's audit
 * mode and on AccountStore's VIP flag.
 */
package com.mivivel.voice.business.mine;

import android.view.View;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseListAdapter;
import com.mivivel.voice.data.ConfigInfo;

import account.AccountStore;

/**
 * convert sets each view it touches in both branches of every condition, so a reused row carries
 * nothing over from the item it showed before.
 */
public class MineListAdapter extends BaseListAdapter<MineListItem> {

    public interface SwitchButtonClickListener {
        void onSwitchButtonClick(MineListItem item, int position, ItemViewHolder holder);
    }

    /**
     * Called only after an accepted switch tap; while it is null, taps still update the item and
     * the image.
     */
    public SwitchButtonClickListener listListener = null;
    /**
     * Time of the last accepted switch tap in milliseconds. It is one field for the whole adapter,
     * so a tap on any row within 1000 ms of the previous accepted tap is ignored.
     */
    public long lastClickTime = 0;
    /**
     * State of the tapped item just before the latest accepted tap, so a listener can compare it
     * with the new state on the item.
     */
    public boolean switchChecked = false;

    public MineListAdapter(int itemLayoutId) {
        super(itemLayoutId);
    }

    @Override
    public void convert(final ItemViewHolder holder, final MineListItem item) {
        holder.setImageResource(R.id.iv_mine_list_icon, item.getIconResId());
        holder.setText(R.id.tv_mine_list_title, item.getTitle());

        System.out.println(item.getTitle());

        if (item.isDescriptionVisible()) {
            holder.setVisibility(R.id.tv_mine_list_description, View.VISIBLE);
            holder.setText(R.id.tv_mine_list_description, item.getDescription());
        } else {
            holder.setVisibility(R.id.tv_mine_list_description, View.GONE);
        }

        // 根据不同情况设置不同的尾部指示符
        if(item.getTitle().equals("Version")){
            // Only a row whose title is exactly "Version" hides the arrow; INVISIBLE still keeps
            // the arrow's space in the layout.
            holder.setVisibility(R.id.iv_mine_list_indicator, View.INVISIBLE);
        } else {
            holder.setVisibility(R.id.iv_mine_list_indicator, View.VISIBLE);
        }

        if (item.isSwitchable()) {
            // Restores the toggle image from the item's stored state each time the row is bound.
            updateSwitch(holder, item, item.isSwitchOn());
            // Switch rows drop the arrow entirely with GONE, which overrides the Version check
            // above.
            holder.setVisibility(R.id.iv_mine_list_indicator, View.GONE);

            // 根据不同情况决定是否显示尾部开关按钮与提示信息
            holder.setVisibility(R.id.ib_mine_list_switch_button, View.VISIBLE);
            holder.setOnClickListener(R.id.ib_mine_list_switch_button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long newTime = System.currentTimeMillis();
                    long differTime = newTime - lastClickTime;
                    // Example: after an accepted tap at 5000 ms, a tap at 5600 ms (difference 600)
                    // is ignored and a tap at 6100 ms (difference 1100) is accepted. lastClickTime
                    // starts at 0, so the first tap passes.
                    if (differTime > 1000) {
                        switchChecked = item.isSwitchOn();
                        // Outside audit mode, a tap by a non-VIP user leaves the switch off; in
                        // every other case the tap flips it.
                        if(!ConfigInfo.getInstance().isAuditMode() && !AccountStore.isVip()){
                            updateSwitch(holder, item, false);
                        }else{
                            updateSwitch(holder, item, !item.isSwitchOn());
                        }
                        if (listListener != null) {
                            // By the time the listener runs, the item already holds its new state.
                            listListener.onSwitchButtonClick(item, holder.getPosition(), holder);
                        }
                        lastClickTime = newTime;
                    }
                }
            });

            holder.setVisibility(R.id.float_tip_tv, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.ib_mine_list_switch_button, View.GONE);
            holder.setVisibility(R.id.float_tip_tv, View.GONE);
        }
    }

    public void updateSwitch(ItemViewHolder holder, MineListItem item, boolean switchOn) {
        // The state is written into the item first, so the model and the image agree when the row
        // is bound again.
        item.setSwitchOn(switchOn);
        if (switchOn) {
            holder.setImageResource(R.id.ib_mine_list_switch_button, R.drawable.mine_switch_button_on);
        } else {
            holder.setImageResource(R.id.ib_mine_list_switch_button, R.drawable.mine_switch_button_off);
        }
    }

    public void setListListener(SwitchButtonClickListener listener) {
        this.listListener = listener;
    }
}
