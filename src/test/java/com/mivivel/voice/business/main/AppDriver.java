package com.mivivel.voice.business.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.data.items.ConfigItem;
import com.mivivel.voice.net.NetWork;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import account.AccountStore;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;
import server.ApiServer;

/**
 * Drives the app under Robolectric the way a user does: starts the manifest's launcher, follows
 * every activity the app starts, lets time and the server's answers run, and reads what a screen
 * shows.
 */
public class AppDriver {

    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The screen on top when each screen started. */
    private final Map<Activity, Activity> callers = new HashMap<>();
    /** Told of every screen the app shows, once it is set up. */
    public java.util.function.Consumer<Activity> onScreen = a -> { };

    public AppDriver() {
        // Frames wait for the looper's clock: the member page's endless auto-scroll would else run within one idle().
        // Paused frames go to the first Choreographer made: the main thread's, as on a device, not a player's.
        android.view.Choreographer.getInstance();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        device();
    }

    /**
     * What a device has for media, which Robolectric gives only when told, each answer read from
     * the file in question: a player learns a file's length, an extractor its audio track
     * ({@link DeviceExtractor}), codecs decode PCM and MP3 and encode AAC, a muxer writes what the
     * encoder gives, and the media store keeps rows and their files.
     */
    public static void device() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Media media = Media.of(read(ReflectionHelpers.getField(source, "dataSource")));
                return new ShadowMediaPlayer.MediaInfo((int) (media.micros / 1000), 0);
            } catch (IOException e) {
                throw AppDriver.<RuntimeException>sneaky(e);
            }
        });
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG, new ShadowMediaCodec.CodecConfig(4096, 262144, new Mp3Decoder()));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 32768, new AdtsEncoder()));
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The bytes of a media source: a path, a URL (fetched) or a content, file or resource URI. */
    static byte[] read(String source) throws IOException {
        try (InputStream in = source.startsWith("http") ? new URL(source).openStream()
                : source.startsWith("/") ? new FileInputStream(source)
                : app().getContentResolver().openInputStream(Uri.parse(source))) {
            return in.readAllBytes();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }

    /** A media file as a device's parsers read it, by its content: its length and its audio track. */
    static final class Media {
        private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        long micros;
        /** The audio track's format and samples, as an extractor gives them (none for a video). */
        MediaFormat track;
        byte[] data;

        static Media of(byte[] b) throws IOException {
            Media m = new Media();
            if (b.length > 12 && tag(b, 0, "RIFF") && tag(b, 8, "WAVE")) {
                int channels = 1, rate = 0, bits = 16;
                for (int p = 12, size; p + 8 <= b.length && m.data == null; p += 8 + size + (size & 1)) {
                    size = le(b, p + 4, 4);
                    if (tag(b, p, "fmt ")) {
                        channels = le(b, p + 10, 2);
                        rate = le(b, p + 12, 4);
                        bits = le(b, p + 22, 2);
                    } else if (tag(b, p, "data")) {
                        m.data = Arrays.copyOfRange(b, p + 8, Math.min(b.length, p + 8 + size));
                    }
                }
                if (m.data == null || rate <= 0) {
                    throw new IOException("WAV without fmt or data");
                }
                m.micros = m.data.length * 8000000L / ((long) rate * channels * bits);
                m.track = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, rate, channels);
            } else if (b.length > 8 && tag(b, 4, "ftyp")) {
                m.micros = mp4Micros(b, 0, b.length);
            } else if (b.length > 7 && (b[0] & 0xff) == 0xff && (b[1] & 0xf6) == 0xf0) {
                // ADTS AAC: 1024 samples a frame
                int rate = ADTS_RATES[(b[2] >> 2) & 15], frames = 0;
                for (int p = 0, length; p + 7 <= b.length && (b[p] & 0xff) == 0xff; p += length, frames++) {
                    length = ((b[p + 3] & 3) << 11) | ((b[p + 4] & 0xff) << 3) | ((b[p + 5] & 0xff) >> 5);
                    if (length < 7) {
                        break;
                    }
                }
                m.micros = frames * 1024000000L / rate;
                m.track = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, ((b[2] & 1) << 2) | ((b[3] & 0xff) >> 6));
                m.data = b;
            } else if (b.length > 4 && (tag(b, 0, "ID3") || (b[0] & 0xff) == 0xff && (b[1] & 0xe6) > 0xe0)) {
                // MPEG audio, after any ID3 tag
                try {
                    Bitstream in = new Bitstream(new ByteArrayInputStream(b));
                    int start = Math.max(0, in.header_pos());
                    long samples = 0;
                    for (Header h; (h = in.readFrame()) != null; in.closeFrame()) {
                        samples += h.layer() == 1 ? 384 : h.layer() == 2 || h.version() == Header.MPEG1 ? 1152 : 576;
                        if (m.track == null) {
                            m.track = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, h.frequency(),
                                    h.mode() == Header.SINGLE_CHANNEL ? 1 : 2);
                        }
                    }
                    if (m.track == null) {
                        throw new IOException("no MPEG audio frame");
                    }
                    m.micros = samples * 1000000L / m.track.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    m.data = Arrays.copyOfRange(b, start, b.length);
                } catch (BitstreamException e) {
                    throw new IOException(e);
                }
            } else {
                throw new IOException("not a media file this device reads");
            }
            if (m.track != null) {
                m.track.setLong(MediaFormat.KEY_DURATION, m.micros);
            }
            return m;
        }

        /** An MP4's length from its movie header (mvhd). */
        private static long mp4Micros(byte[] b, int from, int to) throws IOException {
            for (int p = from, size; p + 8 <= to; p += size) {
                size = be(b, p, 4);
                if (size < 8) {
                    break;
                } else if (tag(b, p + 4, "moov")) {
                    return mp4Micros(b, p + 8, Math.min(to, p + size));
                } else if (tag(b, p + 4, "mvhd")) {
                    boolean v1 = b[p + 8] == 1;
                    long scale = be(b, p + (v1 ? 28 : 20), 4) & 0xffffffffL;
                    long duration = v1 ? ((long) be(b, p + 32, 4) << 32) | (be(b, p + 36, 4) & 0xffffffffL) : be(b, p + 24, 4) & 0xffffffffL;
                    return duration * 1000000L / scale;
                }
            }
            throw new IOException("MP4 without a movie header");
        }

        private static boolean tag(byte[] b, int p, String tag) {
            return p + tag.length() <= b.length && new String(b, p, tag.length(), StandardCharsets.ISO_8859_1).equals(tag);
        }

        private static int le(byte[] b, int p, int n) {
            int v = 0;
            for (int i = n - 1; i >= 0; i--) {
                v = v << 8 | (b[p + i] & 0xff);
            }
            return v;
        }

        private static int be(byte[] b, int p, int n) {
            int v = 0;
            for (int i = 0; i < n; i++) {
                v = v << 8 | (b[p + i] & 0xff);
            }
            return v;
        }
    }

    /**
     * The device's extractor (robolectric.properties): a source no test gave tracks for has the
     * audio track its file holds, as {@link Media} reads it.
     */
    @Implements(MediaExtractor.class)
    public static class DeviceExtractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            super.setDataSource(path);
            if (getTrackCount() == 0) {
                try {
                    Media media = Media.of(read(path));
                    if (media.track != null) {
                        addTrack(DataSource.toDataSource(path), media.track, media.data);
                        super.setDataSource(path);
                    }
                } catch (IOException e) {
                    throw AppDriver.<RuntimeException>sneaky(e);
                }
            }
        }

        @Resetter
        public static void reset() {
            ShadowMediaExtractor.reset();
        }
    }

    /** The device's MP3 decoder: the stream's bytes in, 16-bit PCM out, a frame at a time. */
    static final class Mp3Decoder implements ShadowMediaCodec.CodecConfig.Codec {
        private static final int MAX_FRAME = 1441;
        private final ThreadLocal<Stream> stream = new ThreadLocal<>();

        /** The bytes queued for one configured decoder, read by jlayer's bitstream. */
        private static final class Stream extends InputStream {
            byte[] bytes = new byte[0];
            int pos;
            long fed, used;
            Bitstream bits;
            final javazoom.jl.decoder.Decoder decoder = new javazoom.jl.decoder.Decoder();

            @Override
            public int read() {
                return pos < bytes.length ? bytes[pos++] & 0xff : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                int n = Math.min(len, bytes.length - pos);
                if (n <= 0) {
                    return len == 0 ? 0 : -1;
                }
                System.arraycopy(bytes, pos, b, off, n);
                pos += n;
                return n;
            }
        }

        @Override
        public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
            stream.set(new Stream());
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            Stream s = stream.get();
            // the empty buffer is the end of the stream: what is left is decoded then
            boolean end = !in.hasRemaining();
            byte[] left = Arrays.copyOfRange(s.bytes, s.pos, s.bytes.length + in.remaining());
            s.fed += in.remaining();
            in.get(left, s.bytes.length - s.pos, in.remaining());
            s.bytes = left;
            s.pos = 0;
            try {
                if (s.bits == null) {
                    s.bits = new Bitstream(s);
                }
                Header h;
                while ((end || s.fed - s.used > 2 * MAX_FRAME + 4) && out.remaining() >= 4608
                        && (h = s.bits.readFrame()) != null) {
                    SampleBuffer pcm = (SampleBuffer) s.decoder.decodeFrame(h, s.bits);
                    s.used += h.framesize + 4;
                    s.bits.closeFrame();
                    for (int i = 0; i < pcm.getBufferLength(); i++) {
                        out.put((byte) pcm.getBuffer()[i]).put((byte) (pcm.getBuffer()[i] >> 8));
                    }
                }
            } catch (JavaLayerException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The device's AAC encoder: 1024 samples a channel in each ADTS frame, the frame's samples kept
     * as they came (no compression), so a player reads the length from the frame headers.
     */
    static final class AdtsEncoder implements ShadowMediaCodec.CodecConfig.Codec {
        private final ThreadLocal<int[]> format = new ThreadLocal<>();
        private final ThreadLocal<ByteArrayOutputStream> pending = new ThreadLocal<>();

        @Override
        public void onConfigured(MediaFormat f, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
            // the header names the rate by its index in the ADTS table
            int sfi = 0;
            while (Media.ADTS_RATES[sfi] != f.getInteger(MediaFormat.KEY_SAMPLE_RATE)) {
                sfi++;
            }
            format.set(new int[]{sfi, f.getInteger(MediaFormat.KEY_CHANNEL_COUNT)});
            pending.set(new ByteArrayOutputStream());
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            int sfi = format.get()[0], channels = format.get()[1], frame = 2048 * channels, length = 7 + frame;
            boolean end = !in.hasRemaining();
            byte[] more = new byte[in.remaining()];
            in.get(more);
            pending.get().write(more, 0, more.length);
            byte[] b = pending.get().toByteArray();
            int p = 0;
            for (; b.length - p >= frame || end && p < b.length; p += frame) {
                out.put(new byte[]{(byte) 0xff, (byte) 0xf1, (byte) (1 << 6 | sfi << 2 | channels >> 2),
                        (byte) ((channels & 3) << 6 | length >> 11), (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1f), (byte) 0xfc});
                out.put(Arrays.copyOfRange(b, p, p + frame));
            }
            pending.get().reset();
            if (p < b.length) {
                pending.get().write(b, p, b.length - p);
            }
        }
    }

    /**
     * The device's media store: rows in SQLite (a column is added when the app first names it),
     * each row's file under external storage at its RELATIVE_PATH and DISPLAY_NAME, or the file a
     * row names, read and written through the row's URI.
     */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;
        private final Set<String> known = new HashSet<>();

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, relative_path TEXT,"
                    + " mime_type TEXT, title TEXT, title_key TEXT, duration INTEGER, is_ringtone INTEGER, is_notification INTEGER,"
                    + " is_alarm INTEGER, is_music INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " media_type INTEGER, width INTEGER, height INTEGER)");
            try (Cursor c = db.query("files", null, null, null, null, null, null, "0")) {
                known.addAll(Arrays.asList(c.getColumnNames()));
            }
            return true;
        }

        /** An item URI's row id, or null for the collection. */
        private static String id(Uri uri) {
            String id = uri.getLastPathSegment();
            return id == null || !TextUtils.isDigitsOnly(id) ? null : id;
        }

        private static String where(Uri uri, String selection) {
            return id(uri) == null ? selection : "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
        }

        /** The selection's arguments, after the row id that {@link #where} asks for. */
        private static String[] args(Uri uri, String[] args) {
            if (id(uri) == null) {
                return args;
            }
            String[] all = new String[1 + (args == null ? 0 : args.length)];
            all[0] = id(uri);
            if (args != null) {
                System.arraycopy(args, 0, all, 1, args.length);
            }
            return all;
        }

        private synchronized void columns(Iterable<String> names) {
            for (String column : names) {
                if (known.add(column)) {
                    db.execSQL("ALTER TABLE files ADD COLUMN " + column);
                }
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return rows(uri, projection, selection, args, order, null);
        }

        /** A query's bundle may ask for one page, by its limit: "count offset start". */
        @Override
        public Cursor query(Uri uri, String[] projection, Bundle q, CancellationSignal signal) {
            String limit = q == null ? null : q.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
            return limit == null ? super.query(uri, projection, q, signal) : rows(uri, projection, q.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                    q.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), q.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER),
                    limit.replaceAll("(\\d+) offset (\\d+)", "$2,$1"));
        }

        private Cursor rows(Uri uri, String[] projection, String selection, String[] args, String order, String limit) {
            // a media column the store holds no value for answers null
            List<String> named = new ArrayList<>();
            for (String column : projection == null ? new String[0] : projection) {
                if (column.matches("\\w+")) {
                    named.add(column);
                }
            }
            columns(named);
            return db.query("files", projection, where(uri, selection), args(uri, args), null, null, order, limit);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
                String dir = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
                row.put(MediaStore.MediaColumns.DATA, new File(new File(Environment.getExternalStorageDirectory(),
                        dir == null ? "" : dir), row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
            }
            File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
            // a device's store names a row's folder by the hash of its lower-case path
            row.put(MediaStore.MediaColumns.BUCKET_ID, file.getParent().toLowerCase(java.util.Locale.ROOT).hashCode());
            if (file.isFile()) {
                scan(row, file);
            }
            columns(row.keySet());
            return ContentUris.withAppendedId(uri, db.insert("files", null, row));
        }

        /** What a device's media scanner reads from a file: its size, kind, time, an image's size, a clip's length. */
        private static void scan(ContentValues row, File file) {
            String mime = row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
            row.put(MediaStore.MediaColumns.SIZE, file.length());
            row.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    : mime.startsWith("audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            if (mime.startsWith("image/")) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), bounds);
                row.put(MediaStore.MediaColumns.WIDTH, bounds.outWidth);
                row.put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight);
            } else {
                try {
                    row.put(MediaStore.MediaColumns.DURATION, Media.of(Files.readAllBytes(file.toPath())).micros / 1000);
                } catch (IOException e) {
                    // not a clip this device reads: no length
                }
            }
        }

        /** A row's file, read or written as its mode says (a descriptor needs java.io opened to Robolectric). */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (!c.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                File file = new File(c.getString(0));
                file.getParentFile().mkdirs();
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            }
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            columns(values.keySet());
            return db.update("files", values, where(uri, selection), args(uri, args));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("files", where(uri, selection), args(uri, args));
        }

        @Override
        public String getType(Uri uri) {
            try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }
    }

    /** Puts a file on the device as its media scanner finds it: written to shared storage at the path, its row in the media store. */
    public static Uri put(String path, byte[] bytes, String mime) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        return app().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
    }

    /** Starts the server before anything reads ApiConfig (call it from @BeforeClass). */
    public static ApiServer server() {
        return ApiServer.start();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher activity, started as the home screen starts it. */
    public Activity launch() {
        // A device always holds the sticky battery broadcast that the analytics payload reads.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 0));
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts a screen from its manifest entry. */
    public Activity start(Class<? extends Activity> type) {
        return start(new Intent(app(), type));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            screens.add(controller);
            onScreen.accept(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for a while (clock moves on), starting any activity the app started. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds or the wall-clock timeout passes; tells whether it held. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Activity caller = top();
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            // Robolectric hands back the last started first: the screens start in the app's order
            started.add(0, next);
        }
        for (Intent next : started) {
            if (next.getComponent() != null) {
                callers.put(start(next), caller);
            }
        }
        finishDone();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void finishDone() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
                handBack(c.get());
            }
        }
    }

    /** A screen started for a result hands it to the screen that started it, as Android does. */
    private void handBack(Activity done) {
        Activity caller = callers.remove(done);
        Map<Intent.FilterComparison, ?> asked = ReflectionHelpers.getField(
                Shadow.extract(InstrumentationRegistry.getInstrumentation()), "intentRequestCodeMap");
        if (caller != null && !caller.isDestroyed() && asked.containsKey(new Intent.FilterComparison(done.getIntent()))) {
            shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
    }

    /** The screen on top: the last started activity that is not finishing. */
    public Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    public <T extends Activity> T find(Class<T> type) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).get();
            if (type.isInstance(a) && !a.isDestroyed()) {
                return type.cast(a);
            }
        }
        return null;
    }

    /** A new driver with the app started as a user starts it, logged in silently, up to its main screen (what opens over it stays). */
    public static AppDriver started() {
        AppDriver app = new AppDriver();
        app.launch();
        if (!app.runUntil(() -> app.find(MainActivity.class) != null, 30000)) {
            throw new AssertionError("the main screen never showed");
        }
        return app;
    }

    /** Starts the app and runs until the main screen shows, closing what opens over it. */
    public MainActivity toMain() {
        launch();
        runUntil(() -> find(MainActivity.class) != null, 20000);
        run(500);
        MainActivity main = find(MainActivity.class);
        for (int i = 0; i < 5 && main != null && top() != main && top() != null; i++) {
            back();
        }
        return main;
    }

    /** Signs in on the server reset to its data, the way the splash screen does (the program's own NetWork calls). */
    public void signIn() {
        server().reset();
        NetWork.requestUserInfo(() -> NetWork.getConfig(new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                ConfigInfo.getInstance().setConfigItem(JSON.parseObject(item.getData(), ConfigItem.class));
            }

            @Override
            public void onFailed(Exception e) {
            }
        }));
        if (!runUntil(() -> AccountStore.getUserBean() != null, 15000)) {
            throw new AssertionError("server calls: " + server().calls);
        }
        run(500);
    }

    /** Shows the fragment in a plain host screen, as any host would. */
    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** Makes the next user who logs in a paying one: a paid order, made by the test alone. */
    public static void nextUserPays(ApiServer server) {
        ApiServer.Handler login = server.handler("/User/login");
        server.handle("/User/login", r -> {
            com.alibaba.fastjson.JSONObject token = (com.alibaba.fastjson.JSONObject) login.handle(r);
            server.userById(token.getString("id")).vipExpireTime = System.currentTimeMillis() + 86400000L;
            return token;
        });
    }

    /** The fragment shown on a page of the main screen, after tapping its tab. */
    public androidx.fragment.app.Fragment tab(MainActivity screen, int tabId, int page) {
        click(screen.findViewById(tabId));
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(com.mivivel.voice.R.id.vp_main);
        return ((main.pager.MainPagerAdapter) pager.getAdapter()).getItem(page);
    }

    /** Opens the my-voice hub from the tools tab, as a user does, and gives its page. */
    public com.mivivel.voice.business.mine.MineFragment mine() {
        MainActivity main = toMain();
        androidx.fragment.app.Fragment tools = tab(main, com.mivivel.voice.R.id.rb_meditation_music, 2);
        click(tools.getView().findViewById(com.mivivel.voice.R.id.my_voice));
        run(500);
        return (com.mivivel.voice.business.mine.MineFragment) find(com.mivivel.voice.business.mine.HomeMineActivity.class)
                .getSupportFragmentManager().findFragmentById(com.mivivel.voice.R.id.content);
    }

    /** In the media picker on top (PictureSelector's), once it lists all the media asked for, ticks each and is done. */
    public void pickAll(int count) {
        Activity picker = top();
        androidx.recyclerview.widget.RecyclerView media = picker.findViewById(com.luck.picture.lib.R.id.recycler);
        if (!runUntil(() -> media.getAdapter().getItemCount() == count, 10000)) {
            throw new AssertionError("the picker lists " + media.getAdapter().getItemCount());
        }
        media.measure(0, 0);
        media.layout(0, 0, 1080, 4000);
        for (int i = 0; i < count; i++) {
            click(media.findViewHolderForAdapterPosition(i).itemView.findViewById(com.luck.picture.lib.R.id.btnCheck));
        }
        click(picker.findViewById(com.luck.picture.lib.R.id.ps_complete_select));
    }

    /** Taps a view the way a finger does. */
    public void click(View view) {
        view.performClick();
        run(300);
    }

    /** Presses back on the top screen. */
    public void back() {
        Activity top = top();
        if (top != null) {
            top.onBackPressed();
        }
        run(300);
    }

    /** The text of every shown TextView (and button) of the screen, in layout order. */
    public static List<String> visibleText(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    public static List<String> visibleText(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
