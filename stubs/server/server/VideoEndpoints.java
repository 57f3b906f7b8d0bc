package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in endpoints of the video part. The joke feed (/voice/joke) and its categories
 * (/voice/joke-tag) come from data/jokes.json; each joke's audio is spoken from its text and its
 * cover is a colour taken from it. The video voice change uses /soundmodel/sound-change and
 * /soundmodel/sound-list of MagicEndpoints.
 */
public class VideoEndpoints {

    public static void install(ApiServer server) {
        server.handle("/voice/joke", r -> {
            r.requireUser();
            JSONArray list = new JSONArray();
            for (Object o : server.dataObject("jokes.json").getJSONArray("jokes")) {
                JSONObject joke = (JSONObject) o;
                String name = "joke-" + joke.getIntValue("id");
                MagicEndpoints.audio.put(name + ".wav", MagicEndpoints.speak(joke.getString("soundContext"), 220));
                MagicEndpoints.audio.put(name + ".png", CallEndpoints.cover(joke.getString("soundContext")));
                joke.put("soundUrl", server.url("/soundmodel/audio/" + name + ".wav"));
                joke.put("imgUrl", server.url("/soundmodel/audio/" + name + ".png"));
                list.add(joke);
            }
            JSONObject out = new JSONObject(true);
            out.put("list", list);
            return out;
        });

        server.handle("/voice/joke-tag", r -> {
            r.requireUser();
            JSONObject out = new JSONObject(true);
            out.put("list", server.dataObject("jokes.json").getJSONArray("tags"));
            return out;
        });
    }
}
