/* Stand-in for GSYVideoPlayer's GSYVideoType (com.shuyu:GSYVideoPlayer): the global show and render types. */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    public static final int TEXTURE = 0;

    private static int showType;
    private static int renderType = TEXTURE;

    public static void setShowType(int type) {
        showType = type;
    }

    public static int getShowType() {
        return showType;
    }

    public static int getRenderType() {
        return renderType;
    }
}
