/*
 * Holds one redeemable shop item: an id, an index into a title list, its gold price, a drawable
 * resource id and a checked flag. The presenter builds the default list with the four-argument
 * constructor and stores and reloads instances as JSON, which uses the no-arg constructor and
 * setters.
 */
package com.mivivel.voice.business.reddemShop.bean;

import com.mivivel.voice.net.bean.BaseJson;

public class HotGoodsBean extends BaseJson {


    /**
     * Starts true on every new instance, including one from the four-argument constructor; only
     * setCheck or stored JSON changes it.
     */
    private boolean isCheck=true;
    private int id;
    private int titleIndex;

    private int goldNum;
    private int iconImg;

    public HotGoodsBean() {
    }

    public HotGoodsBean(int id, int titleIndex, int goldNum, int iconImg) {
        this.id = id;
        this.titleIndex = titleIndex;
        this.goldNum = goldNum;
        this.iconImg = iconImg;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public int getIconImg() {
        return iconImg;
    }

    public int getId() {
        return id;
    }

    public int getTitleIndex() {
        return titleIndex;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
    }

    public void setIconImg(int iconImg) {
        this.iconImg = iconImg;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitleIndex(int titleIndex) {
        this.titleIndex = titleIndex;
    }
}
