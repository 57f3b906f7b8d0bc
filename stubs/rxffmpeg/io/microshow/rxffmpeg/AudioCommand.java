/*
 * Replaces a native ffmpeg run: the constructor only collects options, then run decodes the inputs
 * into Pcm, trims, filters and fits the sound, converts rate and channels, and writes one file, so
 * where an option stands on the line matters less than it does to ffmpeg.
 */
package io.microshow.rxffmpeg;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the RxFFmpeg stand-in: reads an ffmpeg argument list and carries out its audio work in
 * Java. Inputs are WAV files (any 8/16-bit PCM) or raw .pcm (16 kHz mono 16-bit); the output is
 * written as 16-bit PCM WAV, or raw PCM when it ends in .pcm. Video options (-vf, -c:v, -preset)
 * have no audio effect and are skipped. A video input's sound is its raw PCM audio track, read with
 * Android's MediaExtractor (no compressed audio is decoded). Mapping a video (-map 0:v) with a
 * second input's audio replaces the video's sound: with apad and -shortest that sound is padded or
 * cut to the video's length, and the output holds that sound track (no muxer carries the picture).
 */
class AudioCommand {

    /** Interleaved samples in -1..1 with their rate and channel count. */
    static final class Pcm {
        float[] data;
        int rate;
        int channels;

        Pcm(float[] data, int rate, int channels) {
            this.data = data;
            this.rate = rate;
            this.channels = channels;
        }

        int frames() {
            return data.length / channels;
        }
    }

    private final List<String> inputs = new ArrayList<>();
    private final List<String> filters = new ArrayList<>();
    private String format;
    private String output;
    private double start = -1;
    private double duration = -1;
    private int outRate = -1;
    private int outChannels = -1;
    private final List<String> maps = new ArrayList<>();
    private boolean shortest;

    AudioCommand(String[] command) {
        int i = 0;
        if (command.length > 0 && "ffmpeg".equals(command[0])) {
            i = 1;
        }
        for (; i < command.length; i++) {
            String a = command[i];
            String next = i + 1 < command.length ? command[i + 1] : null;
            switch (a) {
                case "-i": inputs.add(next); i++; break;
                case "-f": format = next; i++; break;
                // Bracketed pad labels are dropped, and the graph is read as one chain split at
                // commas and semicolons, so inputs are never routed by label as in an ffmpeg
                // filter graph.
                case "-af": case "-filter:a": case "-filter_complex":
                    for (String f : next.split("[,;]")) {
                        filters.add(f.replaceAll("\\[[^\\]]*\\]", "").trim());
                    }
                    i++;
                    break;
                // -ss and -t cut the mixed result wherever they stand, whereas ffmpeg seeks within
                // an input when -ss comes before its -i.
                case "-ss": start = parseTime(next); i++; break;
                case "-t": duration = parseTime(next); i++; break;
                case "-ar": outRate = Integer.parseInt(next); i++; break;
                case "-ac": outChannels = Integer.parseInt(next); i++; break;
                case "-map": maps.add(next); i++; break;
                case "-shortest": shortest = true; break;
                case "-y": case "-vn": case "-nostdin": case "-hide_banner": break;
                default:
                    // Any other dash option is taken to carry a value and is skipped with it,
                    // where ffmpeg rejects an option it does not know.
                    if (a.startsWith("-")) {
                        i++; // an option with a value this stand-in does not need
                    } else {
                        output = a;
                    }
            }
        }
    }

    void run() throws IOException {
        if (inputs.isEmpty() || output == null) {
            throw new IOException("no input or output in command");
        }
        Pcm pcm;
        if ("concat".equals(format)) {
            List<Pcm> parts = new ArrayList<>();
            for (String line : Files.readAllLines(new File(inputs.get(0)).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.startsWith("file ")) {
                    String path = line.substring(5).trim();
                    if (path.startsWith("'") && path.endsWith("'")) {
                        path = path.substring(1, path.length() - 1);
                    }
                    // Relative paths resolve against the working directory rather than the list
                    // file's folder as in ffmpeg's concat demuxer, and directives other than file,
                    // such as inpoint or duration, are ignored.
                    parts.add(read(path.replace("'\\''", "'")));
                }
            }
            pcm = concat(parts);
        } else if (maps.contains("0:v") && inputs.size() > 1) {
            pcm = read(inputs.get(1));
        } else {
            pcm = read(inputs.get(0));
            for (int k = 1; k < inputs.size(); k++) {
                // Every extra input is summed in here whether or not an amix filter is given, and
                // mix only clips the sum.
                pcm = mix(pcm, convert(read(inputs.get(k)), pcm.rate, pcm.channels));
            }
        }
        if (start >= 0 || duration >= 0) {
            int from = (int) Math.min(pcm.frames(), Math.max(0, start) * pcm.rate);
            int to = duration >= 0 ? (int) Math.min(pcm.frames(), from + duration * pcm.rate) : pcm.frames();
            float[] cut = new float[(to - from) * pcm.channels];
            System.arraycopy(pcm.data, from * pcm.channels, cut, 0, cut.length);
            pcm.data = cut;
        }
        for (String f : filters) {
            pcm = filter(pcm, f);
        }
        if (maps.contains("0:v") && shortest) {
            double video = videoSeconds(inputs.get(0));
            int frames = (int) (video * pcm.rate);
            if (frames < pcm.frames() || filters.contains("apad")) {
                float[] fit = new float[frames * pcm.channels];
                System.arraycopy(pcm.data, 0, fit, 0, Math.min(fit.length, pcm.data.length));
                pcm.data = fit;
            }
        }
        pcm = convert(pcm, outRate > 0 ? outRate : pcm.rate, outChannels > 0 ? outChannels : pcm.channels);
        write(pcm, output);
    }

    /**
     * Only [[hh:]mm:]ss with an optional fraction parses; ffmpeg's unit suffixes such as 500ms
     * throw NumberFormatException here.
     */
    private static double parseTime(String t) {
        double s = 0;
        for (String p : t.split(":")) {
            s = s * 60 + Double.parseDouble(p);
        }
        return s;
    }

    private static Pcm filter(Pcm p, String f) throws IOException {
        String name = f.contains("=") ? f.substring(0, f.indexOf('=')) : f;
        String[] args = f.contains("=") ? f.substring(f.indexOf('=') + 1).split(":") : new String[0];
        switch (name) {
            case "areverse": {
                float[] out = new float[p.data.length];
                int n = p.frames();
                for (int i = 0; i < n; i++) {
                    System.arraycopy(p.data, (n - 1 - i) * p.channels, out, i * p.channels, p.channels);
                }
                return new Pcm(out, p.rate, p.channels);
            }
            case "aecho": {
                float inGain = Float.parseFloat(args[0]);
                float outGain = Float.parseFloat(args[1]);
                String[] delays = args[2].split("\\|");
                String[] decays = args[3].split("\\|");
                int maxDelay = 0;
                for (String d : delays) {
                    maxDelay = Math.max(maxDelay, (int) (Float.parseFloat(d) * p.rate / 1000f));
                }
                float[] out = new float[p.data.length + maxDelay * p.channels];
                for (int i = 0; i < out.length; i++) {
                    float dry = i < p.data.length ? p.data[i] : 0f;
                    float v = dry * inGain;
                    for (int k = 0; k < delays.length; k++) {
                        int j = i - (int) (Float.parseFloat(delays[k]) * p.rate / 1000f) * p.channels;
                        if (j >= 0 && j < p.data.length) {
                            v += p.data[j] * inGain * Float.parseFloat(decays[k]);
                        }
                    }
                    out[i] = v * outGain;
                }
                return new Pcm(out, p.rate, p.channels);
            }
            case "volume": {
                // Only a plain factor parses; ffmpeg forms such as 6dB throw NumberFormatException
                // here.
                float g = Float.parseFloat(args[0]);
                float[] out = new float[p.data.length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = p.data[i] * g;
                }
                return new Pcm(out, p.rate, p.channels);
            }
            case "asetrate": // plays the samples at another rate: pitch and speed change together
                // ffmpeg's asetrate only relabels the rate and leaves the output at the new rate;
                // here the samples are resampled back to the old rate.
                return convert(new Pcm(p.data, Integer.parseInt(args[0]), p.channels), p.rate, p.channels);
            case "atempo":
                return stretch(p, 1.0 / Double.parseDouble(args[0]));
            // These leave the audio unchanged, unlike ffmpeg's aresample and aformat; apad acts
            // only through the -shortest fit in run.
            case "amix": case "anull": case "aformat": case "aresample": case "apad":
                return p;
            default:
                throw new IOException("filter not supported: " + name);
        }
    }

    /** Changes the length by factor, keeping the pitch (overlap-add of Hann windows). */
    static Pcm stretch(Pcm p, double factor) {
        int win = Math.max(64, p.rate / 25);
        int hopOut = win / 2;
        double hopIn = hopOut / factor;
        int n = p.frames();
        int outFrames = (int) (n * factor);
        float[] out = new float[(outFrames + win) * p.channels];
        float[] norm = new float[outFrames + win];
        for (int k = 0; k * hopOut < outFrames; k++) {
            int src = (int) (k * hopIn);
            for (int j = 0; j < win && src + j < n; j++) {
                float w = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * j / win));
                for (int c = 0; c < p.channels; c++) {
                    out[(k * hopOut + j) * p.channels + c] += p.data[(src + j) * p.channels + c] * w;
                }
                norm[k * hopOut + j] += w;
            }
        }
        float[] res = new float[outFrames * p.channels];
        for (int i = 0; i < outFrames; i++) {
            for (int c = 0; c < p.channels; c++) {
                res[i * p.channels + c] = norm[i] > 1e-3f ? out[i * p.channels + c] / norm[i] : 0f;
            }
        }
        return new Pcm(res, p.rate, p.channels);
    }

    /** Linear resampling and channel up/down mixing. */
    static Pcm convert(Pcm p, int rate, int channels) {
        if (p.rate == rate && p.channels == channels) {
            return p;
        }
        int n = p.frames();
        int outFrames = (int) ((long) n * rate / p.rate);
        float[] out = new float[outFrames * channels];
        for (int i = 0; i < outFrames; i++) {
            double pos = (double) i * p.rate / rate;
            int i0 = Math.min((int) pos, n - 1);
            int i1 = Math.min(i0 + 1, n - 1);
            float t = (float) (pos - i0);
            for (int c = 0; c < channels; c++) {
                float v0 = 0, v1 = 0;
                if (channels < p.channels) { // down-mix
                    for (int s = 0; s < p.channels; s++) {
                        v0 += p.data[i0 * p.channels + s] / p.channels;
                        v1 += p.data[i1 * p.channels + s] / p.channels;
                    }
                } else {
                    int s = Math.min(c, p.channels - 1);
                    v0 = p.data[i0 * p.channels + s];
                    v1 = p.data[i1 * p.channels + s];
                }
                out[i * channels + c] = v0 + (v1 - v0) * t;
            }
        }
        return new Pcm(out, rate, channels);
    }

    private static Pcm concat(List<Pcm> parts) throws IOException {
        if (parts.isEmpty()) {
            throw new IOException("empty concat list");
        }
        Pcm first = parts.get(0);
        int total = 0;
        List<Pcm> same = new ArrayList<>();
        for (Pcm p : parts) {
            Pcm c = convert(p, first.rate, first.channels);
            same.add(c);
            total += c.data.length;
        }
        float[] out = new float[total];
        int off = 0;
        for (Pcm p : same) {
            System.arraycopy(p.data, 0, out, off, p.data.length);
            off += p.data.length;
        }
        return new Pcm(out, first.rate, first.channels);
    }

    /** Sums two tracks; the result is as long as the longer one. */
    private static Pcm mix(Pcm a, Pcm b) {
        float[] out = new float[Math.max(a.data.length, b.data.length)];
        for (int i = 0; i < out.length; i++) {
            float v = (i < a.data.length ? a.data[i] : 0f) + (i < b.data.length ? b.data[i] : 0f);
            out[i] = Math.max(-1f, Math.min(1f, v));
        }
        return new Pcm(out, a.rate, a.channels);
    }

    static Pcm read(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new IOException(path + ": No such file or directory");
        }
        byte[] b;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int r;
            while ((r = in.read(buf)) > 0) {
                bo.write(buf, 0, r);
            }
            b = bo.toByteArray();
        }
        if (path.endsWith(".pcm")) {
            return decode(b, 0, b.length, 16000, 1, 16);
        }
        if (b.length < 12 || b[0] != 'R' || b[1] != 'I' || b[2] != 'F' || b[3] != 'F') {
            return readTrack(path);
        }
        int pos = 12, rate = 16000, channels = 1, bits = 16;
        while (pos + 8 <= b.length) {
            String id = new String(b, pos, 4, StandardCharsets.US_ASCII);
            int size = le32(b, pos + 4);
            if (id.equals("fmt ")) {
                channels = le16(b, pos + 10);
                rate = le32(b, pos + 12);
                bits = le16(b, pos + 22);
            } else if (id.equals("data")) {
                return decode(b, pos + 8, Math.min(size, b.length - pos - 8), rate, channels, bits);
            }
            pos += 8 + size + (size & 1);
        }
        throw new IOException(path + ": no audio data");
    }

    /** The raw PCM audio track of a media file, through MediaExtractor. */
    private static Pcm readTrack(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int t = 0; t < extractor.getTrackCount(); t++) {
                MediaFormat format = extractor.getTrackFormat(t);
                if (!"audio/raw".equals(format.getString(MediaFormat.KEY_MIME))) {
                    continue;
                }
                extractor.selectTrack(t);
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                ByteBuffer buf = ByteBuffer.allocate(64 * 1024);
                int n;
                while ((n = extractor.readSampleData(buf, 0)) >= 0) {
                    bo.write(buf.array(), 0, n);
                    buf.clear();
                    extractor.advance();
                }
                byte[] b = bo.toByteArray();
                return decode(b, 0, b.length, format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                        format.getInteger(MediaFormat.KEY_CHANNEL_COUNT), 16);
            }
        } catch (IOException | RuntimeException e) {
            throw new IOException(path + ": Invalid data found when processing input", e);
        } finally {
            extractor.release();
        }
        throw new IOException(path + ": Invalid data found when processing input");
    }

    /** The longest track of a media file in seconds (its sound's length when it is audio only). */
    private static double videoSeconds(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        long us = 0;
        try {
            extractor.setDataSource(path);
            for (int t = 0; t < extractor.getTrackCount(); t++) {
                MediaFormat format = extractor.getTrackFormat(t);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    us = Math.max(us, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
        } catch (IOException | RuntimeException e) {
            us = 0;
        } finally {
            extractor.release();
        }
        if (us > 0) {
            return us / 1e6;
        }
        Pcm p = read(path);
        return (double) p.frames() / p.rate;
    }

    private static Pcm decode(byte[] b, int off, int len, int rate, int channels, int bits) {
        int bytes = bits / 8;
        float[] data = new float[len / bytes / channels * channels];
        for (int i = 0; i < data.length; i++) {
            int p = off + i * bytes;
            data[i] = bytes == 1 ? ((b[p] & 0xff) - 128) / 128f : (short) le16(b, p) / 32768f;
        }
        return new Pcm(data, rate, channels);
    }

    static void write(Pcm p, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        byte[] pcm = new byte[p.data.length * 2];
        for (int i = 0; i < p.data.length; i++) {
            int v = Math.round(Math.max(-1f, Math.min(1f, p.data[i])) * 32767f);
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!path.endsWith(".pcm")) {
                byte[] h = new byte[44];
                put(h, 0, "RIFF");
                put32(h, 4, 36 + pcm.length);
                put(h, 8, "WAVEfmt ");
                put32(h, 16, 16);
                h[20] = 1;
                h[22] = (byte) p.channels;
                put32(h, 24, p.rate);
                put32(h, 28, p.rate * p.channels * 2);
                h[32] = (byte) (p.channels * 2);
                h[34] = 16;
                put(h, 36, "data");
                put32(h, 40, pcm.length);
                out.write(h);
            }
            out.write(pcm);
        }
    }

    private static int le16(byte[] b, int p) {
        return (b[p] & 0xff) | (b[p + 1] << 8);
    }

    private static int le32(byte[] b, int p) {
        return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8 | (b[p + 2] & 0xff) << 16 | (b[p + 3] & 0xff) << 24;
    }

    private static void put(byte[] h, int p, String s) {
        System.arraycopy(s.getBytes(StandardCharsets.US_ASCII), 0, h, p, s.length());
    }

    private static void put32(byte[] h, int p, int v) {
        for (int i = 0; i < 4; i++) {
            h[p + i] = (byte) (v >> (8 * i));
        }
    }
}
