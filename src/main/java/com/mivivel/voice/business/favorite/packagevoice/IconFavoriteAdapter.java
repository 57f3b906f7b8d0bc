/*
 * RecyclerView adapter for a horizontal row of Icon entries. The last entry acts as an add button,
 * and tapping any other entry reports its name through the listener. A long press removes an
 * entry, except the first two and the last. New icons come from ShareAppMyVoiceDialog and are
 * inserted just before the add entry. The list is shared with the caller and changed in place.
 */
package com.mivivel.voice.business.favorite.packagevoice;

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

public class IconFavoriteAdapter extends RecyclerView.Adapter<IconFavoriteAdapter.ViewHolder> {
    /**
     * Called without a null check when a non-last icon is tapped and when an icon is deleted, so
     * setListener must run before either can happen.
     */
    private PackageVoiceAdapter.onButtonClickListener listener;
    private List<Icon> mIconList;

    /**
     * 绑定Holder
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(IconFavoriteAdapter.ViewHolder holder, int position) {
        Icon icon = mIconList.get(position);
        if(icon.getName().equals("more")) {
            holder.iconImage.setImageDrawable(icon.getIcon());
        }else {
            holder.iconImage.setImageDrawable(icon.getIcon());
        }
    }

    /**
     * 加载展示布局
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public IconFavoriteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
        IconFavoriteAdapter.ViewHolder viewHolder = new IconFavoriteAdapter.ViewHolder(view);
        viewHolder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects inserts and removals made
                // since the row was bound.
                int position = viewHolder.getAdapterPosition();
                Icon Icon = mIconList.get(position);
                // A tap on the last entry means add rather than share.
                if(mIconList.size() == position + 1){
                    // When AdManager says ads are needed and the stored "appsum" count under
                    // "user_share_app_list" is above 3 (for example 4), adding is refused with a
                    // toast instead of opening the dialog.
                    if(AdManager.getInstance().isNeedShowAD() && PreferencesUtil.getPreferences("user_share_app_list", "appsum", 0) > 3){
                        //新增
                        ToastUtil.show("非会员只可添加一个");
                    }else{
                        Activity activity = PermissionTutorialDialog.getActivity();
                        ShareAppMyVoiceDialog mDialog = new ShareAppMyVoiceDialog(activity, 1);
                        // The dialog's result goes to onSettingIcon, which inserts the chosen icon
                        // before the add entry.
                        mDialog.setOnSettingListener((type, drawable) -> onSettingIcon(type, drawable));
                        mDialog.show();
                    }
                }else{
                    listener.onShareClick(Icon.getName());
                }
            }
        });
        viewHolder.iconImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = viewHolder.getAdapterPosition();
                deleteData(position);
                // The long press is always consumed, even when deleteData refuses the position.
                return true;
            }
        });
        return viewHolder;
    }

    /**
     * 当类实例化的时候用一个List对象接收要展示的数据
     */
    public IconFavoriteAdapter(List<Icon> IconList) {
        // The list is kept by reference, so addData and deleteData change the caller's list too.
        mIconList = IconList;
    }

    public void addData(String type, Drawable drawable, int position){        //添加数据的方法
        Icon mFood = new Icon(type, drawable);
        mIconList.add(position, mFood);// 在list中添加数据，并通知条目加入一条
        notifyItemInserted(position);
        // Marks the rows from the insert point to the end as changed, so every shifted row is
        // rebound with its new position.
        notifyItemRangeChanged(position, mIconList.size()-position);
    }

    public void deleteData(int position){        //删除数据的方法
        if(mIconList.size()==position + 1 || position < 2){
            //最后一个和前两个不可删除
        }else{
            mIconList.remove(position);// 在list中删除数据，并通知条目移除一条
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mIconList.size()-position);
            // The listener receives the position the icon had before removal.
            listener.deleteAPP(position);
        }
    }

    /**
     * 创建一个静态内部类用来缓冲ImageView
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;

        public ViewHolder(View view) {
            super(view);
            iconImage = (ImageView) view.findViewById(R.id.icon_image_rec);
        }
    }

    /**
     * 返回要展示数据的长度
     * @return
     */
    @Override
    public int getItemCount() {
        return mIconList.size();
    }

    public void onSettingIcon(String type, Drawable drawable){
        // Inserts just before the add entry: with 4 icons the new one goes to index 3, and the add
        // entry moves to 4.
        int position = mIconList.size() - 1;
        addData(type, drawable, position);
    }

    public void setListener(PackageVoiceAdapter.onButtonClickListener listener) {
        this.listener = listener;
    }
}
