/*
 * Lists real-time voice effects by name, with a check mark on the selected one; the caller picks
 * the starting row through currentPos. Icons come from the fixed iconArray by row index, names
 * from list. A click hands the index to onEffectsSelectListener, then clears all flags, sets the
 * clicked one and rebinds every row. No click throttling is applied.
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

import java.util.List;

public class RealEffectsAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Indexed by row position, so the list may hold at most these four names.
     */
    private int[] iconArray = {
            R.drawable.voice_effects_icon_1,
            R.drawable.ic_tomcat_icon,
            R.drawable.voice_effects_icon_7,
            R.drawable.voice_effects_icon_8
    };
    private List<String> list;
    /**
     * Parallel to list; sized once in the constructor.
     */
    private boolean[] selectedFlags;
    private onEffectsSelectListener onEffectsSelectListener;


    //绑定布局文件，初始化控件
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView
                icon, check;

        TextView
                name;

        public ViewHolder(View itemView) {
            super(itemView);
            //绑定的布局文件中的控件，实例化
            icon = itemView.findViewById(R.id.iv_voice_effects_icon);
            check = itemView.findViewById(R.id.iv_voice_effects_selected);
            name = itemView.findViewById(R.id.tv_float_voice_effects_items);
        }
    }


    public RealEffectsAdapter(Context context, List<String> list, int currentPos) {
        //初始化数据
        this.context = context;
        this.list = list;
        selectedFlags = new boolean[list.size()];
        clearBg();
        // currentPos must lie between 0 and list.size() - 1, or the array access throws; a
        // four-name list accepts 0 to 3.
        selectedFlags[currentPos] = true;
    }


    //创建并返回ViewHolder
    @Override
    public RealEffectsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(this.context).inflate(R.layout.item_float_real_effects_choose, parent, false);
        return new RealEffectsAdapter.ViewHolder(view);
    }

    //对RecyclerView子项数据进行赋值，会在每个子项呗滚动到屏幕内的时候执行
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int position = i;
        RealEffectsAdapter.ViewHolder holder = (RealEffectsAdapter.ViewHolder) viewHolder;

        holder.name.setText(list.get(position));

        // The captured position stays current because each click rebinds every row.
        holder.itemView.setOnClickListener(view -> {
            if (onEffectsSelectListener != null) {
                onEffectsSelectListener.onSelect(position);
            }
            // Clearing before setting keeps exactly one check mark; selecting 2 after 0 leaves
            // only index 2 flagged.
            clearBg();
            selectedFlags[position] = true;
            this.notifyDataSetChanged();
        });
        // Both views are set on every bind since holders are recycled.
        holder.check.setVisibility(selectedFlags[position] ? View.VISIBLE : View.GONE);
        holder.icon.setImageResource(iconArray[position]);

    }

    //告诉RecyclerView一共有多少子项，直接返回数组长度
    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setOnEffectsSelectListener(RealEffectsAdapter.onEffectsSelectListener onEffectsSelectListener) {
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


    //当有子项被点击时，回调点击事件
    public interface onEffectsSelectListener {
        /**
         * Receives the row index, which also indexes iconArray and the caller's list of names.
         */
        void onSelect(int position);
    }
}
