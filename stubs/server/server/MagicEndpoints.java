package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.utils.DesInfoUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in endpoints of the magic-voice part (/soundmodel/*): celebrity voices, AI voice styles and
 * languages come from data/magic.json; a voice clone made from the uploaded sample is stored as the
 * user's own style; a generation (text in a voice, or an uploaded recording in a style) is a job that
 * is queued (status 2) and done (status 1) at the next look, its result a WAV computed from the
 * request (the text's characters as tones at the voice's pitch, or the recording re-pitched by the
 * style). A job with an unknown style fails (status 3). Generated audio is served under
 * /soundmodel/audio/.
 */
public class MagicEndpoints {

    /** The longest text a generation takes. */
    static final int MAX_TEXT = 1000;

    /** Clones per user id, in the form new-sound-style lists them. */
    static final Map<String, List<JSONObject>> clones = new ConcurrentHashMap<>();
    /** Clone voice pitch by style. */
    static final Map<String, Double> clonePitch = new ConcurrentHashMap<>();
    /** Generation jobs by id: id, userId, title, soundContext, soundUrl, status, createTime, looks. */
    public static final Map<Integer, JSONObject> jobs = new ConcurrentHashMap<>();
    static final Map<String, byte[]> audio = new ConcurrentHashMap<>();
    /** What /soundmodel/feedback received. */
    public static final List<JSONObject> feedback = new ArrayList<>();
    static final AtomicInteger ids = new AtomicInteger(5000);

    public static void install(ApiServer server) {
        clones.clear();
        clonePitch.clear();
        jobs.clear();
        audio.clear();
        feedback.clear();

        server.handle("/soundmodel/new-sound-style", r -> {
            ApiServer.User user = r.requireUser();
            JSONObject out = new JSONObject(true);
            JSONArray celebrities = new JSONArray();
            for (Object o : server.dataObject("magic.json").getJSONArray("celebrityList")) {
                JSONObject c = (JSONObject) o;
                c.remove("pitch");
                celebrities.add(c);
            }
            out.put("categoryList", server.dataObject("magic.json").getJSONArray("categoryList"));
            out.put("celebrityList", celebrities);
            out.put("cloneList", new JSONArray(new ArrayList<>(userClones(user))));
            return out;
        });

        server.handle("/soundmodel/upload", r -> {
            ApiServer.User user = r.requireUser();
            byte[] image = r.files.get("file");
            if (image == null || image.length == 0) {
                throw new ApiServer.Fail(1, "no file");
            }
            String name = "image-" + user.userId + "-" + ids.incrementAndGet() + ".png";
            audio.put(name, image);
            JSONObject out = new JSONObject();
            out.put("url", server.url("/soundmodel/audio/" + name));
            return out;
        });

        // A new clone: the recorded sample ("file"), its cover ("cover_image") and {userId, title, texts}.
        server.handle("/soundmodel/model", r -> {
            ApiServer.User user = r.requireUser();
            byte[] sample = r.files.get("file");
            if (sample == null || sample.length == 0) {
                throw new ApiServer.Fail(1, "no voice sample");
            }
            JSONObject info = JSON.parseObject(DesInfoUtil.decrypt(r.fields.get("data"), DesInfoUtil.getKey()));
            int id = ids.incrementAndGet();
            String style = "clone_" + id;
            audio.put(style + ".wav", sample);
            clonePitch.put(style, pitchOf(sample));
            JSONObject clone = new JSONObject(true);
            clone.put("id", id);
            clone.put("title", info.getString("title"));
            clone.put("style", style);
            clone.put("soundUrl", server.url("/soundmodel/audio/" + style + ".wav"));
            byte[] cover = r.files.get("cover_image");
            if (cover != null && cover.length > 0) {
                audio.put("image-" + style + ".png", cover);
                clone.put("imgUrl", server.url("/soundmodel/audio/image-" + style + ".png"));
            } else {
                clone.put("imgUrl", server.url("/files/image-" + style + ".png"));
            }
            clone.put("languageCode", "");
            clone.put("tagType", 0);
            clone.put("remark", String.join(" ", info.getJSONArray("texts") == null ? new ArrayList<>()
                    : info.getJSONArray("texts").toJavaList(String.class)));
            userClones(user).add(clone);
            return clone;
        });

        // Rename / new avatar; status 1 keeps the clone with a new sample URL, status 2 deletes it.
        server.handle("/soundmodel/new-sound-style-update", r -> {
            ApiServer.User user = r.requireUser();
            int id = r.intParam("id", 0);
            JSONObject clone = null;
            for (JSONObject c : userClones(user)) {
                if (c.getIntValue("id") == id) {
                    clone = c;
                }
            }
            if (clone == null) {
                throw new ApiServer.Fail(1, "no such voice");
            }
            if (r.intParam("status", 0) == 2) {
                userClones(user).remove(clone);
                return "";
            }
            for (String key : new String[]{"title", "imgUrl", "soundUrl"}) {
                String value = r.param(key, null);
                if (value != null && !value.isEmpty()) {
                    clone.put(key, value);
                }
            }
            return clone;
        });

        // Text in a celebrity's or a clone's voice.
        server.handle("/soundmodel/sound-change", r -> {
            ApiServer.User user = r.requireUser();
            String text = r.param("soundContext", "");
            if (text.trim().isEmpty()) {
                throw new ApiServer.Fail(1, "the text is empty");
            }
            if (text.length() > MAX_TEXT) {
                throw new ApiServer.Fail(1, "the text is too long");
            }
            String style = r.param("soundStyles", "");
            Double pitch = celebrityPitch(server, style);
            if (pitch == null) {
                pitch = clonePitch.get(style);
            }
            JSONObject job = newJob(server, user, text, text.length() > 20 ? text.substring(0, 20) : text);
            if (pitch == null) {
                job.put("status", 3);
            } else {
                audio.put(job.getIntValue("id") + ".wav", speak(text, pitch));
            }
            JSONObject out = new JSONObject();
            out.put("id", job.getIntValue("id"));
            out.put("sound", job.getString("soundUrl"));
            return out;
        });

        // A recording (AI voice changer) or a synthesized text (AI text-to-speech) to change into a style.
        server.handle("/soundmodel/sound-upload", r -> {
            ApiServer.User user = r.requireUser();
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) {
                throw new ApiServer.Fail(1, "no file");
            }
            JSONObject bean = r.data;
            String text = bean.getString("soundContext");
            String title = bean.getString("title");
            JSONObject job = newJob(server, user, text == null ? "" : text,
                    title == null || title.isEmpty() ? "voice " + (jobs.size() + 1) : title);
            Double factor = null;
            for (Object o : server.dataObject("magic.json").getJSONArray("styles")) {
                JSONObject s = (JSONObject) o;
                if (s.getString("style").equals(bean.getString("soundStyles"))) {
                    factor = s.getDouble("factor");
                }
            }
            byte[] changed = factor == null ? null : repitch(file, factor);
            if (changed == null) {
                job.put("status", 3);
            } else {
                audio.put(job.getIntValue("id") + ".wav", changed);
            }
            JSONObject out = new JSONObject();
            out.put("id", job.getIntValue("id"));
            return out;
        });

        // One job by id (status 2 at the first look, then its outcome), else the user's jobs, newest first.
        server.handle("/soundmodel/sound-list", r -> {
            ApiServer.User user = r.requireUser();
            JSONObject job = jobs.get(r.intParam("id", -1));
            List<JSONObject> list = new ArrayList<>();
            if (job != null && user.userId.equals(job.getString("userId"))) {
                if (job.getIntValue("status") == 2 && job.getIntValue("looks") > 0) {
                    job.put("status", 1);
                }
                job.put("looks", job.getIntValue("looks") + 1);
                list.add(job);
            } else {
                for (JSONObject j : jobs.values()) {
                    if (user.userId.equals(j.getString("userId")) && j.getIntValue("status") == 1) {
                        list.add(j);
                    }
                }
                list.sort((a, b) -> Integer.compare(b.getIntValue("id"), a.getIntValue("id")));
            }
            JSONObject out = new JSONObject(true);
            out.put("list", new JSONArray(new ArrayList<>(list)));
            out.put("nextId", 0);
            out.put("tip", "");
            return out;
        });

        server.handle("/soundmodel/sound-style", r -> {
            JSONArray styles = new JSONArray();
            for (Object o : server.dataObject("magic.json").getJSONArray("styles")) {
                JSONObject s = (JSONObject) o;
                s.remove("factor");
                styles.add(s);
            }
            JSONObject out = new JSONObject();
            out.put("list", styles);
            return out;
        });

        server.handle("/soundmodel/sound-lan", r -> {
            JSONObject out = new JSONObject();
            out.put("list", server.dataObject("magic.json").getJSONArray("languages"));
            return out;
        });

        server.handle("/soundmodel/feedback", r -> {
            r.requireUser();
            feedback.add(r.data);
            return "";
        });

        // Baidu speech recognition (business.speech.SpeechTask, pointed here by the properties
        // baidu.openapi.url and baidu.speech.url): a token for the app's own keys, then the text
        // of the 16 kHz PCM it posts, read by the speech recognizer stand-in.
        server.handle("/oauth/2.0/token", r -> {
            JSONObject keys = server.dataObject("config.json").getJSONObject("bdyyKeys");
            JSONObject out = new JSONObject(true);
            // Only client_id and client_secret are checked here and grant_type is ignored, unlike
            // Baidu's OAuth token endpoint, which also requires grant_type=client_credentials.
            if (!keys.getString("apiKey").equals(r.fields.get("client_id"))
                    || !keys.getString("secretKey").equals(r.fields.get("client_secret"))) {
                out.put("error", "invalid_client");
                out.put("error_description", "unknown client id");
                return new ApiServer.Raw("application/json", out.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            out.put("access_token", "baidu-" + Integer.toHexString(keys.getString("apiKey").hashCode()));
            out.put("expires_in", 2592000);
            return new ApiServer.Raw("application/json", out.toJSONString().getBytes(StandardCharsets.UTF_8));
        });

        server.handle("/server_api", r -> {
            JSONObject request = JSON.parseObject(r.fields.isEmpty() ? "{}" : JSON.toJSONString(r.fields));
            JSONObject out = new JSONObject(true);
            String speech = request.getString("speech");
            String text = null;
            // Any token that starts with "baidu-" passes, whichever keys it came from, unlike
            // Baidu, which accepts only a token it issued and that has not expired.
            if (request.getString("token") == null || !request.getString("token").startsWith("baidu-")) {
                out.put("err_no", 3302);
                out.put("err_msg", "authentication failed");
            } else if (speech == null || speech.isEmpty()) {
                out.put("err_no", 3300);
                out.put("err_msg", "speech is empty");
            } else {
                text = recognize(java.util.Base64.getDecoder().decode(speech), request.getIntValue("rate"));
                out.put("err_no", text == null ? 3301 : 0);
                out.put("err_msg", text == null ? "speech quality error" : "success.");
            }
            if (text != null) {
                JSONArray result = new JSONArray();
                result.add(text);
                out.put("result", result);
            }
            return new ApiServer.Raw("application/json", out.toJSONString().getBytes(StandardCharsets.UTF_8));
        });

        server.handlePrefix("/soundmodel/audio/", r -> {
            String name = r.path.substring("/soundmodel/audio/".length());
            byte[] body = audio.get(name);
            if (body == null) {
                throw new ApiServer.Fail(404, "no such file", 404);
            }
            return new ApiServer.Raw(name.endsWith(".png") ? "image/png" : "audio/wav", body);
        });
    }

    /** The text of 16-bit mono PCM, read by the speech recognizer stand-in; null when none is heard. */
    static String recognize(byte[] pcm, int rate) throws Exception {
        short[] samples = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        java.io.File wav = java.io.File.createTempFile("speech", ".wav");
        try {
            java.nio.file.Files.write(wav.toPath(), wav(samples, rate <= 0 ? 16000 : rate));
            com.microsoft.cognitiveservices.speech.SpeechRecognizer recognizer =
                    new com.microsoft.cognitiveservices.speech.SpeechRecognizer(
                            com.microsoft.cognitiveservices.speech.SpeechConfig.fromSubscription("local", "local"),
                            com.microsoft.cognitiveservices.speech.audio.AudioConfig.fromWavFileInput(wav.getPath()));
            com.microsoft.cognitiveservices.speech.SpeechRecognitionResult result = recognizer.recognizeOnceAsync().get();
            recognizer.close();
            return result.getReason() == com.microsoft.cognitiveservices.speech.ResultReason.RecognizedSpeech
                    ? result.getText() : null;
        } finally {
            wav.delete();
        }
    }

    public static List<JSONObject> userClones(ApiServer.User user) {
        return clones.computeIfAbsent(user.userId, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    static Double celebrityPitch(ApiServer server, String style) {
        for (Object o : server.dataObject("magic.json").getJSONArray("celebrityList")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("style").equals(style)) {
                return c.getDouble("pitch");
            }
        }
        return null;
    }

    static JSONObject newJob(ApiServer server, ApiServer.User user, String text, String title) {
        int id = ids.incrementAndGet();
        JSONObject job = new JSONObject(true);
        job.put("id", id);
        job.put("userId", user.userId);
        job.put("title", title);
        job.put("soundContext", text);
        job.put("soundUrl", server.url("/soundmodel/audio/" + id + ".wav"));
        job.put("status", 2);
        job.put("createTime", System.currentTimeMillis());
        job.put("looks", 0);
        jobs.put(id, job);
        return job;
    }

    /** One 90 ms tone a character (its note from the character, around the voice's pitch), a pause a blank. */
    static byte[] speak(String text, double pitch) {
        int rate = 16000;
        int per = rate * 90 / 1000;
        short[] samples = new short[text.length() * per];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            double hz = pitch * Math.pow(2, (c * 7 % 12) / 12.0);
            for (int n = 0; n < per; n++) {
                double fade = Math.min(1, Math.min(n, per - n) / 60.0);
                samples[i * per + n] = (short) (9000 * fade * Math.sin(2 * Math.PI * hz * n / rate));
            }
        }
        return wav(samples, rate);
    }

    /** The recording re-pitched by the style's factor (resampled); null when it is no PCM WAV. */
    static byte[] repitch(byte[] file, double factor) {
        short[] in = pcm(file);
        if (in == null || in.length == 0) {
            return null;
        }
        short[] out = new short[(int) (in.length / factor)];
        for (int i = 0; i < out.length; i++) {
            out[i] = in[Math.min(in.length - 1, (int) (i * factor))];
        }
        return wav(out, rateOf(file));
    }

    /**
     * The voice's pitch: zero crossings of the sample's loud part (220 Hz when it has none), moved by
     * octaves into 60-1000 Hz, so each sample keeps a voice of its own.
     */
    static double pitchOf(byte[] file) {
        short[] s = pcm(file);
        if (s == null) {
            return 220;
        }
        int crossings = 0, loud = 0;
        for (int i = 1; i < s.length; i++) {
            if (Math.abs(s[i]) > 500) {
                loud++;
                if ((s[i] > 0) != (s[i - 1] > 0)) {
                    crossings++;
                }
            }
        }
        double hz = loud == 0 ? 0 : crossings * rateOf(file) / (2.0 * loud);
        if (hz == 0) {
            return 220;
        }
        while (hz > 1000) {
            hz /= 2;
        }
        while (hz < 60) {
            hz *= 2;
        }
        return hz;
    }

    static int rateOf(byte[] wav) {
        return ByteBuffer.wrap(wav, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /** The 16-bit samples (first channel) of a PCM WAV, or null. */
    static short[] pcm(byte[] wav) {
        if (wav.length < 44 || !new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int channels = b.getShort(22);
        int bits = b.getShort(34);
        int pos = 12;
        while (pos + 8 <= wav.length) {
            String id = new String(wav, pos, 4, StandardCharsets.US_ASCII);
            int len = b.getInt(pos + 4);
            if (id.equals("data") && bits == 16) {
                int frames = Math.min(len, wav.length - pos - 8) / (2 * channels);
                short[] s = new short[frames];
                for (int i = 0; i < frames; i++) {
                    s[i] = b.getShort(pos + 8 + i * 2 * channels);
                }
                return s;
            }
            pos += 8 + len + (len & 1);
        }
        return null;
    }

    static byte[] wav(short[] samples, int rate) {
        int dataLen = samples.length * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        for (short s : samples) {
            b.putShort(s);
        }
        return b.array();
    }
}
