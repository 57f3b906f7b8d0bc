/*
 * Copies, locates, reads and deletes files: between paths, from assets or picked media into the
 * cache directory, and from content URIs back to file-system paths. getRealPathFromUri picks a
 * query by the URI's provider authority and scheme and hands it to queryFilePath, which reads the
 * first row's data column. Most helpers report failure by logging and returning null or nothing
 * instead of throwing.
 */
package com.mivivel.voice.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.mivivel.voice.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class FileUtils {
    /**
     * 复制文件
     *
     * @param fromFile 源文件
     * @param toFile   复制到文件路径
     */
    public static void copyFile(String fromFile, String toFile) {
        FileChannel sourceChannel = null;
        FileChannel destinationChannel = null;
        //分别定义输入和输出的流通道
        try {
            // FileOutputStream creates or truncates toFile; its parent directory must already
            // exist, or the copy fails and is only logged.
            sourceChannel = new FileInputStream(new File(fromFile)).getChannel();
            destinationChannel = new FileOutputStream(new File(toFile)).getChannel();
            //连接两个通道，并且从in通道读取，然后写入out通道
            destinationChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        } catch (Exception e) {
            // Failures are not rethrown, so callers cannot tell a failed copy from a successful
            // one.
            Log.w("FileUtilscopy", "error occur while copy", e);
        } finally {
            try {
                if (sourceChannel != null) {
                    sourceChannel.close();
                }
                if (destinationChannel != null) {
                    destinationChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制文件
     *
     * @param src       源文件
     * @param targetDir 复制到目录
     * @return 复制后的文件路径
     */
    public static String copyFileTo(File src, String targetDir) {
        // The target keeps the source's name under targetDir, e.g. "/data/a/song.wav" into "/tmp"
        // gives "/tmp/song.wav"; the path is returned even if copyFile failed.
        String targetPath = targetDir + "/" + src.getName();
        copyFile(src.getAbsolutePath(), targetPath);
        return targetPath;
    }

    /**
     * 拷贝资源文件到系统缓存目录
     * @param context context
     * @param filePath 文件路径
     * @return 缓存目录下的对应文件
     */
    public static File copyAssetToCache(Context context,String filePath) {
        // filePath serves both as the asset name and as the path relative to the cache directory,
        // so "sub/x.mp4" lands in cache/sub/x.mp4.
        File dest = new File(context.getCacheDir(),filePath);
        // An existing cache file is returned without copying again, so a changed asset is not
        // picked up until that file is removed.
        if (!dest.exists()) {
            dest.getParentFile().mkdirs();
            try (InputStream in = context.getResources().getAssets().open(filePath);
                 FileOutputStream out = new FileOutputStream(dest)) {

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }

            } catch (IOException e) {
                // SUPPRESS CHECKSTYLE
                e.printStackTrace();
                // The partial copy is removed, yet dest is still returned, so callers may get a
                // File that does not exist.
                dest.delete();
            }

        }
        return dest;
    }

    /**
     * 把相册选取的媒体拷贝到应用缓存目录
     * @param uri 选取的媒体
     * @param extension 缓存文件的扩展名
     * @return 缓存文件，拷贝失败时为 null
     */
    public static File copyPickedMediaToLocal(Uri uri, String extension) {
        Context context = MainApplication.getContext();
        // Each call writes a new cache file named from the current time in milliseconds, e.g.
        // picked_<millis>.jpg for extension "jpg".
        File dest = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + "." + extension);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return dest;
        } catch (Exception e) {
            e.printStackTrace();
            dest.delete();
            return null;
        }
    }

    public static String queryFilePath(Context context,Uri uri,String selection,String[] selectionArg) {
        String path = null;
        String[] columns = new String[]{MediaStore.Images.Media.DATA};
        // Only the DATA column is requested; a null cursor leaves path null.
        Cursor cursor = context.getContentResolver().query(uri,columns,selection,selectionArg,null);
        try {
            // Only the first matching row is read and no rows gives null; getColumnIndexOrThrow
            // throws if the result lacks the column.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(columns[0]);
                path = cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }


    /**
     * 获取文件拓展名
     *
     * @param filePath 文件路径
     * @return 拓展名
     */
    public static String getFileExtension(String filePath) {
        String extension = filePath;

        if (extension != null && extension.length() > 0) {
            // Example: "dir/song.mp3" gives "mp3"; a name ending in '.' or with no '.' gives null,
            // as do null and "".
            int extIndex = extension.lastIndexOf('.');
            if (extIndex > -1 && extIndex < extension.length() - 1) {
                extension = extension.substring(extIndex + 1);
            } else {
                extension = null;
            }
        } else {
            extension = null;
        }

        return extension;
    }

    /**
     * 获取文件名（不含拓展名）
     *
     * @param filePath 文件路径
     * @return 文件名（不含拓展名）
     */
    public static String getFileNameWithoutExtension(String filePath) {
        String extension = filePath;

        if (extension != null && extension.length() > 0) {
            // Example: "/music/song.mp3" has its last '/' at 6 and '.' at 11, giving "song". When
            // no '.' follows the last '/', the input is returned unchanged, directories included.
            int separatorIndex = extension.lastIndexOf('/');
            int extIndex = extension.lastIndexOf('.');
            if (extIndex > separatorIndex && extIndex < extension.length()) {
                extension = extension.substring(separatorIndex + 1, extIndex);
            }
        }

        return extension;
    }

    @SuppressLint("NewApi")
    public static String getRealPathFromUri(final Context context, final Uri uri) {
        // Only document URIs from the three system providers below are resolved; any other
        // document authority, or a non-primary storage volume, ends at the final return null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            //如果是documentUri的话，就获取documentId 再根据Uri的类型进行相应的处理
            //ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                // The document id has the form "volume:relative/path", so "primary:Music/a.mp3"
                // yields the external storage directory plus "/Music/a.mp3".
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                // This is for checking Main Memory
                if ("primary".equalsIgnoreCase(type)) {
                    //如果是内部存储的Uri的话，直接返回外部存储目录加上documentId中的路径
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            // DownloadsProvider（下载地址目录）
            else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // The document id is parsed as a numeric row id. A non-numeric id gives null.
                try {
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    return queryFilePath(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            // MediaProvider（图片、视频以及音频）
            else if (isMediaDocument(uri)) {
                //documentId中 split[0] 是类型字符串 split[1] 是一个数字
                final String docId = DocumentsContract.getDocumentId(uri);
                // Example: "image:42" gives type "image" and selects the row with _id 42 from the
                // external images table.
                final String[] split = docId.split(":");
                final String type = split[0];
                //通过type得到不同的Uri类型
                Uri contentUri = null;
                // For any other type contentUri stays null and null is returned.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null) {
                    return null;
                }
                //select 语句
                final String selection = "_id=?";
                //对应selection得到是数字
                final String[] selectionArgs = new String[]{split[1]};
                return queryFilePath(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 普通的情况处理
            return queryFilePath(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // File
            return uri.getPath();
        }
        return null;
    }

    /**
     * Providers are told apart only by the URI authority string.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }


    public static boolean fileExists(String musicPath) {
        // A null path counts as missing instead of throwing.
        if (null == musicPath) {
            return false;
        }
        File file = new File(musicPath);
        return file.exists();
    }

    public static byte[] readFileBytes(File file) {
        // Returns null for a missing path, a directory or a read error; otherwise the whole file
        // is held in memory.
        if (!file.isFile()) {
            System.out.println("文件不存在！");
            return null;
        }
        try (FileInputStream is = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            int hasRead = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((hasRead = is.read(buffer)) != -1) {
                baos.write(buffer, 0, hasRead);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes depth-first, children before their directory, since File.delete only removes empty
     * directories; failed deletes are ignored.
     */
    public static void deleteRecursively(File f) {
        if (!f.exists()) {
            return;
        }
        if (f.isFile()) {
            f.delete();
            return;
        }
        if (f.isDirectory()) {
            File[] childFile = f.listFiles();
            // listFiles gives null on an I/O error and an empty array for an empty directory; both
            // delete the directory directly.
            if (childFile == null || childFile.length == 0) {
                f.delete();
                return;
            }
            for (File file2 : childFile) {
                deleteRecursively(file2);
            }
            f.delete();
        }
    }
}
