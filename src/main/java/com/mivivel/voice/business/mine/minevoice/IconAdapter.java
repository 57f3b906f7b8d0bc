/*
 * Shows a list of Icon entries in a RecyclerView, where the last entry acts as an add button.
 * Tapping that button opens ShareAppMyVoiceDialog, whose selection comes back through
 * onSettingIcon and is inserted just before it. Tapping any other entry passes its package name to
 * the listener's onSendFile. A long press removes an entry, except the first two and the add
 * button, and reports the position to deleteAPP. Click handlers are attached once per holder in
 * onCreateViewHolder and read the current adapter position when they fire.
 */
package com.mivivel.voice.business.mine.minevoice;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.dialog.PermissionTutorialDialog;
import com.mivivel.voice.dialog.SettingListener;
import com.mivivel.voice.dialog.ShareAppMyVoiceDialog;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.util.List;

public class IconAdapter extends RecyclerView.Adapter implements SettingListener {
    private static final String TAG = "IconAdapter";
    //定义一个list列表
    public List<Icon> mIconList;
    /**
     * Position that onDeleteIcon removes. Its default of 0 falls in deleteData's protected range,
     * so nothing is removed unless it is set to an allowed position first.
     */
    public int delete_position;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View iconView;
        ImageView icon;
        String pName;
        public ViewHolder(@NonNull View iconView) {
            super(iconView);
            this.iconView = iconView;
            icon = iconView.findViewById(R.id.icon_image_rec);
        }
    }

    public IconAdapter(List<Icon> mIconList) {
        this.mIconList = mIconList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        //点击事件
        holder.icon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The position is read at tap time because rows can shift after the holder is
                // created; NO_POSITION means the holder is no longer bound to an item.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Icon icon = mIconList.get(position);
                // 最后一个元素是添加图标按钮
                if(mIconList.size() - 1 == position){
                    // The dialog opens when ads are not required or when the stored appsum count
                    // is at most 3; otherwise a toast tells the user that non-members may add only
                    // one.
                    if(!AdManager.getInstance().isNeedShowAD() || PreferencesUtil.getPreferences("user_share_app_list", "appsum", 0) <= 3) {
                        Activity activity = PermissionTutorialDialog.getActivity();
                        //打开设置列表
                        ShareAppMyVoiceDialog dialog = new ShareAppMyVoiceDialog(activity, 0);
                        // The dialog's selection reaches onSettingIcon, which inserts it before
                        // the add button.
                        dialog.setOnSettingListener(IconAdapter.this::onSettingIcon);
                        dialog.show();
                    }else{
                        ToastUtil.show("非会员只可添加一个");
                    }
                }
                else
                {
                    if(listener!=null) {
                        listener.onSendFile(icon.getName());
                    }
                }
            }
        });
        holder.icon.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                // A NO_POSITION value of -1 is not checked here, but deleteData's position >= 2
                // test rejects it.
                int position = holder.getAdapterPosition();
                deleteData(position);
                return true;
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The raw Adapter type hands over a RecyclerView.ViewHolder; the cast holds because
        // onCreateViewHolder only creates this class's ViewHolder.
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Icon icon = mIconList.get(position);
        if (icon.getName().equals("more")) {//添加按钮
            holder.icon.setImageDrawable(icon.getIcon());
        }else{
            holder.icon.setImageDrawable(icon.getIcon());
        }
    }

    /**
     * Inserts at position and then marks every row from position to the end as changed, so shifted
     * rows rebind. Example: with 4 items, inserting at 3 leaves 5 items and refreshes 2 rows.
     */
    public void addData(String pName, Drawable icon1, int position) {
        Icon icon = new Icon(pName,icon1);
        mIconList.add(position,icon);
        notifyItemInserted(position);
        int count = mIconList.size() - position;
        notifyItemRangeChanged(position,count);
    }

    public void deleteData(int position) {
        //如果长按list中最后一个元素，说明是添加图标按钮，不执行卸载操作,或是小于2也不执行
        if(mIconList.size() != position+1  && position >= 2){
            mIconList.remove(position);//删除数据
            notifyItemRemoved(position);//刷新被删除的地方
            int count = mIconList.size() - position;
            notifyItemRangeChanged(position,count);
            // The listener is told after the list and the notifications are updated, and it
            // receives the index the entry had before removal.
            listener.deleteAPP(position);
        }

    }

    @Override
    public int getItemCount() {
        return mIconList.size();
    }

    /**
     * Inserts at size - 1, the slot just before the add button, so the button stays last.
     */
    @Override
    public void onSettingIcon(String packageName, Drawable icon) {
        //执行添加到adapter操作
        addData(packageName,icon,mIconList.size() - 1);
    }
    public interface onButtonClickListener{
    }
    /**
     * The cast in setListener throws unless the object also implements
     * MineVoiceAdapter.VoiceActionListener.
     */
    private MineVoiceAdapter.VoiceActionListener listener;
    public void setListener(onButtonClickListener listener) {
        this.listener = (MineVoiceAdapter.VoiceActionListener) listener;
    }

    /**
     * Goes through the same guards as a long press, using the position stored in delete_position.
     */
    public void onDeleteIcon() {
        deleteData(delete_position);
    }
}
