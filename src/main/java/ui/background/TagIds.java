/*
 * Names the view tag key that every background target reads to match its request.
 */
package ui.background;

import com.mivivel.voice.R;

public final class TagIds {
    public static final int tagKey = R.id.tag_key;
}
