package com.mivivel.voice.business.ringtone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import task.TaskExecutor;

/**
 * 把本地铃声文件注册到系统媒体库，拿到 content:// Uri。
 *
 * <p>同步方法内部会复制文件，应在工作线程调用；{@link #obtainMediaUri} 与
 * {@link #overwriteFixedSlotMediaUri} 在单线程池中执行，并在主线程回调。</p>
 *
 * <p>{@link #overwriteFixedSlotMediaUri}：已存在同名记录时复用该记录并覆盖文件内容，
 * 不插入新的记录。</p>
 */
public final class RingtoneMediaStoreUtil {

    /**
     * 媒体库 Uri 获取结果回调（主线程）。
     */
    public interface OnMediaUriListener {
        /** 拿到媒体库中的 content:// Uri。 */
        void onReady(Uri mediaUri);

        /** 注册或复制失败。 */
        void onFailed();
    }

    /**
     * Built on the main Looper when the class loads, so every Runnable posted here, including both
     * listener callbacks below, runs on the UI thread.
     */
    private static final android.os.Handler MAIN_HANDLER =
            new android.os.Handler(android.os.Looper.getMainLooper());

    private RingtoneMediaStoreUtil() {
    }

    /** 主线程 Handler。 */
    public static android.os.Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    /** 查询或插入媒体库记录并复制文件，返回 Uri；受检异常原样抛出。 */
    public static Uri insertOrLookupUnchecked(Context context, String src, String fileName, String subDir) {
        try {
            return insertOrLookup(context, src, fileName, subDir);
        } catch (Throwable t) {
            // rethrowUnchecked never returns normally, and the throw keyword only satisfies the
            // compiler. The original Throwable, checked or not, reaches the caller unwrapped.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * 按文件名覆盖媒体库中的同名铃声，不存在则插入。
     *
     * @param src      复制源路径
     * @param fileName DISPLAY_NAME
     * @param subDir   公共目录名，如 {@link android.os.Environment#DIRECTORY_RINGTONES}
     */
    public static Uri overwriteOrInsertUnchecked(Context context, String src, String fileName, String subDir) {
        try {
            return overwriteOrInsert(context, src, fileName, subDir);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * 异步将铃声文件注册到系统 MediaStore，拿到 Uri 后回调。
     *
     * @param fileName 文件名（建议带 {@code .mp3/.wav} 后缀）
     * @param subDir   公共目录名，如 {@link android.os.Environment#DIRECTORY_RINGTONES}
     */
    public static void obtainMediaUri(
            Context context,
            String src,
            String fileName,
            String subDir,
            OnMediaUriListener listener) {
        // Any Exception from the synchronous step leaves result null, which is reported as
        // onFailed. A non-null Uri is reported as onReady, and both are delivered on the main
        // thread rather than the worker.
        TaskExecutor.getSingleThread().execute(new Runnable() {
            @Override
            public void run() {
                Uri result = null;
                try {
                    result = insertOrLookupUnchecked(context, src, fileName, subDir);
                } catch (Exception ignored) {
                }
                // Copied into a final local so the posted Runnable can capture it.
                final Uri mediaUri = result;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaUri != null) {
                            listener.onReady(mediaUri);
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * 固定槽位写入系统：文件名相同则覆盖文件内容并复用已有 Uri。
     */
    public static void overwriteFixedSlotMediaUri(
            Context context,
            String src,
            String fileName,
            String subDir,
            OnMediaUriListener listener) {
        // Same worker-then-main-thread shape as obtainMediaUri. Only the synchronous step differs:
        // it overwrites the content of an existing row instead of only looking it up.
        TaskExecutor.getSingleThread().execute(new Runnable() {
            @Override
            public void run() {
                Uri result = null;
                try {
                    result = overwriteOrInsertUnchecked(context, src, fileName, subDir);
                } catch (Exception ignored) {
                }
                final Uri mediaUri = result;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaUri != null) {
                            listener.onReady(mediaUri);
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        });
    }

    private static Uri overwriteOrInsert(
            Context context,
            String src,
            String fileName,
            String subDir) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // From Q on, the code addresses rows by RELATIVE_PATH and writes through the resolver.
        // Older versions use a real file path in the public directory and the DATA column.
        boolean useMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        // The query compares RELATIVE_PATH by exact equality, so the trailing slash must match the
        // stored form. For example, "Ringtones" becomes "Ringtones/".
        String relPath = subDir + "/";
        Uri existing = queryBySlotKey(resolver, fileName, relPath, subDir, useMediaStore);

        if (useMediaStore) {
            Uri target = existing;
            if (target == null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.Media.RELATIVE_PATH, relPath);
                // insert may return null, and the check below turns that into a null result, which
                // the async caller reports as onFailed.
                target = resolver.insert(collection, values);
            }
            if (target == null) {
                return null;
            }
            // Mode "wt" opens the row for writing with truncation, so a shorter new file fully
            // replaces a longer old one instead of leaving the old tail bytes.
            try (java.io.OutputStream os = resolver.openOutputStream(target, "wt")) {
                java.nio.file.Files.copy(new java.io.File(src).toPath(), os);
            }
            return target;
        }

        // Pre-Q target: for example, subDir "Ringtones" and fileName "a.mp3" give the public
        // Ringtones directory plus "a.mp3".
        java.io.File destFile = new java.io.File(Environment.getExternalStoragePublicDirectory(subDir), fileName);
        java.io.File parent = destFile.getParentFile();
        // Returns null only when the directory is missing and mkdirs fails. An existing parent is
        // used as is.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        // REPLACE_EXISTING lets a repeat call overwrite the previous bytes instead of throwing
        // FileAlreadyExistsException.
        java.nio.file.Files.copy(
                new java.io.File(src).toPath(),
                destFile.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // A row whose DATA already equals this path is reused, and only a missing row is inserted,
        // so repeat calls for the same slot keep a single row.
        if (existing == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.DATA, destFile.getAbsolutePath());
            return resolver.insert(collection, values);
        }
        return existing;
    }

    /**
     * Follows the same two branches as overwriteOrInsert, but runs its lookup inline rather than
     * through queryBySlotKey.
     */
    private static Uri insertOrLookup(Context context, String src, String fileName, String subDir) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        boolean useMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        // 先查询是否已存在同名文件，避免重复插入导致多条记录
        Uri existing = null;
        String relPath = subDir + "/";
        java.io.File destFileCompat = new java.io.File(
                android.os.Environment.getExternalStoragePublicDirectory(subDir), fileName);

        // The selection depends on API level: name and relative path on Q and later, the absolute
        // destination path before that. Only the first matching _ID is used.
        Cursor c = resolver.query(collection, new String[]{MediaStore.Audio.Media._ID},
                useMediaStore
                        ? MediaStore.Audio.Media.DISPLAY_NAME + "=? AND " + MediaStore.Audio.Media.RELATIVE_PATH + "=?"
                        : MediaStore.Audio.Media.DATA + "=?",
                useMediaStore
                        ? new String[]{fileName, relPath}
                        : new String[]{destFileCompat.getAbsolutePath()},
                null);
        // query may return null. The finally block closes the cursor even if reading the id
        // throws.
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    existing = ContentUris.withAppendedId(collection, c.getLong(0));
                }
            } finally {
                c.close();
            }
        }

        if (useMediaStore) {
            Uri target = existing;
            if (target == null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.Media.RELATIVE_PATH, relPath);
                target = resolver.insert(collection, values);
                if (target == null) {
                    return null;
                }
            }
            // Streams the bytes of src into the row's content. An I/O failure propagates to the
            // caller, and the row inserted just above stays in place.
            try (java.io.OutputStream os = resolver.openOutputStream(target)) {
                java.nio.file.Files.copy(new java.io.File(src).toPath(), os);
            }
            return target;
        } else {
            // Pre-Q branch: copies onto the public path, then reuses or inserts the row keyed by
            // that path.
            java.io.File destFile = destFileCompat;
            java.io.File parent = destFile.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return null;
            }
            java.nio.file.Files.copy(
                    new java.io.File(src).toPath(), destFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            if (existing == null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.Media.DATA, destFile.getAbsolutePath());
                return resolver.insert(collection, values);
            }
            return existing;
        }
    }

    /**
     * Returns the Uri of the first audio row that matches the slot key, or null when nothing
     * matches or the cursor is null. The key is display name plus relative path on Q and later,
     * and the absolute DATA path before that. destFile is built on every version, but only the
     * pre-Q selection reads it.
     */
    private static Uri queryBySlotKey(
            ContentResolver resolver,
            String fileName,
            String relPath,
            String subDir,
            boolean useMediaStore) {
        java.io.File destFile = new java.io.File(
                android.os.Environment.getExternalStoragePublicDirectory(subDir), fileName);
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor c = resolver.query(collection, new String[]{MediaStore.Audio.Media._ID},
                useMediaStore
                        ? MediaStore.Audio.Media.DISPLAY_NAME + "=? AND " + MediaStore.Audio.Media.RELATIVE_PATH + "=?"
                        : MediaStore.Audio.Media.DATA + "=?",
                useMediaStore
                        ? new String[]{fileName, relPath}
                        : new String[]{destFile.getAbsolutePath()},
                null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return ContentUris.withAppendedId(collection, c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        return null;
    }

    /**
     * Generic rethrow: at the call site T is inferred as an unchecked type and the cast is erased,
     * so any Throwable escapes without a throws clause. The RuntimeException return type only lets
     * callers write throw rethrowUnchecked(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }
}
