package floatui;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.business.floatwindow.FloatListItem;

import java.util.ArrayList;

/**
 * The realtime panel's list of favourite anchors and packs: one row a title.
 */
public class FloatVoiceListAdapter extends SimpleAdapter<FloatListItem> {

    public FloatVoiceListAdapter(ArrayList<FloatListItem> items, int layoutId) {
        super(items, layoutId);
    }

    @Override
    public void bindView(ViewHolder holder, FloatListItem item) {
        holder.setText(R.id.voice_title, item.title);
    }
}
