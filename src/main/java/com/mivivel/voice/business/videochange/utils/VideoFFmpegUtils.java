/*
 * Probes local media files with Android's MediaMetadataRetriever and MediaExtractor, and runs
 * RxFFmpeg commands that either put a new audio track on a video or extract a 16 kHz mono WAV. The
 * probe methods are synchronous and return a fallback value when probing fails. The two FFmpeg
 * methods validate their inputs, prepare the output path, then pass a command to executeFFmpeg.
 * Every FFmpeg outcome, including validation failures, reaches FFmpegCallback through the shared
 * main-thread Handler, so callbacks run on the UI thread after the calling method has returned.
 */
package com.mivivel.voice.business.videochange.utils;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.util.HashMap;

/** 视频 FFmpeg 工具类：输入校验、目录创建、统一参数、回调在主线程执行。 */
public class VideoFFmpegUtils {
  private static final String TAG = "VideoFFmpegUtils";
  private static final int MILLIS_PER_SECOND = 1000;

  // 主线程 Handler，用于安全回调到 UI
  private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

  private VideoFFmpegUtils() {}

  /** 通用 FFmpeg 回调 */
  public interface FFmpegCallback {
    void onSuccess(String outputPath);

    void onFail(String error);
  }

  /**
   * Exposes the same main-looper Handler used for the callbacks, so other code can post onto the
   * UI thread.
   */
  public static Handler getMainHandler() {
    return MAIN_HANDLER;
  }

  /** 获取视频/音频时长（单位：秒） */
  public static int getDuration(String filePath) {
    // An empty path, a missing file, a directory, missing metadata or any parse failure all give
    // 0, so 0 cannot be told apart from a 400 ms clip, which also rounds to 0.
    if (TextUtils.isEmpty(filePath)) {
      return 0;
    }
    File file = new File(filePath);
    if (!file.exists() || !file.isFile()) {
      Log.w(TAG, "getDuration: 文件不存在 " + filePath);
      return 0;
    }

    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(filePath);
      // Duration metadata is in milliseconds and is rounded half up to seconds: "2499" gives 2 and
      // "2500" gives 3.
      String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      if (TextUtils.isEmpty(durationStr)) {
        Log.w(TAG, "getDuration: 无法提取时长 " + filePath);
        return 0;
      }
      // 毫秒转秒并四舍五入
      return (int) Math.round(Long.parseLong(durationStr) / (double) MILLIS_PER_SECOND);
    } catch (IllegalArgumentException ie) {
      Log.e(TAG, "getDuration: 视频路径无效或格式不支持 " + filePath, ie);
    } catch (Exception e) {
      Log.e(TAG, "getDuration: 解析异常 " + filePath, e);
    } finally {
      releaseRetrieverQuietly(retriever);
    }
    return 0;
  }

  /** 获取视频首帧图片 */
  public static Bitmap getVideoFirstFrame(String url) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    // A null url throws inside this try and yields null, like any other failure. Urls starting
    // with "http" use the header-map overload with no headers. The frame taken is the sync frame
    // closest to 1,000,000 µs, which is 1 s.
    try {
      // 根据 URL 类型设置数据源
      if (url.startsWith("http")) {
        // 网络路径使用 headers 参数
        retriever.setDataSource(url, new HashMap<>());
      } else {
        // 本地路径直接使用
        retriever.setDataSource(url);
      }

      // 取 1 秒位置附近的关键帧（OPTION_CLOSEST_SYNC）
      // 注意：MediaMetadataRetriever.getFrameAtTime() 的第一个参数单位是微秒
      return retriever.getFrameAtTime(
          1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

    } catch (Exception e) {
      return null;
    } finally {
      // 确保资源一定被释放
      try {
        retriever.release();
      } catch (Exception ignored) {
      }
    }
  }

  /** 判断文件是否为视频格式（基于 MIME 和扩展名兜底） */
  public static boolean isVideoFormat(String filePath) {
    if (TextUtils.isEmpty(filePath)) {
      return false;
    }
    File file = new File(filePath);
    if (!file.exists() || !file.isFile()) {
      return false;
    }

    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(filePath);
      // A non-empty MIME type decides alone, so a file reporting "audio/mp4" returns false even
      // with an .mp4 name. Only an empty MIME type or a probe exception reaches the extension
      // check.
      String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
      if (!TextUtils.isEmpty(mimeType)) {
        return mimeType.startsWith("video/");
      }
    } catch (Exception e) {
      Log.w(TAG, "isVideoFormat: MIME 探测失败，回退扩展名判断 " + filePath, e);
    } finally {
      releaseRetrieverQuietly(retriever);
    }

    // MIME 为空时，依据扩展名兜底
    return isVideoExtension(filePath);
  }

  /** 视频 + 音频合并（若音频较短则延长以匹配视频；若音频较长则裁剪） */
  public static void mergeVideoAudio(
      String videoPath, String audioPath, String outputPath, FFmpegCallback callback) {
    if (callback == null) {
      Log.w(TAG, "mergeVideoAudio: callback 为空，直接返回");
      return;
    }
    // Checks run in order: video, then audio, then output. The first failure posts onFail and
    // stops, so at most one failure message is sent.
    if (!validateInputFile(videoPath, callback, "源视频")) return;
    if (!validateInputFile(audioPath, callback, "变声音频")) return;
    if (!prepareOutput(outputPath, callback)) return;

    // apad pads the second input's audio with endless silence, and -shortest stops at the video's
    // end. A 10 s video with 6 s of audio therefore gets 4 s of silence, and 12 s of audio is cut
    // to 10 s. The video stream is copied, the audio is encoded to AAC, and -y overwrites the
    // output.
    String[] cmd =
        new String[] {
          "-y",
          "-i",
          videoPath,
          "-i",
          audioPath,
          "-filter_complex",
          "[1:a]apad[aout]",
          "-map",
          "0:v",
          "-map",
          "[aout]",
          "-c:v",
          "copy",
          "-c:a",
          "aac",
          "-shortest",
          outputPath
        };

    executeFFmpeg(cmd, outputPath, callback);
  }

  /** 提取视频中的音频轨道为 WAV（16k / 单声道 / PCM） */
  public static void extractAudioTrack(
      String videoPath, String audioPath, FFmpegCallback callback) {
    if (callback == null) {
      Log.w(TAG, "extractAudioTrack: callback 为空，直接返回");
      return;
    }
    if (!validateInputFile(videoPath, callback, "源视频")) return;
    if (!prepareOutput(audioPath, callback)) return;

    // Drops the video (-vn) and writes 16-bit little-endian PCM at 16000 Hz in one channel, the
    // WAV form that VideoASRUtils reads through fromWavFileInput.
    String[] cmd =
        new RxFFmpegCommandList()
            .append("-i")
            .append(videoPath)
            .append("-vn")
            .append("-acodec")
            .append("pcm_s16le")
            .append("-ar")
            .append("16000")
            .append("-ac")
            .append("1")
            .append("-y")
            .append(audioPath)
            .build();

    executeFFmpeg(cmd, audioPath, callback);
  }

  /** 检测文件是否包含音频轨 */
  public static boolean hasAudioTrack(String filePath) {
    // Returns false only for an unusable file or when no track has an audio MIME type. A probe
    // exception returns true so that the later FFmpeg run decides.
    if (TextUtils.isEmpty(filePath)) return false;
    File file = new File(filePath);
    if (!file.exists() || !file.isFile()) return false;

    MediaExtractor extractor = new MediaExtractor();
    try {
      extractor.setDataSource(filePath);
      for (int i = 0; i < extractor.getTrackCount(); i++) {
        MediaFormat format = extractor.getTrackFormat(i);
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime != null && mime.startsWith("audio/")) {
          return true; // 找到音轨
        }
      }
    } catch (Exception e) {
      // 探测失败时放行，交由后续 FFmpeg 兜底
      Log.w(TAG, "hasAudioTrack: 音轨探测失败，放行交由 FFmpeg 兜底 " + filePath, e);
      return true;
    } finally {
      try {
        extractor.release();
      } catch (Exception ignored) {
      }
    }
    return false;
  }

  /** 执行 FFmpeg 异步命令并在主线程回调结果 */
  private static void executeFFmpeg(String[] cmd, final String outputPath, final FFmpegCallback callback) {
        // Callers must pass a non-null callback, because none of the listener methods checks it.
        RxFFmpegInvoke.getInstance()
                .runCommandAsync(
                        cmd,
                        new RxFFmpegInvoke.IFFmpegListener() {
                          @Override
                          public void onFinish() {
                            File outputFile = new File(outputPath);
                            // onFinish alone is not taken as success: the output must exist, be
                            // readable and be non-empty, or onFail is posted instead.
                            if (outputFile.exists() && outputFile.canRead() && outputFile.length() > 0) {
                              MAIN_HANDLER.post(() -> callback.onSuccess(outputPath));
                            } else {
                              String err = "FFmpeg 执行完成，但未生成有效输出文件：" + outputPath;
                              Log.e(TAG, err);
                              MAIN_HANDLER.post(() -> callback.onFail(err));
                            }
                          }

                          @Override
                          public void onProgress(int progress, long progressTime) {
                            // 进度不向上层回调
                          }

                          @Override
                          public void onCancel() {
                            Log.w(TAG, "FFmpeg 执行被取消");
                            MAIN_HANDLER.post(() -> callback.onFail("FFmpeg 执行被取消"));
                          }

                          @Override
                          public void onError(String message) {
                            String err = "FFmpeg 执行失败：" + message;
                            Log.e(TAG, err);
                            MAIN_HANDLER.post(() -> callback.onFail(err));
                          }
                        });
  }


  /** 判断扩展名后缀是否为常见视频格式 */
  private static boolean isVideoExtension(String path) {
    if (TextUtils.isEmpty(path)) return false;
    // Lower-casing lets "CLIP.MP4" match ".mp4". Only the end of the path is tested, so
    // "a.mp4.tmp" is rejected.
    String lower = path.toLowerCase();
    // 常见视频后缀
    String[] exts =
        new String[] {
          ".mp4", ".avi", ".mov", ".mkv", ".3gp", ".flv", ".wmv", ".mpeg", ".mpg", ".ts", ".webm"
        };
    for (String e : exts) {
      if (lower.endsWith(e)) return true;
    }
    return false;
  }

  /** 预处理输出文件：创建目录、删除已有同名文件 */
  private static boolean prepareOutput(String outputPath, FFmpegCallback callback) {
    if (TextUtils.isEmpty(outputPath)) {
      MAIN_HANDLER.post(() -> callback.onFail("输出路径为空"));
      return false;
    }
    File outFile = new File(outputPath);
    File parent = outFile.getParentFile();
    // Missing parent directories are created. A bare file name has no parent, so it skips this
    // step.
    if (parent != null && !parent.exists()) {
      boolean ok = parent.mkdirs();
      if (!ok) {
        String msg = "无法创建输出目录：" + parent.getAbsolutePath();
        Log.e(TAG, msg);
        MAIN_HANDLER.post(() -> callback.onFail(msg));
        return false;
      }
    }
    // Removing an existing file here means executeFFmpeg's existence and size check judges only
    // what this run writes.
    if (outFile.exists()) {
      //noinspection ResultOfMethodCallIgnored
      outFile.delete();
    }
    return true;
  }

  /** 释放 MediaMetadataRetriever 并忽略异常 */
  private static void releaseRetrieverQuietly(MediaMetadataRetriever retriever) {
    if (retriever == null) return;
    try {
      retriever.release();
    } catch (Exception e) {
      Log.w(TAG, "releaseRetrieverQuietly: release 异常", e);
    }
  }

  /** 校验输入文件可用性 */
  private static boolean validateInputFile(
      String path, FFmpegCallback callback, String tag) {
    // The tag names the input in each message. Checks stop at the first failure: an empty path,
    // then a missing or non-regular file, then an unreadable one.
    if (TextUtils.isEmpty(path)) {
      MAIN_HANDLER.post(() -> callback.onFail(tag + " 路径为空"));
      return false;
    }
    File f = new File(path);
    if (!f.exists() || !f.isFile()) {
      MAIN_HANDLER.post(() -> callback.onFail(tag + " 文件不存在：" + path));
      return false;
    }
    if (!f.canRead()) {
      MAIN_HANDLER.post(() -> callback.onFail(tag + " 文件不可读：" + path));
      return false;
    }
    return true;
  }
}
