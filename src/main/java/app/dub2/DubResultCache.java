/*
 * Keeps the latest dub result as one JSON string under a fixed key in a named MMKV instance,
 * opened again on each call. saveResult ignores null, clearResult writes an empty DubResultBean in
 * its place, and getResult parses the stored string back into a bean.
 */
package app.dub2;

import com.alibaba.fastjson.JSON;

import com.mivivel.voice.business.dub.bean.DubResultBean;
import com.tencent.mmkv.MMKV;

public class DubResultCache {

    public static String storeName = "dub_generating_resul_info";

    public static DubResultBean getResult() {
        MMKV mmkv = MMKV.mmkvWithID(storeName, 2);
        String json = mmkv.decodeString("mmkk_dub_result_details", "");
        return JSON.parseObject(json, DubResultBean.class);
    }

    public static void clearResult() {
        MMKV mmkv = MMKV.mmkvWithID(storeName, 2);
        mmkv.encode("mmkk_dub_result_details", JSON.toJSONString(new DubResultBean()));
    }

    public static void saveResult(DubResultBean result) {
        MMKV mmkv = MMKV.mmkvWithID(storeName, 2);
        if (result != null) {
            mmkv.encode("mmkk_dub_result_details", JSON.toJSONString(result));
        }
    }
}
