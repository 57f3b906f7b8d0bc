/*
 * Shows one flat list in which String elements become letter group headers and SimContactBean
 * elements become contact rows, with the view type chosen per element by its class. The caller
 * builds dataList with letters and contacts interleaved in display order; the adapter keeps that
 * same reference. Taps on contact rows go to the listener set with setOnContactClickListener.
 */
package com.mivivel.voice.business.simcall.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.simcall.bean.SimContactBean;

import java.util.List;

/**
 * 联系人列表适配器
 * 支持字母分组和联系人条目两种视图类型
 */
public class ContactAdapter extends RecyclerView.Adapter {

    /**
     * onCreateViewHolder compares the view type with the literal 0, which matches TYPE_LETTER.
     */
    private static final int TYPE_LETTER = 0;
    private static final int TYPE_CONTACT = 1;

    /**
     * Any element that is not a String is treated as a contact and cast to SimContactBean when
     * bound.
     */
    private final List<Object> dataList;
    private OnContactClickListener listener;

    /**
     * 联系人点击监听接口
     */
    public interface OnContactClickListener {
        void onContactClick(SimContactBean contact);
    }

    public ContactAdapter(List<Object> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemViewType(int position) {
        if (dataList.get(position) instanceof String) {
            return TYPE_LETTER;
        }
        return TYPE_CONTACT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.item_sim_call_contact_letter, parent, false);
            return new HeaderViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.item_sim_call_contact_entry, parent, false);
            return new ContactViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding chooses by holder class, which follows from the view type given for the same
        // position.
        if (holder instanceof HeaderViewHolder) {
            String letter = (String) dataList.get(position);
            ((HeaderViewHolder) holder).tvHeader.setText(letter);
        } else if (holder instanceof ContactViewHolder) {
            SimContactBean contact = (SimContactBean) dataList.get(position);
            ContactViewHolder contactViewHolder = (ContactViewHolder) holder;

            // 显示联系人姓名（显示名称）
            String displayName = contact.getDisplayName();
            String phone = contact.getPhone();
            if (!TextUtils.isEmpty(displayName)) {
                contactViewHolder.tvName.setText(displayName);
            } else if (!TextUtils.isEmpty(phone)) {
                contactViewHolder.tvName.setText(phone);
            } else {
                contactViewHolder.tvName.setText(holder.itemView.getContext().getString(R.string.sim_call_contact_name_unkonwn));
            }

            // 设置头像背景颜色
            int color = contact.getAvatarColor();
            // Tints the existing background drawable of fl_avatar with the bean's color, so the
            // layout must give that view a background.
            contactViewHolder.flAvatar.getBackground().setTint(color);

            // 设置头像内容：显示姓名首字符或默认图标
            String name = contact.getName();
            if (name != null && !name.trim().isEmpty()) {
                contactViewHolder.tvAvatarText.setVisibility(View.VISIBLE);
                contactViewHolder.ivAvatarDefault.setVisibility(View.GONE);
                // 取姓名第一个字符作为头像文本
                String firstChar = String.valueOf(name.trim().charAt(0));
                contactViewHolder.tvAvatarText.setText(firstChar);
            } else {
                contactViewHolder.tvAvatarText.setVisibility(View.GONE);
                contactViewHolder.ivAvatarDefault.setVisibility(View.VISIBLE);
            }

            // 设置点击事件
            contactViewHolder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onContactClick(contact);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * 设置联系人点击监听器
     */
    public void setOnContactClickListener(OnContactClickListener listener) {
        this.listener = listener;
    }

    /**
     * 字母分组视图
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tv_letter);
        }
    }

    /**
     * 联系人条目视图
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        View flAvatar;
        TextView tvAvatarText;
        ImageView ivAvatarDefault;
        TextView tvName;

        public ContactViewHolder(View itemView) {
            super(itemView);
            flAvatar = itemView.findViewById(R.id.fl_avatar);
            tvAvatarText = itemView.findViewById(R.id.tv_avatar_text);
            ivAvatarDefault = itemView.findViewById(R.id.iv_avatar_default);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
