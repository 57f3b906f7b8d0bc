/*
 * Shows a row of app icons in a RecyclerView and turns taps and long presses on them into calls on
 * an IconActionListener. The adapter keeps the caller's list by reference, so insertApp and
 * removeApp change that list directly and then notify the view so that shifted positions rebind.
 * Taps report an item's name through onShareClick, and long presses go through removeApp, which
 * reports the removed index through deleteAPP. The listener must be set with setListener before
 * the user touches an icon, since both paths call it directly.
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
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.ToastUtils;

import java.util.List;

import app.dialog.ShareAppListDialog;
import com.mivivel.voice.base.LoadingDialog;
import voice.mine.IconItem;
import membership.MembershipManager;

public class AppIconAdapter extends RecyclerView.Adapter<AppIconAdapter.AppIconViewHolder> {
    public List<IconItem> items;
    public IconActionListener listener;

    public AppIconAdapter(List<IconItem> items) {
        this.items = items;
    }

    @Override
    public AppIconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
        AppIconViewHolder holder = new AppIconViewHolder(view);
        holder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // reflects any inserts or removals made since the holder was bound.
                int position = holder.getAdapterPosition();
                IconItem item = items.get(position);
                //最后一个加应用图标是加号样式
                if (items.size() != position) {
                    listener.onShareClick(item.getName());
                } else {
                    if (MembershipManager.getInstance().isNonMember() && 3 < SessionUtils.getIntPref("user_share_app_list", "appsum", 0)) {
                        ToastUtils.showMessage("非会员只可添加一个");
                    } else {
                        Activity activity = LoadingDialog.getCurrentActivity();
                        ShareAppListDialog shareAppListDialog = new ShareAppListDialog(activity, 1);
                        // The app and icon picked in the dialog go to addApp, which places them
                        // before the trailing icon.
                        shareAppListDialog.setListener((selectAPP, icon) -> addApp(selectAPP, icon));
                        shareAppListDialog.show();
                    }

                }
            }
        });

        holder.iconImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                        removeApp(position);
                return true;
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(AppIconViewHolder holder, int position) {
        IconItem item = items.get(position);
        if (item.getName().equals("more")) {
            holder.iconImage.setImageDrawable(item.getScaledIcon());
        } else {
            holder.iconImage.setImageDrawable(item.getScaledIcon());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addApp(String selectAPP, Drawable icon) {
        // Inserting at size minus one keeps the trailing icon last: with four items the new one
        // goes to index 3 and the old last item moves to index 4.
        int position = items.size() - 1;
        insertApp(selectAPP, icon, position);
    }

    public void insertApp(String selectAPP, Drawable icon, int position) {
        IconItem item = new IconItem(selectAPP, icon);
        items.add(position, item);
        notifyItemInserted(position);
        // Every item after the insert point has shifted by one, so the range is rebound from
        // position to the end.
        notifyItemRangeChanged(position, items.size() - position);
    }

    // The first two icons and the trailing add icon cannot be removed
    public void removeApp(int position) {
        // With five items, positions 0, 1 and 4 return here, and only 2 and 3 are removed.
        if (items.size() == position+1||position<2){
            return;
        }else {
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size() - position);
            // The listener receives the index the item had before removal, which is also the index
            // now held by its successor.
            listener.deleteAPP(position);
        }
    }

    public static class AppIconViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconImage;
        public View root;

        public AppIconViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            iconImage = itemView.findViewById(R.id.icon_image_rec);
        }
    }

    public void setListener(IconActionListener listener) {
        this.listener = listener;
    }

    /** What a share icon reports: a tap on an app, or its removal. */
    public interface IconActionListener {
        void onShareClick(String platform);

        void deleteAPP(int position);
    }
}
