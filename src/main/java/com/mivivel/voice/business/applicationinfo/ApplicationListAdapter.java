/*
 * Binds each application's icon and name into the item layout passed in, for the list of installed
 * applications.
 */
package com.mivivel.voice.business.applicationinfo;

import android.widget.ImageView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;

import java.util.ArrayList;

public class ApplicationListAdapter extends SimpleAdapter<ApplicationListItem> {

    public ApplicationListAdapter(ArrayList<ApplicationListItem> list, int layoutId) {
        super(list, layoutId);
    }

    @Override
    public void bindView(ViewHolder holder, ApplicationListItem obj) {
        ((ImageView) holder.getView(R.id.iv_application_icon)).setImageDrawable(obj.getIcon());
        holder.setText(R.id.tv_application_name, obj.getName());
    }
}
