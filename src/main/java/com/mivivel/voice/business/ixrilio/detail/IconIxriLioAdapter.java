/*
 * Shows a list of Icon items as image buttons, where tapping any entry except the last passes its
 * name to the listener's onShareClick. Tapping the last entry opens a ShareAppMyVoiceDialog whose
 * callback, onSettingIcon, inserts the returned icon just before that last entry. Long-pressing
 * removes an entry, unless it is one of the first two or the last. The adapter edits the list it
 * was given in place, and setListener must be called before any tap or long-press is handled.
 */
package com.mivivel.voice.business.ixrilio.detail;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.mine.minevoice.Icon;
import com.mivivel.voice.dialog.PermissionTutorialDialog;
import com.mivivel.voice.dialog.ShareAppMyVoiceDialog;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.util.List;

/**
 * 应用图标列表的RecyclerView适配器
 */

public class IconIxriLioAdapter extends RecyclerView.Adapter<IconIxriLioAdapter.ViewHolder> {
    private List<Icon> mIconList;
    /**
     * Receives share clicks and deleteAPP notifications; it is dereferenced with no null check.
     */
    private IxmeLinDetailAdapterV2.onDetailButtonClickListener listener;



    public static class ViewHolder extends RecyclerView.ViewHolder {
        View iconView;
        ImageView iconImage;
        public ViewHolder(View view) {
            super(view);
            iconView = view;
            iconImage = (ImageView) view.findViewById(R.id.icon_image_rec);
        }
    }

    public IconIxriLioAdapter(List<Icon> iconList) {
        mIconList = iconList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_icon, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                Icon icon = mIconList.get(position);
                // Every position except the last is a shareable icon; the last one triggers adding
                // a new icon.
                if (mIconList.size() != position + 1) {
                    listener.onShareClick(icon.getName());
                } else {
                    // Adding is blocked only when ads are needed and the stored appsum preference
                    // exceeds 3.
                    if (AdManager.getInstance().isNeedShowAD() && PreferencesUtil.getPreferences("user_share_app_list", "appsum", 0) > 3) {
                        
                        ToastUtil.show("非会员只可添加一个");
                        return;
                    }
                    Activity activitya = PermissionTutorialDialog.getActivity();
                    ShareAppMyVoiceDialog shareAppDialog = new ShareAppMyVoiceDialog(activitya,1);
                    // The dialog's result is routed to onSettingIcon, so new icons always land
                    // before the last entry.
                    shareAppDialog.setOnSettingListener(IconIxriLioAdapter.this::onSettingIcon);
                    shareAppDialog.show();
                }
            }
        });
        holder.iconImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                deleteData(position);
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Icon i = mIconList.get(position);
        if (i.getName().equals("more")) {
            holder.iconImage.setImageDrawable(i.getIcon());
        } else {
            holder.iconImage.setImageDrawable(i.getIcon());

        }
    }

    @Override
    public int getItemCount() {
        return mIconList.size();
    }


    public void addData(String name, Drawable drawable, int position) {
        Icon icon = new Icon(name, drawable);
        mIconList.add(position, icon);
        //数据刷新
        notifyItemInserted(position);
        // Rows from the insertion point to the end shift by one and are rebound.
        notifyItemRangeChanged(position, mIconList.size() - position);
    }

    public void deleteData(int position) {
        
        if (mIconList.size() != position + 1) {
            // This protects the first two entries. With five items, only positions 2 and 3 can be
            // deleted.
            if (position >= 2 ) {
                mIconList.remove(position);
                notifyItemRemoved(position);
                //删除后重新调整数据位置长度
                notifyItemRangeChanged(position, mIconList.size() - position);
                // The listener is given the index the item had before it was removed.
                listener.deleteAPP(position);
            }
        }

    }

    //添加图标回调：插入到最后一项之前
    public void onSettingIcon(String name, Drawable drawable) {
        // With three items, the new icon goes in at index 2, and the former last entry moves to
        // index 3.
        addData(name, drawable, mIconList.size() - 1);
    }
    //设置listener
    public void setListener(IxmeLinDetailAdapterV2.onDetailButtonClickListener listener) {
        this.listener = listener;
    }
}
