package util;

import android.graphics.Bitmap;
import android.view.View;

import com.mivivel.voice.utils.UIUtils;

/**
 * Draws a view that is measured but not attached (a guide tip) into a bitmap of the given size.
 */
public class ViewBitmapUtils {

    public static Bitmap createBitmap(View view, int width, int height) {
        view.layout(0, 0, width, height);
        return UIUtils.viewToBitmap(view);
    }
}
