package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in endpoints of the purchase part: the recharge plans (data/recharge_items.json), orders,
 * the verification of Google Play purchases and the free VIP time for a watched ad. Neither a Play
 * purchase nor an ad watch can be verified here, so these always refuse: VIP never comes from them.
 */
public class PurchaseEndpoints {

    /** The error and message of a refused purchase verification. */
    public static final int VERIFY_REFUSED = 3001;
    public static final String VERIFY_REFUSED_MESSAGE = "The purchase could not be verified with Google Play.";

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
                // a copy: the same object twice in one answer is written as a "$ref" the app can't read
                sceneItems.add(find(items, String.valueOf(id)).clone());
            }
            JSONObject answer = new JSONObject(true);
            // No order is ever paid here (verification always refuses), so there is no original order.
            answer.put("originalOrderId", "");
            answer.put("rechargeItem", items);
            answer.put("useSceneList", sceneItems);
            // the paid sound-board packs, bought one at a time
            answer.put("consumableList", all.getJSONArray("consumableList"));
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
            JSONObject all = server.dataObject("recharge_items.json");
            if (find(all.getJSONArray("rechargeItem"), itemId) == null && find(all.getJSONArray("consumableList"), itemId) == null) {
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

        // No ad network answers here, so no watch can be verified: the free VIP time is refused.
        server.handle("/user/AdFreeTime", r -> {
            r.requireUser();
            throw new ApiServer.Fail(3002, "The ad watch could not be verified.");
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
