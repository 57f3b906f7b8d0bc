/*
 * Binds a ListView-style list of favorited voice packages. Each row shows its serial number,
 * title, formatted play time, a favorite toggle, play and send buttons, and an options panel
 * holding a horizontal RecyclerView of share icons. Taps go to one OnItemActionListener, which is
 * also handed to each row's icon adapter. At most one row's options panel is open: selectedSerial
 * records it, toggleSelection changes it, and a full refresh makes convert show or hide each
 * panel. Lists of eight or more items get one extra footer row after the last item.
 */
package com.mivivel.voice.business.favorite.packagevoice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseListAdapter;
import com.mivivel.voice.business.ixrilio.detail.AppIconAdapter;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.utils.TimeFormatUtils;
import voice.mine.IconItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.blankj.utilcode.util.StringUtils;

/**
 * 收藏的语音包列表
 */
public class PackageVoiceDetailAdapter extends BaseListAdapter<IxmeLinDetailItem> {
    public OnItemActionListener listener;
    /**
     * Keeps the row layout id so getView can inflate item rows itself when it bypasses the base
     * class's view creation.
     */
    public int layoutId2;

    public final int TYPE_ITEM = 0;
    public final int TYPE_FOOTER = 1;
    /**
     * With 10 items getCount reports 11 and position 10 is the footer; with 5 items there is no
     * footer.
     */
    public final int FOOTER_THRESHOLD = 8;

    /**
     * Holds the serial of the row whose options panel is open; -1 means no row is open.
     */
    public int selectedSerial = -1;
    /**
     * Both fields are overwritten on every bind, so they refer only to the most recently bound
     * row.
     */
    public RecyclerView recyclerView;
    public AppIconAdapter horizontalAdapter;

    public List<IconItem> shareItems = new ArrayList<>();

    public PackageVoiceDetailAdapter(ArrayList<IxmeLinDetailItem> list, int layoutId,

                                     List<IconItem> shareItems) {
        super(list, layoutId);
        layoutId2 = layoutId;
        this.shareItems = shareItems;
    }

    @Override
    public void convert(ItemViewHolder holder, IxmeLinDetailItem item) {
        // Each bind marks the item as favorite again, so a toggled-off icon lasts only until the
        // row is rebound.
        item.isFavorite = true;
        bindFavoriteIcon(holder, item);

        // 设置序号
        holder.setText(R.id.tv_serial, String.valueOf(item.getSerial()) + ".");

        // 语音包标题
        holder.setText(R.id.tv_package_voice_title, item.title);

        // 语音包时长
        holder.setText(R.id.tv_package_voice_duration, formatPlayTime(item.playTime));

        holder.setText(R.id.tv_package_voice_duration, formatPlayTime(item.playTime));

        // 展开图标区域
        recyclerView = holder.findView(R.id.recycler_view);
        // Each bind builds a fresh layout manager and icon adapter, because a recycled row view
        // may still carry the previous item's setup.
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainApplication.getInstance().getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        horizontalAdapter = new AppIconAdapter(shareItems);
        // The listener is copied in at bind time, so setListener must run before rows are bound or
        // existing rows keep the old one.
        horizontalAdapter.setListener(listener);
        recyclerView.setAdapter(horizontalAdapter);

        // This branch sets the panel from isExpandable, but the selectedSerial check at the end of
        // convert runs afterwards and decides what is finally shown.
        if (item.isExpandable) {
            // 更多操作按钮展开的位置
            holder.setVisibility(R.id.rl_send, View.GONE);
            holder.setVisibility(R.id.rl_sendvoicePackage, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.rl_send, View.GONE);
            holder.setVisibility(R.id.rl_sendvoicePackage, View.GONE);
        }


        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(item, holder);
                }
            }
        });
        holder.setOnClickListener(R.id.ib_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 改变收藏状态
                item.isFavorite = !item.isFavorite;
                // 刷新图标
                bindFavoriteIcon(holder, item);

                if (listener != null) {
                    try {
                        // The position comes from indexOf on the adapter's items, and a
                        // CloneNotSupportedException from the listener is only printed, so the tap
                        // never crashes the list.
                        listener.onFavoriteClick(item, indexOf(item));
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendClick(item);
                }
                // Toggling after the listener call opens this row's panel, or closes it if it was
                // already open, and refreshes the whole list.
                toggleSelection(item);
            }
        });

        holder.setOnClickListener(R.id.iv_send_qq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two share buttons pass the fixed codes 1 and 0 so the listener can tell them
                // apart.
                listener.onShareClick(item, 1);
            }
        });

        holder.setOnClickListener(R.id.iv_send_weixin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick(item, 0);
            }
        });

        View selectedOptions = (RelativeLayout) holder.findView(R.id.rl_sendvoicePackage);
        // Comparing by serial rather than position keeps the panel on the same item when rows are
        // recycled.
        if (item.getSerial() == selectedSerial) {
            selectedOptions.setVisibility(View.VISIBLE);
        } else {
            selectedOptions.setVisibility(View.GONE);
        }

    }

    public class FooterViewHolder {
        public TextView footerText;

        public FooterViewHolder(View view) {
            footerText = (TextView) view.findViewById(R.id.tv_footer_show);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Below the threshold every position is an item; otherwise only the position one past the
        // last item is the footer, matching the extra slot counted in getCount.
        if (getItems().size() < FOOTER_THRESHOLD) {
            return TYPE_ITEM;
        }
        if (position == getItems().size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Declaring two view types makes the ListView hand getView only a convertView of the
        // matching type, which the footer tag cast relies on.
        return 2;
    }

    @Override
    public int getCount() {
        if (getItems() == null) {
            return 0;
        }
        if (getItems().size() < FOOTER_THRESHOLD) {
            return getItems().size();
        }
        // The extra slot is the footer row.
        return getItems().size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            // Item rows go through ItemViewHolder.get with the stored layout id, then convert
            // fills them.
            ItemViewHolder holder = ItemViewHolder.get(parent.getContext(), convertView,
                    parent, layoutId2, position);
            convert(holder, getItem(position));
            return holder.getConvertView();
        }
        FooterViewHolder footViewHolder;
        // A new footer view is inflated once; later calls reuse it and read its holder from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_package_voice_footer, parent, false);
            footViewHolder = new FooterViewHolder(convertView);
            convertView.setTag(footViewHolder);
        } else {
            footViewHolder = (FooterViewHolder) convertView.getTag();
        }
        return convertView;
    }

    public final String formatPlayTime(int playTime) {
        // Locale.UK fixes the number formatting regardless of the device locale.
        return String.format(Locale.UK, StringUtils.getString(R.string.voice_package_play_time), TimeFormatUtils.formatDuration(playTime));
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void toggleSelection(IxmeLinDetailItem item) {
        boolean found = false;
        ArrayList<IxmeLinDetailItem> items = getItems();
        // Finds the first item with the same serial. If it is already selected, the selection
        // clears to -1; otherwise it moves there. For example, with selectedSerial 3, tapping
        // serial 3 gives -1 and tapping serial 5 gives 5.
        for (int i = 0; i < items.size(); i++) {
            IxmeLinDetailItem currentItem = items.get(i);
            if (item.getSerial() == currentItem.getSerial()) {
                if (selectedSerial == currentItem.serial) {
                    selectedSerial = -1;
                } else {
                    selectedSerial = currentItem.serial;
                }
                found = true;
                break;
            }
        }
     // An item not in the list clears any selection instead of leaving a stale serial.
     if(!found ){
             selectedSerial = -1;
        }
        // The full refresh rebinds every row so convert can hide the previous panel and show the
        // new one.
        notifyDataSetChanged();
    }


    /**
     * 绑定收藏图标
     */
    public final void bindFavoriteIcon(ItemViewHolder holder, IxmeLinDetailItem item) {
        if (item.isFavorite) {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite_highlight);
        } else {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite);
        }
    }

    /**
     * 绑定播放图标
     */
    public void bindPlayIcon(ItemViewHolder holder, IxmeLinDetailItem item) {
        // The stop icon while isPlay is set lets the same button act as play and stop.
        if (item.isPlay) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
        }
    }

    /**
     * 列表操作事件监听
     */
    public interface OnItemActionListener extends AppIconAdapter.IconActionListener {
        /**
         * Extending IconActionListener lets this one listener also be passed to each row's
         * AppIconAdapter.
         */
        void onPlayClick(IxmeLinDetailItem item, ItemViewHolder holder);

        void onFavoriteClick(IxmeLinDetailItem item, int position) throws CloneNotSupportedException;

        void onSendClick(IxmeLinDetailItem item);

        void onShareClick(String item);

        void onShareClick(IxmeLinDetailItem item, int i);

        void deleteAPP(int i);
    }
}
