package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in endpoints of the dub part: template categories (bedtime stories), the script lines of
 * one template, the emotion-tag categories and the tags of one category, all from data/dub.json.
 * The lines of a template get ids and their category from the request. The dub generation itself
 * goes through /soundmodel/sound-change and /soundmodel/sound-list (MagicEndpoints), which compute
 * each line's audio from its text and voice.
 */
public class DubEndpoints {

    public static void install(ApiServer server) {
        server.handle("/soundmodel/template-categories", r -> {
            r.requireUser();
            return list(server.dataObject("dub.json").getJSONArray("templateCategories"));
        });

        server.handle("/soundmodel/template", r -> {
            r.requireUser();
            int cid = r.intParam("cid", -1);
            JSONArray lines = server.dataObject("dub.json").getJSONObject("templates").getJSONArray(String.valueOf(cid));
            if (lines == null) {
                throw new ApiServer.Fail(1, "no template " + cid);
            }
            JSONArray out = new JSONArray();
            for (int i = 0; i < lines.size(); i++) {
                JSONObject line = lines.getJSONObject(i);
                line.put("id", cid * 100 + i + 1);
                line.put("categoryId", cid);
                out.add(line);
            }
            return list(out);
        });

        server.handle("/soundmodel/emotions-categories", r -> {
            r.requireUser();
            return list(server.dataObject("dub.json").getJSONArray("emotionCategories"));
        });

        server.handle("/soundmodel/emotions", r -> {
            r.requireUser();
            JSONArray tags = server.dataObject("dub.json").getJSONObject("emotions")
                    .getJSONArray(String.valueOf(r.intParam("cid", -1)));
            return list(tags == null ? new JSONArray() : tags);
        });
    }

    private static JSONObject list(JSONArray items) {
        JSONObject out = new JSONObject(true);
        out.put("list", items);
        return out;
    }
}
