/*
 * Supplies data for a redeem shop screen: random nine-letter names, random entries from a fixed
 * list of localized country names, and the hot goods list. The goods list is read as a JSON array
 * from a multi-process MMKV store. When nothing is saved, the built-in six-item list is returned
 * instead. setHotGoodsListInfo writes a list under the same key, so later reads return it.
 */
package com.mivivel.voice.business.reddemShop.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.reddemShop.bean.HotGoodsBean;
import com.tencent.mmkv.MMKV;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class RedeemShopPresenter implements BasePresenter {


    private Context context;


    public RedeemShopPresenter(Context context) {
        this.context = context;
    }

    /**
     * Only the 52 ASCII letters, so generated names contain no digits or symbols.
     */
    private static final String CHARACTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";//给出部分大小写字母，可以添加数字及符号

    private static final int USERNAME_LENGTH = 9;              //设置用户名长度

    private static final SecureRandom RANDOM = new SecureRandom();      //随机类一般用SecureRandom类

    /**
     * Each of the nine characters is drawn on its own and uniformly from CHARACTERS. Repeats are
     * possible, as in "aBcQQrXyZ", and two calls may return the same name.
     */
    public static String generateRandomUsername() {

        StringBuilder usernameBuilder = new StringBuilder(USERNAME_LENGTH);   //可变字符串

        for (int i = 0; i < USERNAME_LENGTH; i++) {
            usernameBuilder.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));  //随机生成用户名的字符

        }
        return usernameBuilder.toString();                    //返回用户名

    }


    /**
     * Filled when the class first loads, through the application instance, so
     * MainApplication.getInstance() must already be set by then. The names keep the locale of that
     * moment and are not refreshed after a language change.
     */
    private static final List<String> COUNTRY_LIST = new ArrayList<String>() {{
        add(MainApplication.getInstance().getString(R.string.United_States));
        add(MainApplication.getInstance().getString(R.string.Canada));
        add(MainApplication.getInstance().getString(R.string.United_Kingdom));
        add(MainApplication.getInstance().getString(R.string.Australia));
        add(MainApplication.getInstance().getString(R.string.Germany));
        add(MainApplication.getInstance().getString(R.string.France));
        add(MainApplication.getInstance().getString(R.string.Japan));
        add(MainApplication.getInstance().getString(R.string.South_Korea));
        add(MainApplication.getInstance().getString(R.string.China));
        add(MainApplication.getInstance().getString(R.string.India));
        add(MainApplication.getInstance().getString(R.string.Brazil));
        add(MainApplication.getInstance().getString(R.string.Mexico));
        add(MainApplication.getInstance().getString(R.string.Italy));
        add(MainApplication.getInstance().getString(R.string.Spain));
        add(MainApplication.getInstance().getString(R.string.Russia));
        add(MainApplication.getInstance().getString(R.string.Netherlands));
        add(MainApplication.getInstance().getString(R.string.Sweden));
        add(MainApplication.getInstance().getString(R.string.Switzerland));
        add(MainApplication.getInstance().getString(R.string.Singapore));
        add(MainApplication.getInstance().getString(R.string.Malaysia));
        add(MainApplication.getInstance().getString(R.string.Saudi_Arabia));
        add(MainApplication.getInstance().getString(R.string.Turkey));
        add(MainApplication.getInstance().getString(R.string.Poland));
        add(MainApplication.getInstance().getString(R.string.Vietnam));
        add(MainApplication.getInstance().getString(R.string.Denmark));
        add(MainApplication.getInstance().getString(R.string.Czech_Republic));
        add(MainApplication.getInstance().getString(R.string.Thailand));
    }};

    /**
     * nextInt(size) yields 0 to 26 for the 27 entries, so the index is always in range.
     */
    public static String getRandomCountry() {
        return COUNTRY_LIST.get(RANDOM.nextInt(COUNTRY_LIST.size()));
    }

    private int userGoldBalance=100;


    /**
     * Builds a new list on each call, so callers may change it freely. Ids run 1 to 6 and
     * titleIndex 0 to 5, so titleIndex is always id minus one. Every price is 1500 gold except id
     * 2, at 35000.
     */
    public List<HotGoodsBean> getHotGoodsList() {
        List<HotGoodsBean> hotGoodsBeanList = new ArrayList<>();
        hotGoodsBeanList.add(new HotGoodsBean(1, 0, 1500,R.drawable.vip_weekly_pass_bg));
        hotGoodsBeanList.add(new HotGoodsBean(2, 1, 35000,R.drawable.vip_annual_pass_bg));
        hotGoodsBeanList.add(new HotGoodsBean(3, 2, 1500,R.drawable.amazon_gift_card_bg));
        hotGoodsBeanList.add(new HotGoodsBean(4, 3, 1500,R.drawable.staam_gift_card_bg));
        hotGoodsBeanList.add(new HotGoodsBean(5, 4, 1500,R.drawable.roblox_gift_card_bg));
        hotGoodsBeanList.add(new HotGoodsBean(6, 5, 1500,R.drawable.netflix_gift_card_bg));
        return hotGoodsBeanList;

    }



    /**
     * Names the MMKV instance, not the key; the list itself sits under "mmkk_goods_list" inside
     * it.
     */
    public String ALL_HOT_GOODS = "ALL_HOT_GOODS";//Hot-Goods列表

    public List<HotGoodsBean> getHotGoodsListInfo() {

        List<HotGoodsBean> list = new ArrayList<>();
        // With an empty-string default, a missing key and a stored empty string both fall through
        // to the built-in list.
        String savedJson = MMKV.mmkvWithID(ALL_HOT_GOODS, MMKV.MULTI_PROCESS_MODE).decodeString("mmkk_goods_list", "");
        if (!TextUtils.isEmpty(savedJson)) {
            // Stored "[]" is not empty text, so it parses to an empty list rather than the
            // defaults.
            list = JSON.parseArray(savedJson, HotGoodsBean.class);
        } else {
            list = getHotGoodsList();
        }
        return list;
    }

    /**
     * Replaces the whole stored array, so callers must pass every item, with the isCheck values to
     * keep, not just the changed ones.
     */
    public void setHotGoodsListInfo(List<HotGoodsBean> list) {
        MMKV.mmkvWithID(ALL_HOT_GOODS, MMKV.MULTI_PROCESS_MODE).encode("mmkk_goods_list", JSON.toJSONString(list));
    }


}
