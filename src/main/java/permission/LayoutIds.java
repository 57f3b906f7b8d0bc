/*
 * Exposes the permission_layout resource id as a static constant.
 */
package permission;

import com.mivivel.voice.R;

public final class LayoutIds {

    public static final int layoutId = R.layout.permission_layout;

}
