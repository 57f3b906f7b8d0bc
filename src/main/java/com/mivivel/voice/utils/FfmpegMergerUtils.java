/*
 * Concatenates several audio files into one with FFmpeg's concat demuxer and reports the outcome
 * through a MergeCallback. mergeAudio first runs parameter checks, per-file checks and output
 * preparation in sequence on the caller's thread. Then writeConcatList writes a list file next to
 * the output, and runFfmpeg starts the command with a listener. Every result, progress value and
 * error is delivered by posting to one shared main-looper handler. Each terminal listener callback
 * deletes the list file.
 */
package com.mivivel.voice.utils;

import android.util.Log;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class FfmpegMergerUtils {

    /**
     * Bound to the main looper, so anything posted here runs on the main thread, whichever thread
     * the validation or the FFmpeg listener reports from.
     */
    public static final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Results arrive in posted order; on success, onProgress(100) and onSuccess are posted
     * together in one task, so onSuccess always follows the final progress value.
     */
    public interface MergeCallback {
        /**
         * 拼接成功回调（主线程执行）
         * @param outputPath 合并后的输出文件路径
         */
        void onSuccess(String outputPath);

        /**
         * 拼接失败回调（主线程执行）
         * @param msg 错误信息
         */
        void onError(String msg);

        /**
         * 拼接进度回调（主线程执行）
         * @param progress 进度值（0-100）
         */
        void onProgress(int progress);
    }

    /**
     * The steps run in this order and stop at the first failure, which posts a single onError. On
     * success this returns before the merge finishes; the result comes through the callback later.
     */
    public static void mergeAudio(List<String> inputPaths, String outputPath, MergeCallback callback) {
        // 步骤1：调用统一校验方法，判断参数合法性
        if (!validateParams(inputPaths, outputPath, callback)) {
            // Each check posts its own onError before returning false, so mergeAudio only has to
            // stop here. With a null callback nothing is posted and the failure is only logged.
            return;
        }

        // 步骤2：调用文件校验方法，判断输入文件是否存在、可读
        if (!validateInputFiles(inputPaths, callback)) {
            return;
        }

        // 步骤3：调用输出预处理方法，处理输出目录
        if (!prepareOutput(outputPath, callback)) {
            return;
        }

        // 步骤4：参数、输入文件、输出路径都校验通过，执行拼接逻辑
        writeConcatList(inputPaths, outputPath, callback);
    }

    /**
     * The callback is checked first because the later branches need it to report. A blank output
     * path such as "   " fails, because it is trimmed before the empty check.
     */
    public static boolean validateParams(List<String> inputPaths, String outputPath, MergeCallback callback) {
        // 检查1：callback不能为空（避免后续无回调通知）
        if (callback == null) {
            Log.e("FfmpegMergerUtils", "参数校验失败：MergeCallback 不能为空");
            return false;
        }
        // 检查2：输入文件列表不能为空（空列表无法拼接）
        if (inputPaths == null || inputPaths.isEmpty()) {
            Log.e("FfmpegMergerUtils", "参数校验失败：输入音频列表为空（无有效音频文件）");
            // Posted rather than called directly, so onError runs on the main thread after this
            // method has already returned false.
            mainHandler.post(() -> notifyEmptyListError(callback, "参数校验失败：输入音频列表为空（无有效音频文件）"));
            return false;
        }
        // 检查3：输出路径不能为空（无输出路径无法保存结果）
        if (outputPath == null || outputPath.trim().isEmpty()) {
            Log.e("FfmpegMergerUtils", "参数校验失败：输出音频路径不能为空");
            mainHandler.post(() -> notifyEmptyOutputError(callback, "参数校验失败：输出音频路径不能为空"));
            return false;
        }
        // 参数全部合法，返回true后续执行步骤2（输入文件校验）
        Log.d("FfmpegMergerUtils", "参数校验通过：inputPaths.size=" + inputPaths.size() + "，outputPath=" + outputPath);
        return true;
    }

    /**
     * Each notify helper only forwards to onError and is always called from a main-thread post.
     */
    public static void notifyEmptyListError(MergeCallback callback, String s) {
        callback.onError(s);
    }

    public static void notifyEmptyOutputError(MergeCallback callback, String s) {
        callback.onError(s);
    }

    public static boolean validateInputFiles(List<String> inputPaths, MergeCallback callback) {
        // Relies on validateParams having rejected a null or empty list. The first failing path
        // ends the loop, so only one error is reported even when several files are bad; messages
        // count from 1, so a missing third file reads 第3个.
        for (int i = 0; i < inputPaths.size(); i++) {
            String path = inputPaths.get(i);
            String errorMsg;

            // 子检查1：输入路径不能为空（避免传入null或空字符串）
            if (path == null || path.trim().isEmpty()) {
                // errorMsg is assigned once per branch before returning, which keeps it
                // effectively final so the posted lambda can capture it.
                errorMsg = "文件校验失败：第" + (i + 1) + "个音频路径为空";
                Log.e("FfmpegMergerUtils", errorMsg);
                mainHandler.post(() -> notifyEmptyPathError(callback, errorMsg));
                return false;
            }
            File file = new File(path);

            // 子检查2：文件必须存在（路径指向无效文件，无法拼接）
            if (!file.exists()) {
                errorMsg = "文件校验失败：第" + (i + 1) + "个音频不存在（路径：" + path + "）";
                Log.e("FfmpegMergerUtils", errorMsg);
                mainHandler.post(() -> notifyMissingFileError(callback, errorMsg));
                return false;
            }

            // 子检查3：文件必须可读（避免FFmpeg因权限问题读取失败）
            if (!file.canRead()) {
                errorMsg = "文件校验失败：第" + (i + 1) + "个音频不可读（路径：" + path + "，请检查文件权限）";
                Log.e("FfmpegMergerUtils", errorMsg);
                mainHandler.post(() -> notifyUnreadableFileError(callback, errorMsg));
                return false;
            }

            // 子检查4：文件不能是目录（用户可能误传目录路径，而非文件）
            if (!file.isFile()) {
                errorMsg = "文件校验失败：第" + (i + 1) + "个路径是目录，不是音频文件（路径：" + path + "）";
                Log.e("FfmpegMergerUtils", errorMsg);
                mainHandler.post(() -> notifyDirectoryPathError(callback, errorMsg));
                return false;
            }
        }

        // 所有输入文件校验通过，返回true后续执行步骤3（输出预处理）
        Log.d("FfmpegMergerUtils", "文件校验通过：共" + inputPaths.size() + "个音频文件均合法");
        return true;
    }

    public static void notifyDirectoryPathError(MergeCallback callback, String s) {
        callback.onError(s);
    }

    public static void notifyUnreadableFileError(MergeCallback callback, String s) {
        callback.onError(s);
    }

    public static void notifyMissingFileError(MergeCallback callback, String s) {
        callback.onError(s);
    }

    public static void notifyEmptyPathError(MergeCallback callback, String s) {
        callback.onError(s);
    }

    public static boolean prepareOutput(String outputPath, MergeCallback callback) {
        // 预处理1：创建输出文件的父目录（若目录不存在，避免FFmpeg返回“目录不存在”错误）
        File outputFile = new File(outputPath);
        // getParentFile is null for a bare name like "out.m4a", and directory creation is then
        // skipped.
        File outputDir = outputFile.getParentFile();
        String errorMsg;

        // 仅当有父目录且父目录不存在时，才需要创建
        if (outputDir != null && !outputDir.exists()) {
            boolean dirCreateSuccess = outputDir.mkdirs(); // 递归创建目录（支持多级目录）
            if (!dirCreateSuccess) {
                errorMsg = "输出预处理失败：无法创建输出目录（路径：" + outputDir.getAbsolutePath() + "，请检查存储权限）";
                Log.e("FfmpegMergerUtils", errorMsg);
                mainHandler.post(() -> notifyOutputDirError(callback, errorMsg));
                return false;
            }
            Log.d("FfmpegMergerUtils", "输出目录不存在，已创建：" + outputDir.getAbsolutePath());
        }

        // 预处理2：处理输出文件已存在的情况
        if (outputFile.exists()) {
            // Removing a leftover output means a file found after FFmpeg finishes can be taken as
            // this run's result by the check in onFinish.
            boolean fileDeleteSuccess = outputFile.delete(); // 删除已存在的输出文件
            if (!fileDeleteSuccess) {
                errorMsg = "输出预处理失败：输出文件已存在且无法删除（路径：" + outputPath + "，可能被其他进程占用）";
                Log.e("FfmpegMergerUtils", errorMsg);
                mainHandler.post(() -> notifyOutputDeleteError(callback, errorMsg));
                return false;
            }
            Log.d("FfmpegMergerUtils", "已删除已存在的输出文件：" + outputPath);
        }

        // 所有预处理校验通过，返回true后续执行步骤4（调用FFmpeg执行拼接）
        Log.d("FfmpegMergerUtils", "输出预处理通过：输出路径可用");
        return true;
    }

    public static void notifyOutputDeleteError(MergeCallback callback, String s) {
        callback.onError(s);
    }

    public static void notifyOutputDirError(MergeCallback callback, String s) {
        callback.onError(s);
    }

    public static void writeConcatList(List<String> inputPaths, String outputPath, MergeCallback callback) {
        // The list sits beside the output, so /x/out.mp3 uses /x/out.mp3.list; prepareOutput has
        // already created that directory.
        String tempListPath = outputPath + ".list";
        File tempList = new File(tempListPath);
        BufferedWriter writer = null;

        try {
            StringBuilder listContent = new StringBuilder();
            for (String path : inputPaths) {
                // Each entry becomes a line file '<path>', and each single quote ends the quoted
                // part, adds an escaped quote and reopens it: /a/it's.mp3 becomes file '/a/it'\''s.mp3'.
                String escapedPath = path.replace("'", "'\\''");
                listContent.append("file '").append(escapedPath).append("'\n");
            }

            // Written as UTF-8 and flushed before the command is built, so the list is complete on
            // disk. The writer itself is closed only in the finally block, after runFfmpeg
            // returns.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempList), StandardCharsets.UTF_8));
            writer.write(listContent.toString());
            writer.flush();
            Log.d("FfmpegMergerUtils", "临时文件列表创建成功：" + tempListPath);

            RxFFmpegCommandList commandList = new RxFFmpegCommandList();
            // -safe 0 lets the concat demuxer accept absolute paths in the list, and -f concat
            // reads the list as input. -c copy joins streams without re-encoding, so the inputs
            // need matching formats, and -y overwrites any output.
            commandList.append("-safe").append("0")
                    .append("-f").append("concat")
                    .append("-i").append(tempListPath)
                    .append("-c").append("copy")
                    .append("-y").append(outputPath);
            String[] command = commandList.build();

            runFfmpeg(command, tempList, outputPath, callback, inputPaths);

        } catch (Exception e) {
            // Reached by any exception from writing the list, building the command or starting the
            // run; all of them are reported through onError.
            String errorMsg = "临时文件列表创建失败：" + e.getMessage();
            Log.e("FfmpegMergerUtils", errorMsg, e);
            mainHandler.post(() -> notifyTempListError(callback, errorMsg));
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    Log.w("FfmpegMergerUtils", "临时文件流关闭失败", e);
                }
            }
        }
    }

    public static void notifyTempListError(MergeCallback callback, String s) {
        callback.onError(s);
    }

    public static void runFfmpeg(String[] command, File tempList, String outputPath, MergeCallback callback, List<String> inputPaths) {
        int totalFiles = inputPaths.size();
        // Integer division drops the remainder: three files give a step of 33. The zero guard
        // never triggers, because validation has already rejected an empty list.
        int progressStep = totalFiles > 0 ? (100 / totalFiles) : 0;

        // A one-element array gives the anonymous listener a mutable slot, since captured locals
        // must be effectively final; it holds the last value posted.
        final int[] lastProgressHolder = new int[]{0};
        RxFFmpegInvoke.getInstance().runCommandAsync(
                command,
                new RxFFmpegInvoke.IFFmpegListener() {
                    @Override
                    public void onFinish() {
                        // FFmpeg finishing is not taken as success on its own; the output must
                        // exist and be readable, or an error is posted instead.
                        File outputFile = new File(outputPath);
                        String errorMsg;

                        if (outputFile.exists() && outputFile.canRead()) {
                            getMainHandler().post(() -> {
                                callback.onProgress(100);
                                callback.onSuccess(outputPath);
                            });
                        } else {
                            errorMsg = "拼接执行成功，但未生成有效输出文件（路径：" + outputPath + "）";
                            Log.e("FfmpegMergerUtils", errorMsg);
                            getMainHandler().post(() -> callback.onError(errorMsg));
                        }

                        // Each terminal callback ends with this cleanup, so the list file is
                        // removed whether the run succeeds, fails or is cancelled.
                        cleanupTempFile(tempList);
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation is delivered through onError, so callers see it as an error
                        // carrying this message.
                        String cancelMsg = "拼接被用户取消";
                        Log.w("FfmpegMergerUtils", cancelMsg);
                        getMainHandler().post(() -> callback.onError(cancelMsg));

                        cleanupTempFile(tempList);
                    }

                    @Override
                    public void onError(String errorInfo) {
                        String errorMsg = "拼接失败：" + errorInfo;
                        Log.e("FfmpegMergerUtils", errorMsg);
                        getMainHandler().post(() -> callback.onError(errorMsg));

                        cleanupTempFile(tempList);
                    }

                    @Override
                    public void onProgress(int progress, long time) {
                        int currentLastProgress = lastProgressHolder[0];
                        // Progress moves in whole-file steps. With 3 files, progress 50 gives
                        // (int)1.5 = 1, times 33 = 33; progress 70 gives 66; progress 100 gives
                        // 99. A final 100 comes only from onFinish.
                        int currentProgress = Math.min(
                                (int) ((progress / 100.0) * totalFiles) * progressStep,
                                100
                        );
                        // Only rises are posted, so repeated or lower values are dropped; the
                        // posted task reads the slot when it runs, so it sends whatever value is
                        // latest by then.
                        if (currentProgress > currentLastProgress && currentProgress <= 100) {
                            lastProgressHolder[0] = currentProgress;
                            getMainHandler().post(() -> callback.onProgress(lastProgressHolder[0]));
                        }
                    }
                }
        );
    }

    public static android.os.Handler getMainHandler() {
        return mainHandler;
    }

    public static void cleanupTempFile(File tempList) {
        deleteTempFile(tempList);
    }

    public static void deleteTempFile(File tempList) {
        // A null or already-missing file is ignored. If delete fails, deleteOnExit is requested
        // instead; the failure is logged but never reported to the callback.
        if (tempList != null && tempList.exists()) {
            boolean isDeleted = tempList.delete();
            Log.d("FfmpegMergerUtils", "临时文件清理：" + tempList.getAbsolutePath() + "，结果：" + (isDeleted ? "成功" : "失败"));
            if (!isDeleted) {
                tempList.deleteOnExit();
                Log.w("FfmpegMergerUtils", "临时文件删除失败，已标记为退出时删除：" + tempList.getAbsolutePath());
            }
        }
    }

}
