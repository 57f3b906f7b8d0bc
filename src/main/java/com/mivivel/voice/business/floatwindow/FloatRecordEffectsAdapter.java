/*
 * Lists voice effects in a RecyclerView with a check mark on the single selected effect, starting
 * with the first. A click is accepted only if at least TIME_GAP ms have passed since the previous
 * click. An accepted click hands the chosen BaseVoiceEffectItem to onEffectsSelectListener, moves
 * the selection and rebinds all rows. A rejected click only calls onClickFastListener.
 * resetPosition returns the check mark to the first effect.
 */
package com.mivivel.voice.business.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.effects.BaseVoiceEffectItem;

import java.util.List;

public class FloatRecordEffectsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<BaseVoiceEffectItem> list;
    /**
     * Parallel to list; the flagged row shows the check icon.
     */
    private boolean[] selectedFlags;
    private onClickFastListener onClickFastListener;
    private onEffectsSelectListener onEffectsSelectListener;

    /**
     * Minimum gap in milliseconds between accepted clicks.
     */
    private static final int TIME_GAP = 200;
    /**
     * Time of the last click, accepted or not, shared by all rows; starting at 0 lets the first
     * click pass.
     */
    private long last_time = 0;

    public FloatRecordEffectsAdapter(Context context, List<BaseVoiceEffectItem> list) {
        this.context = context;
        this.list = list;
        // The list must be non-empty because the first effect starts selected. selectedFlags is sized only
        // here, so the list must not grow.
        selectedFlags = new boolean[list.size()];
        clearBg();
        selectedFlags[0] = true;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView
                icon, check;

        TextView
                name;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_voice_effects_icon);
            check = itemView.findViewById(R.id.iv_voice_effects_selected);
            name = itemView.findViewById(R.id.tv_float_voice_effects_items);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_float_real_effects_choose, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int position = i;
        ViewHolder holder = (ViewHolder) viewHolder;

        holder.name.setText(list.get(position).getTitle());

        // The captured position stays current because each accepted click rebinds every row.
        holder.itemView.setOnClickListener(view -> {
            long currentTime = System.currentTimeMillis();
            // Example: after an accepted click at 1000 ms, clicks at 1150 and 1300 each come 150
            // ms after the one before and are both rejected; a click at 1550 is accepted.
            if (currentTime - last_time < TIME_GAP) {
                if (onClickFastListener != null) {
                    onClickFastListener.onTooFast();
                }
            } else {
                if (onEffectsSelectListener != null) {
                    onEffectsSelectListener.onSelect(list.get(position));
                }
                clearBg();
                selectedFlags[position] = true;
                notifyDataSetChanged();
            }
            // Updated on rejected clicks too, so tapping steadily faster than every 200 ms keeps
            // being rejected even once more than 200 ms have passed since the last accepted click.
            last_time = currentTime;
        });
        // Visibility and icon are set on every bind because recycled holders keep their previous
        // state.
        holder.check.setVisibility(selectedFlags[position] ? View.VISIBLE : View.GONE);
        // getEffectsIconId must return a drawable resource id.
        holder.icon.setImageResource(list.get(position).getEffectsIconId());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setOnEffectsSelectListener(onEffectsSelectListener onEffectsSelectListener) {
        this.onEffectsSelectListener = onEffectsSelectListener;
    }

    /**
     * Loops to list.size(), so the list must not grow past the array sized in the constructor.
     */
    private void clearBg() {
        for (int i = 0; i < list.size(); i++) {
            selectedFlags[i] = false;
        }
    }

    public void setOnClickFastListener(onClickFastListener onClickFastListener) {
        this.onClickFastListener = onClickFastListener;
    }

    /**
     * The listener is not called, so any effect state kept outside the adapter is left as it was.
     */
    public void resetPosition() {
        clearBg();
        selectedFlags[0] = true;
        notifyDataSetChanged();
    }

    //当有子项被点击时，回调点击事件
    public interface onEffectsSelectListener {
        /**
         * Receives the list element itself, not its index.
         */
        void onSelect(BaseVoiceEffectItem effect);
    }

    public interface onClickFastListener {
        /**
         * Called for each rejected click; the selection does not change.
         */
        void onTooFast();
    }
}
