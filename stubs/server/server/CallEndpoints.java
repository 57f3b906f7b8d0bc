/*
 * Registers four handlers on the given server and first empties the shared minutes map, so a
 * second install resets every user's balance. Library and generated ringtones put their WAV and
 * PNG bytes into MagicEndpoints.audio, and the URLs they return point at the /soundmodel/audio/
 * prefix handler that MagicEndpoints registers, so both classes must be installed on the same
 * server for those URLs to resolve. A user's minutes are set from freeMinutes at the first
 * vip-info or record call, and nothing in this file lowers them afterwards.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in endpoints of the call part. The ringtone library (resource type 2) and the prompt
 * samples (type 3) of /config/resource-config-type come from data/call.json; each library
 * ringtone's audio is a melody computed from its prompt. /soundmodel/musicgpt-sound-generator
 * queues a ringtone job computed from the request's prompt: it is a job of /soundmodel/sound-list
 * (MagicEndpoints), done at the next look, its audio a melody of the prompt's characters. The
 * internet call's minutes (/netphone/vip-info) start at the data's free minutes per user, and
 * /netphone/record lists that grant.
 */
public class CallEndpoints {

    /** Minutes left per user id. */
    public static final Map<String, Integer> minutes = new ConcurrentHashMap<>();

    public static void install(ApiServer server) {
        minutes.clear();

        server.handle("/config/resource-config-type", r -> {
            r.requireUser();
            JSONArray types = r.data.getJSONArray("type");
            JSONArray rows = new JSONArray();
            if (types != null && types.contains(2)) {
                for (Object o : server.dataObject("call.json").getJSONArray("ringtones")) {
                    JSONObject row = (JSONObject) o;
                    String name = "ringtone-" + row.getIntValue("id");
                    MagicEndpoints.audio.put(name + ".wav", melody(row.getString("context"), row.getIntValue("pitch")));
                    MagicEndpoints.audio.put(name + ".png", cover(row.getString("context")));
                    row.remove("pitch");
                    row.put("type", 2);
                    row.put("resUrl", server.url("/soundmodel/audio/" + name + ".wav"));
                    row.put("imgUrl", server.url("/soundmodel/audio/" + name + ".png"));
                    rows.add(row);
                }
            }
            if (types != null && types.contains(3)) {
                for (Object o : server.dataObject("call.json").getJSONArray("prompts")) {
                    JSONObject row = (JSONObject) o;
                    row.put("type", 3);
                    rows.add(row);
                }
            }
            JSONObject out = new JSONObject(true);
            out.put("list", rows);
            return out;
        });

        server.handle("/soundmodel/musicgpt-sound-generator", r -> {
            ApiServer.User user = r.requireUser();
            String prompt = r.param("prompt", "").trim();
            if (prompt.isEmpty()) {
                throw new ApiServer.Fail(1, "empty prompt");
            }
            JSONObject job = MagicEndpoints.newJob(server, user, prompt, prompt.length() > 20 ? prompt.substring(0, 20) : prompt);
            int id = job.getIntValue("id");
            MagicEndpoints.audio.put(id + ".wav", melody(prompt, 440));
            MagicEndpoints.audio.put(id + ".png", cover(prompt));
            job.put("imgUrl", server.url("/soundmodel/audio/" + id + ".png"));
            JSONObject out = new JSONObject(true);
            out.put("id", id);
            return out;
        });

        server.handle("/netphone/vip-info", r -> {
            ApiServer.User user = r.requireUser();
            JSONObject info = new JSONObject(true);
            info.put("id", 1);
            info.put("userId", Long.parseLong(user.userId));
            info.put("consumables", minutesOf(server, user));
            info.put("consumablesType", 1);
            info.put("vipType", 0);
            info.put("freeCount", 0);
            JSONObject out = new JSONObject(true);
            out.put("vip_info", info);
            return out;
        });

        server.handle("/netphone/record", r -> {
            ApiServer.User user = r.requireUser();
            minutesOf(server, user);
            List<JSONObject> list = new ArrayList<>();
            JSONObject grant = new JSONObject(true);
            grant.put("title", server.dataObject("call.json").getString("freeRecordTitle"));
            grant.put("consumables", server.dataObject("call.json").getIntValue("freeMinutes"));
            grant.put("consumablesName", "+" + server.dataObject("call.json").getIntValue("freeMinutes"));
            grant.put("createTime", System.currentTimeMillis());
            list.add(grant);
            JSONObject out = new JSONObject(true);
            out.put("list", new JSONArray(new ArrayList<>(list)));
            return out;
        });
    }

    private static int minutesOf(ApiServer server, ApiServer.User user) {
        return minutes.computeIfAbsent(user.userId, k -> server.dataObject("call.json").getIntValue("freeMinutes"));
    }

    /** One 150 ms note a character (its note from the character, around the base pitch), at most 40 notes. */
    static byte[] melody(String text, int basePitch) {
        int rate = 16000;
        int per = rate * 150 / 1000;
        int notes = Math.max(1, Math.min(40, text.length()));
        short[] samples = new short[notes * per];
        for (int n = 0; n < notes; n++) {
            char c = text.isEmpty() ? 'a' : text.charAt(n);
            double hz = basePitch * Math.pow(2, ((c % 12) - 6) / 12.0);
            for (int i = 0; i < per; i++) {
                double fade = Math.min(1, Math.min(i, per - i) / (rate * 0.01));
                samples[n * per + i] = (short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000 * fade);
            }
        }
        return MagicEndpoints.wav(samples, rate);
    }

    /** A 64x64 PNG in a colour taken from the text. */
    static byte[] cover(String text) {
        try {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(text.hashCode() & 0xFFFFFF).getRGB();
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
