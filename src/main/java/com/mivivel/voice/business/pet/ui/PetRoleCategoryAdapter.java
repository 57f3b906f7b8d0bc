/*
 * Backs the horizontal language tab strip on the role picker. The list always starts with a null
 * entry meaning "All", followed by language codes from setData. A tab tap moves the selection,
 * redraws only the old and new tabs and reports the new position, which the caller turns back into
 * a code with codeAt.
 */
package com.mivivel.voice.business.pet.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 角色类别选择适配器。position 0 为「全部」（code=null），其后为语言 code。
 */
public class PetRoleCategoryAdapter extends RecyclerView.Adapter<PetRoleCategoryAdapter.CategoryViewHolder> {

    /**
     * 类别点击回调。
     */
    public interface OnCategorySelected {
        /**
         * @param position 新选中的 tab 下标
         */
        void onCategorySelected(int position);
    }

    /**
     * 类别标签。
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.role_select_category_text);
        }

        /**
         * @param code     语言 code；null 表示「全部」
         * @param selected 是否当前选中
         * @param listener 点击回调
         */
        public void bind(String code, boolean selected, View.OnClickListener listener) {
            // Language codes are shown by their display name in the device's current locale.
            title.setText(code == null
                    ? title.getContext().getString(R.string.ALL)
                    : LocaleUtils.getDisplayLanguage(code, Locale.getDefault()));
            title.setBackgroundResource(selected
                    ? R.drawable.pet_home_bg_role_tab_selected
                    : R.drawable.pet_home_bg_role_tab_normal);
            title.setTextColor(title.getContext().getColor(selected
                    ? R.color.pet_home_accent_on
                    : R.color.pet_home_accent));
            title.setOnClickListener(listener);
        }
    }

    /**
     * Index 0 is always null ("All"); both the constructor and setData keep that slot in place.
     */
    private final List<String> codes = new ArrayList<>();
    /**
     * Starts at 0, so "All" is selected until the user picks another tab.
     */
    private int selectedPosition;
    private OnCategorySelected listener;

    public PetRoleCategoryAdapter() {
        // codes 为「全部」预置占位。
        codes.add(null);
    }

    /**
     * @param position tab 下标
     * @return 对应语言 code；null 表示「全部」，越界亦为 null
     */
    public String codeAt(int position) {
        // Out-of-range positions return null, the same value as "All".
        if (position < 0 || position >= codes.size()) {
            return null;
        }
        return codes.get(position);
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_pet_role_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.bind(codes.get(position), position == selectedPosition, v -> {
            // The position is read at click time from the holder, not captured from the bind call,
            // because rows can move after binding.
            int pos = holder.getAdapterPosition();
            // Taps are ignored on a detached row, on the already-selected tab, or when no listener
            // is set; in the last case the selection does not change either.
            if (pos == RecyclerView.NO_POSITION || pos == selectedPosition
                    || listener == null) {
                return;
            }
            int oldPosition = selectedPosition;
            selectedPosition = pos;
            // Only the old and new tabs are rebound, to swap their background and text color.
            notifyItemChanged(oldPosition);
            notifyItemChanged(pos);
            listener.onCategorySelected(selectedPosition);
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 替换语言列表；selectedPosition 重置回「全部」(0)。
     */
    public void setData(List<String> languages) {
        // The list is rebuilt with the "All" slot first, so a list of two languages yields three
        // tabs.
        codes.clear();
        codes.add(null);
        if (languages != null) {
            codes.addAll(languages);
        }
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setOnCategorySelected(OnCategorySelected listener) {
        this.listener = listener;
    }
}
