package drawable;

import android.graphics.drawable.GradientDrawable;

/**
 * A filled rectangle of one colour with rounded corners, for RoundCornerButton's states.
 */
public class RoundRectDrawable extends GradientDrawable {

    public RoundRectDrawable(int color, float cornerRadius) {
        setShape(RECTANGLE);
        setColor(color);
        setCornerRadius(cornerRadius);
    }
}
