/*
 * Binds each MineListItem into a settings-style row: an icon, a title, an optional description, a
 * navigation indicator and, for switchable items, an on/off image button. A switch tap flips the
 * item's stored state through updateSwitch and records the prior state in beforeState. It then
 * reports the item, its position and its holder to the registered OnMineListListener. Taps less
 * than one second after the last accepted tap, on any row, are ignored.
 */
package com.mivivel.voice.business.mine;

import android.view.View;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;

public class MineAdapter extends SimpleAdapter<MineListItem> {

    private OnMineListListener listListener = null;

    /**
     * Time of the last accepted switch tap, held on the adapter and shared by every row, so the
     * one-second debounce applies across rows rather than per row.
     */
    private long mLastClickTime = 0;
    public static final long TIME_INTERVAL = 1000L;

    /**
     * Switch state the tapped item had just before its last accepted toggle; it is written before
     * the listener is called, so the listener can read it during the callback.
     */
    public boolean beforeState = false;


    public MineAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    public void bindView(ViewHolder holder, MineListItem item) {
        final ViewHolder itemHolder = holder;
        holder.setImageResource(R.id.iv_mine_list_icon, item.getIconResId());
        holder.setText(R.id.tv_mine_list_title, item.getTitle());
        System.out.println(item.getTitle());

        if (item.isDescriptionVisible()) {
            holder.setVisibility(R.id.tv_mine_list_description, View.VISIBLE);
            holder.setText(R.id.tv_mine_list_description, item.getDescription());
        } else {
            holder.setVisibility(R.id.tv_mine_list_description, View.GONE);
        }

        // Only the row titled exactly "Version" hides its indicator, using INVISIBLE so the row
        // keeps its layout space; the equals call needs a non-null title.
        if (item.getTitle().equals("Version")){
            holder.setVisibility(R.id.iv_mine_list_indicator, View.INVISIBLE);
        }else{
            holder.setVisibility(R.id.iv_mine_list_indicator, View.VISIBLE);
        }

        // This runs after the indicator branch above, so a switchable row hides the indicator with
        // GONE even when its title is not "Version".
        if (item.isSwitchable()) {
            updateSwitch(holder, item, item.isSwitchOn());
            holder.setVisibility(R.id.iv_mine_list_indicator, View.GONE);
            holder.setVisibility(R.id.ib_mine_list_switch_button, View.VISIBLE);
            holder.setOnClickListener(R.id.ib_mine_list_switch_button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long currentTime = System.currentTimeMillis();
                    // Example: a tap at 5000 ms after an accepted tap at 4200 ms is 800 ms later,
                    // which is not above 1000, so it is dropped and mLastClickTime stays 4200.
                    if (currentTime - mLastClickTime > TIME_INTERVAL) {
                        beforeState = item.isSwitchOn();
                        // The item and its image flip before the listener runs, so
                        // onSwitchButtonClick already sees the new state, while beforeState holds
                        // the old one.
                        updateSwitch(itemHolder, item, !item.isSwitchOn());
                        if (listListener != null) {
                            listListener.onSwitchButtonClick(item, itemHolder.getItemPosition(), itemHolder);
                        }
                        mLastClickTime = currentTime;
                    }
                }

            });
            holder.setVisibility(R.id.float_tip_tv, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.ib_mine_list_switch_button, View.GONE);
            holder.setVisibility(R.id.float_tip_tv, View.GONE);
        }

    }

    public void setListListener(OnMineListListener onMineListListener) {
        this.listListener = onMineListListener;
    }

    /**
     * Writes the state into the item first and then picks the on or off drawable, so the model and
     * the image agree when the row is bound again.
     */
    public void updateSwitch(ViewHolder holder, MineListItem item, boolean enabled) {
        item.setSwitchOn(enabled);
        if (enabled) {
            holder.setImageResource(R.id.ib_mine_list_switch_button, R.drawable.mine_switch_button_on);
        } else {
            holder.setImageResource(R.id.ib_mine_list_switch_button, R.drawable.mine_switch_button_off);
        }
    }

    public interface OnMineListListener {

        void onSwitchButtonClick(MineListItem item, int position, ViewHolder holder);
    }
}
