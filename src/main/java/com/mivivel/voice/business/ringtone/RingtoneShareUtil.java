/*
 * Shares a ringtone audio file through the system share sheet. The file is first published with
 * RingtoneMediaStoreUtil.obtainMediaUri into the ringtones directory, and the returned Uri is then
 * sent through an ACTION_SEND chooser. shareAudio records the analytics event, then either reuses
 * a file already downloaded at the path derived from the ringtone id or downloads it first and
 * shares it afterwards. shareFile skips the download step, and no state is kept between calls.
 */
package com.mivivel.voice.business.ringtone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.ixrilio.IxriLioDownloadTask;
import com.mivivel.voice.common.task.TaskCallback;
import task.TaskExecutor;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ToastUtil;

import java.io.File;

/**
 * 铃声分享工具类。
 * <p>
 * 通过 {@link RingtoneMediaStoreUtil#obtainMediaUri} 将本地音频发布为可被分享的 MediaStore Uri，再调起系统分享面板。
 * <p>
 * 本工具类为无状态工具类，所有方法均为静态方法。
 * <p>
 * 使用示例：
 * <pre>
 * RingtoneShareUtil.shareFile(activity, filePath);
 * RingtoneShareUtil.shareAudio(activity, ringtoneId, audioUrl, source);
 * </pre>
 *
 */
public final class RingtoneShareUtil {

    /**
     * 构造方法，私有化防止实例化。
     */
    private RingtoneShareUtil() {
    }

    /**
     * 分享本地音频文件。
     * <p>
     * 将 {@code filePath} 通过 MediaStore 发布为可分享的 Uri，再调起系统分享面板。
     *
     * @param activity 宿主 Activity
     * @param filePath 待分享音频的绝对路径
     */
    public static void shareFile(final Activity activity, final String filePath) {
        mediaShare(activity, filePath);
    }

    /**
     * 通过 MediaStore 获取音频 Uri，调起系统分享面板。
     *
     * @param activity 宿主 Activity
     * @param filePath 音频文件绝对路径
     */
    private static void mediaShare(final Activity activity, final String filePath) {
        // Only the last path segment is passed as the display name; the full path is passed
        // separately as the source file.
        File file = new File(filePath);
        RingtoneMediaStoreUtil.obtainMediaUri(
                activity,
                filePath,
                file.getName(),
                Environment.DIRECTORY_RINGTONES,
                new RingtoneMediaStoreUtil.OnMediaUriListener() {
                    @Override
                    public void onReady(Uri uri) {
                        // The Uri arrives through a callback, possibly after the user has left the
                        // screen, so the chooser is not started from a finishing or destroyed
                        // Activity.
                        if(activity.isFinishing() || activity.isDestroyed()){
                            return;
                        }
                        // audio/mpeg：mp3 用 audio/mpeg
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("audio/mpeg");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The read grant lets the app picked in the chooser open the content Uri
                        // without holding storage permission of its own.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(intent,
                                activity.getString(R.string.ringtone_share_via)));
                    }

                    @Override
                    public void onFailed() {
                        // The download-failure text is also used when no shareable Uri can be
                        // obtained.
                        ToastUtil.show(R.string.ringtone_download_fail);
                    }
                }
        );
    }

    /**
     * 分享铃声。若本地不存在则先下载，完成后调起系统分享面板。
     * <p>
     * 分享前会先写入埋点。
     *
     * @param activity 宿主 Activity
     * @param id       铃声唯一标识
     * @param audioUrl 铃声下载地址
     * @param source   分享来源标识
     */
    public static void shareAudio(final Activity activity, final String id, final String audioUrl, final String source) {

        if (null == activity) {
            return;
        }

        // A null or empty URL ends the call before analytics runs, so the share event is recorded
        // only for calls that get past these checks.
        if (null == audioUrl || audioUrl.isEmpty()) {
            return;
        }

        // 添加埋点
        RingtoneAnalytics.shareRingtone(source);

        // The local path depends only on id, so a ringtone downloaded earlier under the same id,
        // here or by SetRingtoneManager through the same helper, is shared without a new download.
        final String filePath = AudioFileManager.getRingtoneDownloadFilePath(id);

        if (FileUtils.fileExists(filePath)) {
            // 直接发起分享
            mediaShare(activity,filePath);
            return;
        }

        // 先下载铃声
        final IxriLioDownloadTask ixriLioDownloadTask = new IxriLioDownloadTask(audioUrl, filePath);
        ixriLioDownloadTask.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String path) {
                // The download completes asynchronously, so if the host is gone by then nothing is
                // shared and no message is shown.
                if(activity.isFinishing() || activity.isDestroyed()){
                    return;
                }
                shareFile(activity,filePath);
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtil.show(R.string.ringtone_download_fail);
            }
        });
        TaskExecutor.getSingleThread().execute(ixriLioDownloadTask);
    }

}
