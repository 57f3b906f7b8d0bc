/* Stand-in for GSYVideoPlayer's base player with fullscreen support (com.shuyu:GSYVideoPlayer); see GSYVideoView. */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;

public class GSYBaseVideoPlayer extends GSYVideoPlayer {

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
