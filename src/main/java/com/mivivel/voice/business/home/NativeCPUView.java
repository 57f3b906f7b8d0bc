/*
 * An empty RelativeLayout subclass that offers only the single Context constructor.
 */
package com.mivivel.voice.business.home;

import android.content.Context;
import android.widget.RelativeLayout;

public class NativeCPUView extends RelativeLayout {
   public NativeCPUView(Context context) {
       super(context);
   }
}
