/*
 * RecyclerView adapter for the row of share-target app icons, backed by a list of IconItem.
 * Tapping an app icon sends the selected voice file to that package through
 * actionListener.onSendFile. Tapping the "more" entry opens ShareAppListDialog, whose picks come
 * back through onAppAdded and are inserted before the last entry. A long press removes an icon and
 * repeats the removal in preferences through actionListener.deleteAPP, with list index i standing
 * for preference key app<i+1>.
 */
package com.mivivel.voice.business.mine.minevoice;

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

import app.dialog.AppAddListener;
import app.dialog.ShareAppListDialog;
import app.dialog.TopActivityDialog;
import membership.MembershipManager;
import voice.mine.IconItem;

public class MineVoiceIconAdapter extends RecyclerView.Adapter<MineVoiceIconAdapter.IconViewHolder> implements AppAddListener{


    public static class IconViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView iconImage;
        public IconViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconImage = itemView.findViewById(R.id.icon_image_rec);
        }
    }

    public interface IconAdapterListener {
    }

    /**
     * Set through setActionListener; tap handling checks it for null before sending.
     */
    public MineVoiceAdapter.VoiceActionListener actionListener;
    /**
     * Ordered icons whose last position holds the "more" entry, so index i stands for preference
     * key app<i+1>.
     */
    public List<IconItem> icons;

    //添加新应用图标（插入到最后一项之前）
    @Override
    public void onAppAdded(String packages,Drawable appIcon){
        // Inserts before the last entry; with 4 icons, the new one lands at index 3 and the old
        // last entry moves to index 4.
        insertIcon(packages,appIcon,this.icons.size()-1);
    }

    public void insertIcon(String name, Drawable appIcon, int pos){
        IconItem item=new IconItem(name,appIcon);
        icons.add(pos,item);
        notifyItemInserted(pos);
        // Rebinds every row from pos to the end, since all of their positions shifted by one.
        notifyItemRangeChanged(pos,icons.size()-pos);
    }

    public void removeIcon(int pos){
        // Refuses the last entry, the first two entries and NO_POSITION (-1); with 5 icons, only
        // indexes 2 and 3 can be removed.
        if(icons.size() == pos+1 || pos < 2){
            return;
        }
        icons.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos,icons.size()-pos);
        // Index pos stands for key app<pos+1>, which deleteAPP removes from preferences by
        // shifting the later keys down.
        actionListener.deleteAPP(pos);
    }

    public MineVoiceIconAdapter(List<IconItem> icons) {
        this.icons = icons;
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        IconItem item = icons.get(position);

        if(item.getName().equals("more")){
            holder.iconImage.setImageDrawable(item.getScaledIcon());
        }
        else {
            holder.iconImage.setImageDrawable(item.getScaledIcon());
        }
    }
    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_icon,parent,false);
        final IconViewHolder iconViewHolder = new IconViewHolder(item);

        iconViewHolder.iconImage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The position is read at tap time because inserts and removals shift rows after
                // the holder was created; NO_POSITION means the row is not currently bound.
                int position=iconViewHolder.getAdapterPosition();
                if(position==RecyclerView.NO_POSITION){
                    return;
                }
                IconItem ItemIcon=icons.get(position);

                if(!ItemIcon.getName().equals("more")){
                    // 分享到其它app
                    if(actionListener!=null){
                        // The icon's name is the package to launch and send to.
                        actionListener.onSendFile(ItemIcon.getName());
                    }
                }else{
                    // Non-members are blocked once appsum exceeds 3, that is, after one app has
                    // been added to the two default entries plus "more".
                    if(MembershipManager.getInstance().isNonMember()){
                        int appsum = SessionUtils.getIntPref("user_share_app_list","appsum",0);
                        if(appsum > 3){
                            ToastUtils.showMessage("非会员只可添加一个");
                            return;
                        }
                    }
                    Activity currentActivity = TopActivityDialog.getCurrentActivity();
                    ShareAppListDialog shareAppListDialog=new ShareAppListDialog(currentActivity,0);
                    // Apps picked in the dialog come back into onAppAdded and are inserted before
                    // "more".
                    shareAppListDialog.setListener(MineVoiceIconAdapter.this::onAppAdded);
                    shareAppListDialog.show();
                }
            }
        });

        iconViewHolder.iconImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position=iconViewHolder.getAdapterPosition();
                removeIcon(position);
                // Returning true consumes the long press, so the click handler does not fire as
                // well.
                return true;
            }
        });

        return iconViewHolder;
    }
    @Override
    public int getItemCount() {
        return icons.size();
    }

    //设置操作监听器
    public void setActionListener(IconAdapterListener listener){
        // The cast needs the listener to implement MineVoiceAdapter.VoiceActionListener too;
        // MineVoiceActivity implements both interfaces.
        this.actionListener=(MineVoiceAdapter.VoiceActionListener)listener;
    }
}
