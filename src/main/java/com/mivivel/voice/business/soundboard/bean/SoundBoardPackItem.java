/*
 * A data object for one sound board pack entry: whether a mask overlay is shown, an icon URL, a
 * title and a product identifier. All fields can be set through the full constructor or through
 * setters.
 */
package com.mivivel.voice.business.soundboard.bean;

import com.mivivel.voice.net.bean.BaseJson;

public class SoundBoardPackItem extends BaseJson {

    /** 是否显示蒙层 */
    private boolean isShowMask;

    /** 网络图标的链接 */
    private String iconURL;

    /** 显示的标题 */
    private String title;

    /** 产品标识 */
    private String productionIdentifier;

    /**
     * The no-argument constructor leaves the strings null and isShowMask false until the setters
     * fill them.
     */
    public SoundBoardPackItem() {}

    public SoundBoardPackItem(
            boolean isShowMask, String iconURL, String title, String productionIdentifier) {
        this.isShowMask = isShowMask;
        this.iconURL = iconURL;
        this.title = title;
        this.productionIdentifier = productionIdentifier;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getProductionIdentifier() {
        return productionIdentifier;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowMask() {
        return isShowMask;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public void setProductionIdentifier(String productionIdentifier) {
        this.productionIdentifier = productionIdentifier;
    }

    /**
     * The setter is named setShowMask and the getter isShowMask, both for the boolean field
     * isShowMask.
     */
    public void setShowMask(boolean showMask) {
        isShowMask = showMask;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
