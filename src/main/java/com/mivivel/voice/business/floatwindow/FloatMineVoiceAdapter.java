/*
 * Binds each MineVoiceItem into a SimpleAdapter row, showing the fixed my-voice icon and the
 * item's file name as the title.
 */
package com.mivivel.voice.business.floatwindow;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.business.mine.minevoice.MineVoiceItem;

import java.util.ArrayList;

public class FloatMineVoiceAdapter extends SimpleAdapter<MineVoiceItem> {
    public FloatMineVoiceAdapter(ArrayList<MineVoiceItem> list, int resourceId) {
        super(list, resourceId);
    }

    @Override
    public void bindView(ViewHolder holder, MineVoiceItem obj) {
        holder.setImageResource(R.id.iv_item_float_icon, R.drawable.float_window_my_voice_icon);
        // Only the file name is shown; no duration or play state.
        holder.setText(R.id.tv_item_float_title, obj.getFileName());
    }
}
