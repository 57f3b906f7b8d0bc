/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache), which the
 * registry does not serve; kept under the name the app calls. getProxyUrl answers the local copy
 * of a media URL once it is cached, and otherwise answers the URL itself while a background
 * download fills the cache (up to maxCacheSize bytes, oldest files dropped first).
 */
package cache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheProxy {

    private final File cacheDir;
    private final long maxCacheSize;
    private final ExecutorService downloads = Executors.newSingleThreadExecutor();

    public CacheProxy(Context context) {
        this(new File(context.getCacheDir(), "video-cache"), 512L * 1024 * 1024);
    }

    private CacheProxy(File cacheDir, long maxCacheSize) {
        this.cacheDir = cacheDir;
        this.maxCacheSize = maxCacheSize;
        cacheDir.mkdirs();
    }

    public String getProxyUrl(String url) {
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        File cached = new File(cacheDir, name(url));
        // A hit leaves the file's modification time alone, so trim drops files in download order;
        // AndroidVideoCache touches cached files on use and so evicts the least recently used.
        if (cached.isFile()) {
            return Uri.fromFile(cached).toString();
        }
        downloads.execute(() -> download(url, cached));
        // The library would answer a local proxy URL that plays and caches in one stream; here
        // playback fetches the URL separately from this download.
        return url;
    }

    public void shutdown() {
        downloads.shutdownNow();
    }

    private void download(String url, File target) {
        File part = new File(target.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            if (part.renameTo(target)) {
                trim();
            }
        } catch (Exception e) {
            part.delete();
        }
    }

    private void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (int i = 0; i < files.length && total > maxCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String name(String url) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            String path = Uri.parse(url).getLastPathSegment();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            return hex + (dot < 0 ? "" : path.substring(dot));
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }

    public static class CacheProxyBuilder {
        private final Context context;
        private File cacheDir;
        private long maxCacheSize = 512L * 1024 * 1024;

        public CacheProxyBuilder(Context context) {
            this.context = context;
        }

        public CacheProxyBuilder cacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public CacheProxyBuilder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public CacheProxy build() {
            return new CacheProxy(cacheDir != null ? cacheDir : new File(context.getCacheDir(), "video-cache"), maxCacheSize);
        }
    }
}
