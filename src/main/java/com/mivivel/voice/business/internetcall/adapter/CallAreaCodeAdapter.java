/*
 * Shows a RecyclerView list of country dialing codes headed by one fixed auto-detection row, and
 * reports taps to an AreaCodePopupView.OnItemClickListener. Position 0 is always the
 * auto-detection row. Every later position maps to the country list entry one index lower, so the
 * item count is the list size plus one.
 */
package com.mivivel.voice.business.internetcall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.internetcall.bean.CallAreaCodeBean;
import com.mivivel.voice.business.internetcall.view.AreaCodePopupView;

import java.util.List;

public class CallAreaCodeAdapter extends RecyclerView.Adapter<CallAreaCodeAdapter.ViewHolder> {
    
    /**
     * View-type tags returned by getItemViewType. Both types inflate the same row layout and
     * differ only in how onBindViewHolder fills it.
     */
    private static final int TYPE_AUTO_DETECTION = 0;
    private static final int TYPE_COUNTRY = 1;
    
    /**
     * Held by reference, not copied. The adapter reads it on every count and bind.
     */
    private List<CallAreaCodeBean> countryCodeList;
    private AreaCodePopupView.OnItemClickListener listener;
    
    public CallAreaCodeAdapter(List<CallAreaCodeBean> countryCodeList, AreaCodePopupView.OnItemClickListener listener) {
        this.countryCodeList = countryCodeList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_call_area_code, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_AUTO_DETECTION) {
            String autoDetection = holder.itemView.getContext().getString(R.string.call_dialog_area_code_auto);
            holder.tvName.setText(autoDetection);
            // The auto-detection row has no code, so the code view is removed from the layout
            // rather than left blank.
            holder.tvCode.setVisibility(View.GONE);
            
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAutoDetectionClick();
                }
            });
        } else {
            // Shifts past the header row, so position 3 binds countryCodeList.get(2). An empty
            // list still yields the header row alone.
            CallAreaCodeBean country = countryCodeList.get(position - 1);
            holder.tvName.setText(country.getName());
            holder.tvCode.setText(country.getCode());
            // Country rows set the code view visible explicitly, mirroring the GONE used on the
            // auto-detection row.
            holder.tvCode.setVisibility(View.VISIBLE);
            
            // The lambda captures the bean bound here. With no listener, the tap is ignored.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCountryClick(country);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return countryCodeList.size() + 1; // +1 for auto detection item
    }
    
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_AUTO_DETECTION : TYPE_COUNTRY;
    }
    
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvCode;
        
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvCode = itemView.findViewById(R.id.tv_code);
        }
    }
}
