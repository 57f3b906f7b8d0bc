/*
 * ListView-style adapter for favorited detail items. Each row shows serial, title, duration, play
 * and favorite buttons, and a nested horizontal IconFavoriteAdapter of share icons. Every nested
 * adapter shares the same icon list and listener. Lists of 8 or more items get one extra footer
 * row at the end. The row whose share panel is open is tracked by serial in showSendSerial, and
 * button clicks go to onButtonClickListener.
 */
package com.mivivel.voice.business.favorite.packagevoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.business.mine.minevoice.Icon;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.blankj.utilcode.util.StringUtils;

public class PackageVoiceAdapter extends SimpleAdapter<IxmeLinDetailItem> {
    // 条目的类型
    private final int TYPE_DATA = 0x00;
    /**
     * Together with TYPE_DATA, this gives the two view types reported by getViewTypeCount.
     */
    private final int TYPE_FOOTER = 0x01;
    //判断是否显示footer的count数
    private final int MIN_COUNT_SHOW_FOOTER = 8;
    /**
     * Serial of the row whose share panel is open, or -1 when every panel is closed.
     */
    private int showSendSerial = -1;
    private List<Icon> mIconList;
    /**
     * Replaced on every bindView, so this and recyclerView refer to the most recently bound row
     * only.
     */
    private IconFavoriteAdapter adapternew;
    private int mLayoutRes;
    private RecyclerView recyclerView;
    private PackageVoiceAdapter.onButtonClickListener listener;

    /**
     * 重写此方法把数据绑定到View，只需要关注这个方法即可
     *
     * @param holder
     * @param item
     */
    @Override
    public void bindView(ViewHolder holder, IxmeLinDetailItem item) {
        // Every bound item is marked favorite, so the favorite button is drawn highlighted on each
        // bind, whatever state the item held before.
        item.isFavorite = true;
        updateFavoriteStatus(holder, item);

        holder.setText(R.id.tv_serial, String.valueOf(item.getSerial()) + ".");
        holder.setText(R.id.tv_package_voice_title, item.title);
        holder.setText(R.id.tv_package_voice_duration, getTime(item.playTime));

        holder.setText(R.id.tv_package_voice_duration, getTime(item.playTime));
        //RecyclerView
        recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainApplication.getInstance().getBaseContext());
        //设置为横向滑动，不设置即为默认纵向。
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // A new layout manager and nested adapter are built for each bind. All rows share
        // mIconList, so an icon added or deleted in one row changes what every row shows.
        adapternew = new IconFavoriteAdapter(mIconList);
        adapternew.setListener(listener);
        recyclerView.setAdapter(adapternew);

        // The rl_sendvoicePackage visibility set here is replaced by the showSendSerial check at
        // the end of this method.
        if (item.isExpandable) {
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
                //更改数据
                item.isFavorite = !item.isFavorite;
                //刷新显示
                updateFavoriteStatus(holder, item);
                if (listener != null) {
                    try {
                        // The position is the item's current index in the list, or -1 if the item
                        // is no longer in it. The interface declares CloneNotSupportedException,
                        // so it is caught here.
                        listener.onFavoriteClick(item, getItems().indexOf(item));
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
                // The listener is told first, then this row's share panel is toggled.
                updateExpandableStatus(item);
            }
        });
        holder.setOnClickListener(R.id.iv_send_qq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check here, unlike play and send. The int tells the listener which
                // button was tapped: 1 for iv_send_qq, 0 for iv_send_weixin.
                listener.onShareClick(item, 1);
            }
        });
        holder.setOnClickListener(R.id.iv_send_weixin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick(item, 0);
            }
        });
        RelativeLayout recyclerView1 = (RelativeLayout) holder.getView(R.id.rl_sendvoicePackage);
        // The panel is shown only when this row's serial equals showSendSerial.
        if (item.getSerial() == showSendSerial) {
            recyclerView1.setVisibility(View.VISIBLE);
        } else {
            recyclerView1.setVisibility(View.GONE);
        }

    }

    public PackageVoiceAdapter(ArrayList<IxmeLinDetailItem> data, int layoutRes, List<Icon> IconList) {
        super(data, layoutRes);
        // The layout is kept so getView can inflate data rows itself.
        mLayoutRes = layoutRes;
        mIconList = IconList;
    }

    private String getTime(int time) {
        return String.format(Locale.UK, StringUtils.getString(R.string.voice_package_play_time), DateUtil.formatSecondsToHMS(time));
    }

    /**
     * 更改按钮状态
     *
     * @param holder
     * @param item
     */
    private void updateFavoriteStatus(ViewHolder holder, IxmeLinDetailItem item) {
        if (item.isFavorite) {
            // 已收藏
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite_highlight);
        } else {
            // 未收藏
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite);
        }
    }

    @Override
    public int getCount() {
        // Fewer than 8 items gives exactly that many rows. With 8 items there are 9 rows, and the
        // footer is at position 8.
        if (getItems() == null) {
            return 0;
        } else if (getItems().size() < MIN_COUNT_SHOW_FOOTER) {
            return getItems().size();
        }
        return getItems().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItems().size() < MIN_COUNT_SHOW_FOOTER) {
            return TYPE_DATA;
        }
        // The footer is the one position equal to the item count, and it exists only when the
        // footer is shown.
        if (position == getItems().size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_DATA;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        View view = null;
        if (getItemViewType(position) == TYPE_DATA) {
            // A recycled view is reused only if its tag is a ViewHolder. Footer views are tagged
            // with FootHolder, so they are never rebound as data rows.
            ViewHolder holder = convertView != null && convertView.getTag() instanceof ViewHolder
                    ? (ViewHolder) convertView.getTag()
                    : new ViewHolder(LayoutInflater.from(context).inflate(mLayoutRes, parent, false));
            holder.getItemView().setTag(holder);
            bindView(holder, getItem(position));
            view = holder.getItemView();
        } else {
            // The footer is inflated once and tagged so it can be recycled. Its text view is not
            // set here.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package_voice_footer, parent, false);
                FootHolder footHolder = new FootHolder(view);
                view.setTag(footHolder);
            } else {
                view = convertView;
                FootHolder footHolder1 = (FootHolder) view.getTag();
            }
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Reports two types so the ListView keeps data and footer views in separate recycle pools.
        return 2;
    }

    public class FootHolder {
        TextView text;

        public FootHolder(View view) {
            text = (TextView) view.findViewById(R.id.tv_footer_show);
        }
    }

    public void setListener(PackageVoiceAdapter.onButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Marks as expandable only the items whose id equals the given item's id and clears the flag
     * on all others, then redraws the list.
     */
    public void updateShareIsVisible(IxmeLinDetailItem item) {
        ArrayList<IxmeLinDetailItem> newList = getItems();
        for (int i = 0; i < newList.size(); i++) {
            IxmeLinDetailItem detailItem = newList.get(i);
            if (item.id == detailItem.id) {
                detailItem.isExpandable = true;
            } else {
                detailItem.isExpandable = false;
            }
        }
        notifyDataSetChanged();
    }

    public void updatePlayButtonStatus(ViewHolder holder, IxmeLinDetailItem item) {
        if (item.isPlay) {
            // 正在试听
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
        } else {
            // 未在试听
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
        }
    }

    /**
     * Uses the first item with the same serial. If its panel is open it closes (showSendSerial
     * becomes -1), otherwise it opens: with showSendSerial 3, clicking serial 3 gives -1, and
     * clicking serial 5 gives 5.
     */
    public void updateExpandableStatus(IxmeLinDetailItem item) {
        ArrayList<IxmeLinDetailItem> newList = getItems();
        int pos;
        for (pos = 0; pos < newList.size(); pos++) {
            IxmeLinDetailItem detailItem = newList.get(pos);
            if (item.getSerial() == detailItem.getSerial()) {
                if (showSendSerial == detailItem.serial) {
                    showSendSerial = -1;
                } else {
                    showSendSerial = detailItem.serial;
                }
                break;
            }
        }
        // no matching item: collapse
        if (pos >= newList.size()) {
            showSendSerial = -1;
        }
        notifyDataSetChanged();
    }

    //按钮触发的回调
    public interface onButtonClickListener {
        public void onPlayClick(IxmeLinDetailItem ixmeLinDetailItem, ViewHolder holder);

        public void onFavoriteClick(IxmeLinDetailItem ixmeLinDetailItem, int position) throws CloneNotSupportedException;

        public void onSendClick(IxmeLinDetailItem ixmeLinDetailItem);

        /**
         * Receives the icon name from IconFavoriteAdapter when a non-last icon is tapped.
         */
        public void onShareClick(String position);

        public void onShareClick(IxmeLinDetailItem ixmeLinDetailItem, int i);

        public void onSendClick();

        /**
         * Called by IconFavoriteAdapter after an icon is removed, with the index it had before
         * removal.
         */
        public void deleteAPP(int position);
    }
}
