package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.utils.DesCryptoUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints of the start part: account, config, update, voice categories and packs,
 * music, message square, uploads, reports and ads, answered from the data files in
 * stubs/server/data and the files it serves under /files/.
 */
public class StartEndpoints {

    /** Page size of /voice/package and /voice/category. */
    static final int PAGE = 20;

    /** What the app sent to the paths that only record (/user/Question, /eventlog, /advert/*, ...). */
    public static final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());
    /** Liked packs per user ("/user/behavior" type 1). */
    static final Map<String, List<Integer>> likes = new ConcurrentHashMap<>();

    public static void install(ApiServer server) {
        reports.clear();
        likes.clear();
        Map<String, ApiServer.User> byDevice = new ConcurrentHashMap<>();

        server.handle("/User/login", r -> {
            String device = r.query.getString("ai");
            ApiServer.User user = device == null || device.isEmpty() ? null : byDevice.get(device);
            if (user == null) {
                user = server.newUser();
                if (device != null && !device.isEmpty()) {
                    byDevice.put(device, user);
                }
            }
            JSONObject token = new JSONObject(true);
            token.put("accessToken", user.accessToken);
            token.put("tokenType", user.tokenType);
            token.put("id", user.userId);
            token.put("nu", true);
            return token;
        });

        server.handle("/User/info", r -> userInfo(r.requireUser()));

        server.handle("/config/ConfigInfo", r -> {
            JSONObject config = server.dataObject("config.json");
            ApiServer.User user = r.user;
            if (user != null) {
                // The speech keys travel DES-encrypted with the user's id as key (ConfigInfo.getKey).
                String key = formattedId(user.userId);
                config.put("azure", encrypt(config.getJSONObject("azureKeys").toJSONString(), key));
                config.put("bdyy", encrypt(config.getJSONObject("bdyyKeys").toJSONString(), key));
            }
            config.remove("azureKeys");
            config.remove("bdyyKeys");
            return config;
        });

        server.handle("/config/update", r -> {
            JSONObject update = server.dataObject("update.json");
            String have = r.query.getString("av");
            if (have == null || have.isEmpty() || compareVersions(update.getString("version"), have) <= 0) {
                // error 0 with empty data: the app shows the message ("up to date") and no dialog.
                throw new ApiServer.Fail(0, update.getString("latestMessage"));
            }
            update.remove("latestMessage");
            return update;
        });

        server.handle("/config/useSceneConfig", r -> server.dataArray("scenes.json"));
        server.handle("/config/resourceConfig", r -> server.dataObject("resource.json"));

        server.handle("/voice/category", r -> {
            int parent = r.intParam("pcid", 0);
            JSONArray list;
            if (parent == 0) {
                list = server.dataArray("categories.json");
            } else {
                list = new JSONArray();
                for (Object o : server.dataArray("packs.json")) {
                    JSONObject pack = (JSONObject) o;
                    if (pack.getIntValue("Category") == parent) {
                        list.add(packHeader(pack));
                    }
                }
            }
            return page(list, r.intParam("lid", 0));
        });

        server.handle("/voice/category-consumable", r -> {
            JSONArray list = new JSONArray();
            for (Object o : server.dataArray("packs.json")) {
                list.add(packHeader((JSONObject) o));
            }
            return list;
        });

        server.handle("/voice/package", r -> {
            int cid = r.intParam("cid", 0);
            for (Object o : server.dataArray("packs.json")) {
                JSONObject pack = (JSONObject) o;
                if (pack.getIntValue("Id") == cid) {
                    return page(pack.getJSONArray("voices"), r.intParam("lid", 0));
                }
            }
            throw new ApiServer.Fail(1, "no such pack");
        });

        server.handle("/user/behavior", r -> {
            ApiServer.User user = r.requireUser();
            if (r.intParam("type", 0) == 1) {
                List<Integer> liked = likes.computeIfAbsent(user.userId, k -> Collections.synchronizedList(new ArrayList<>()));
                int pack = r.intParam("event_data", 0);
                if (!liked.contains(pack)) {
                    liked.add(pack);
                }
            }
            return new JSONObject();
        });

        server.handle("/voice/live", r -> {
            ApiServer.User user = r.requireUser();
            List<Integer> liked = likes.getOrDefault(user.userId, Collections.emptyList());
            JSONObject live = new JSONObject();
            live.put("live", liked.contains(r.intParam("cid", r.intParam("event_data", 0))) ? 1 : 0);
            return live;
        });

        server.handle("/voice/music", r -> {
            JSONObject data = new JSONObject();
            data.put("musicList", server.dataArray("music.json"));
            return data;
        });

        server.handle("/voice/music-message", r -> {
            JSONObject data = new JSONObject();
            data.put("musicList", server.dataArray("messages.json"));
            return data;
        });

        server.handle("/voice/upload-audio", r -> {
            ApiServer.User user = r.requireUser();
            JSONObject upload = new JSONObject(true);
            upload.put("userId", user.userId);
            upload.putAll(r.data);
            upload.putAll(r.fields);
            upload.remove("data");
            upload.remove("query");
            File dir = new File(server.uploadDir(), user.userId);
            dir.mkdirs();
            for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
                File out = new File(dir, new File(r.fileNames.get(file.getKey())).getName());
                Files.write(out.toPath(), file.getValue());
                upload.put(file.getKey(), out.getName());
            }
            File record = new File(dir, "upload-" + System.nanoTime() + ".json");
            Files.write(record.toPath(), upload.toJSONString().getBytes(StandardCharsets.UTF_8));
            return upload;
        });

        ApiServer.Handler record = r -> {
            JSONObject entry = new JSONObject(true);
            entry.put("path", r.path);
            // the encoded "data" the app sent, else its plain JSON or form body's fields
            entry.put("data", !r.data.isEmpty() ? r.data : !r.rawData.isEmpty() ? r.rawData : new JSONObject(new java.util.LinkedHashMap<>(r.fields)));
            reports.add(entry);
            return new JSONObject();
        };
        server.handle("/user/Question", record);
        server.handle("/eventlog", record);
        server.handlePrefix("/advert/", record);

        server.handlePrefix("/files/", r -> serveFile(r.path.substring("/files/".length())));
    }

    /** The "data" of /User/info, as AccountStore and UserBean read it. */
    public static JSONObject userInfo(ApiServer.User user) {
        JSONObject info = new JSONObject(true);
        info.put("userId", user.userId);
        info.put("UserName", user.userName);
        info.put("isVip", user.isVip() ? 1 : 0);
        info.put("expireTime", user.vipExpireTime);
        return info;
    }

    static String formattedId(String id) {
        return id.length() <= 8 ? String.format(Locale.UK, "%08d", Long.parseLong(id)) : id.substring(0, 8);
    }

    static String encrypt(String text, String key) throws Exception {
        return DesCryptoUtils.bytesToHex(DesCryptoUtils.encrypt(text, key));
    }

    static JSONObject packHeader(JSONObject pack) {
        JSONObject header = new JSONObject(true);
        header.putAll(pack);
        header.remove("voices");
        header.put("PackageCountStr", String.valueOf(pack.getJSONArray("voices").size()));
        return header;
    }

    /** One page of a list after the item whose Id is lid (0: from the start), as {lid, content}. */
    static JSONObject page(JSONArray all, int lid) {
        int start = 0;
        if (lid != 0) {
            for (int i = 0; i < all.size(); i++) {
                if (all.getJSONObject(i).getIntValue("Id") == lid) {
                    start = i + 1;
                }
            }
        }
        JSONArray content = new JSONArray();
        for (int i = start; i < all.size() && content.size() < PAGE; i++) {
            content.add(all.get(i));
        }
        JSONObject page = new JSONObject(true);
        page.put("lid", content.isEmpty() ? lid : content.getJSONObject(content.size() - 1).getIntValue("Id"));
        page.put("content", content);
        return page;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * /files/tone-&lt;hz&gt;-&lt;ms&gt;.wav is a generated tone; image-*.png a one-pixel picture;
     * other names come from stubs/server/data/files.
     */
    static ApiServer.Raw serveFile(String name) throws Exception {
        java.util.regex.Matcher tone = java.util.regex.Pattern.compile("tone-(\\d+)-(\\d+)\\.(wav|mp3)").matcher(name);
        if (tone.matches()) {
            return new ApiServer.Raw("audio/wav", ApiServer.tone(Integer.parseInt(tone.group(1)),
                    Math.min(Integer.parseInt(tone.group(2)), 10000)));
        }
        if (name.endsWith(".png")) {
            return new ApiServer.Raw("image/png", java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        }
        File file = new File(new File(ApiServer.dataDir(), "files"), new File(name).getName());
        if (!file.isFile()) {
            throw new ApiServer.Fail(404, "no such file", 404);
        }
        return new ApiServer.Raw("application/octet-stream", Files.readAllBytes(file.toPath()));
    }
}
