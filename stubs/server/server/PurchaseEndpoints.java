package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.utils.DesInfoUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in endpoints of the purchase part: the recharge plans (data/recharge_items.json), orders,
 * the verification of Google Play purchases and the free VIP time for a watched ad. A Play purchase
 * can't be verified here, so both verification paths always refuse: VIP never comes from billing.
 */
public class PurchaseEndpoints {

    /** The error and message of a refused purchase verification. */
    public static final int VERIFY_REFUSED = 3001;
    public static final String VERIFY_REFUSED_MESSAGE = "The purchase could not be verified with Google Play.";
    /** Shortest watch that earns the free VIP, and the VIP time it earns. */
    static final long MIN_AD_WATCH_MILLIS = 15_000L;
    static final long AD_FREE_VIP_MILLIS = 24L * 60 * 60 * 1000;

    /** Orders made by /order/unifiedorder, by userOrderId: {userId, rechargeItemId, state}. */
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final AtomicLong nextOrder = new AtomicLong(1);

    public static void install(ApiServer server) {
        orders.clear();

        server.handle("/config/rechargeitemNew", r -> {
            JSONObject all = server.dataObject("recharge_items.json");
            JSONArray items = all.getJSONArray("rechargeItem");
            List<Object> sceneIds = all.getJSONArray("useSceneList");
            JSONArray sceneItems = new JSONArray();
            for (Object id : sceneIds) {
                sceneItems.add(find(items, String.valueOf(id)));
            }
            JSONObject answer = new JSONObject(true);
            // No order is ever paid here (verification always refuses), so there is no original order.
            answer.put("originalOrderId", "");
            answer.put("rechargeItem", items);
            answer.put("useSceneList", sceneItems);
            return answer;
        });

        server.handle("/config/rechargeitem-scene", r -> {
            JSONArray types = r.data.getJSONArray("type");
            JSONArray items = server.dataObject("recharge_items.json").getJSONArray("rechargeItem");
            JSONArray chosen = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (types == null || types.contains(item.getInteger("useScene"))) {
                    chosen.add(item);
                }
            }
            JSONObject answer = new JSONObject(true);
            answer.put("rechargeItem", chosen);
            return answer;
        });

        server.handle("/order/unifiedorder", r -> {
            ApiServer.User user = r.requireUser();
            String itemId = r.param("rechargeItemId", "");
            if (find(server.dataObject("recharge_items.json").getJSONArray("rechargeItem"), itemId) == null) {
                throw new ApiServer.Fail(3000, "No such recharge item: " + itemId);
            }
            String orderId = "MO" + System.currentTimeMillis() + nextOrder.getAndIncrement();
            JSONObject order = new JSONObject(true);
            order.put("userId", user.userId);
            order.put("rechargeItemId", itemId);
            order.put("paymentType", r.intParam("paymentType", 0));
            order.put("state", "created");
            orders.put(orderId, order);
            JSONObject answer = new JSONObject(true);
            answer.put("userOrderId", orderId);
            return answer;
        });

        ApiServer.Handler refuse = r -> {
            r.requireUser();
            JSONObject order = orders.get(r.param("orderId", ""));
            if (order != null) {
                order.put("state", "refused");
            }
            throw new ApiServer.Fail(VERIFY_REFUSED, VERIFY_REFUSED_MESSAGE);
        };
        server.handle("/order/googlepaynotify", refuse);
        server.handle("/order/googleSubscriptionPaynotify", refuse);

        // code = hex(DES("start,duration,adid")) with the user's key (ConfigInfo.getKey).
        server.handle("/user/AdFreeTime", r -> {
            ApiServer.User user = r.requireUser();
            String adId = r.param("adid", "");
            String info;
            try {
                info = DesInfoUtil.decrypt(r.param("code", ""), StartEndpoints.formattedId(user.userId));
            } catch (Exception e) {
                throw new ApiServer.Fail(3002, "Invalid ad record.");
            }
            String[] parts = info.split(",");
            if (parts.length != 3 || !parts[2].equals(adId) || Long.parseLong(parts[1]) < MIN_AD_WATCH_MILLIS) {
                throw new ApiServer.Fail(3002, "Invalid ad record.");
            }
            user.vipExpireTime = Math.max(user.vipExpireTime, System.currentTimeMillis()) + AD_FREE_VIP_MILLIS;
            throw new ApiServer.Fail(0, "You got one day of free VIP.");
        });
    }

    private static JSONObject find(JSONArray items, String id) {
        for (int i = 0; i < items.size(); i++) {
            if (id.equals(items.getJSONObject(i).getString("id"))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

}
