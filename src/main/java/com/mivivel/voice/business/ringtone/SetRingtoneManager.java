/*
 * Drives the set-ringtone flow as a chain of asynchronous steps tied together by static fields.
 * setRingtone stores the id, URL and callback. Storage permission, the write-settings permission,
 * the download, the target picker and the final system or contact write then follow one another
 * through callbacks; when write-settings is missing, the flow pauses on the settings screen and
 * resumes through onActivityResult. Choosing the contact target requests contact permissions and
 * opens the contact picker, whose result re-enters through onActivityResult and resumes at the
 * download step. Success and failure branches end in reportResult or notifyResult, which delivers
 * the callback and clears the in-progress flag, so SetRingtoneFlowGate lets a new flow start.
 */
package com.mivivel.voice.business.ringtone;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.ringtone.domain.SetRingtoneFlowGate;
import com.mivivel.voice.business.ixrilio.IxriLioDownloadTask;
import com.mivivel.voice.common.task.TaskCallback;
import task.TaskExecutor;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.PermissionUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.io.File;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;

/**
 * 设置铃声管理类。
 * <p>
 * 负责把铃声写入系统声音设置，是"申请存储权限 -> 申请写入系统设置权限 -> 下载铃声 -> 选择目标 -> 写入系统"整条
 * 设置流程的统一入口。设置目标：
 * <ul>
 *     <li>{@link #TARGET_PHONE}：来电铃声</li>
 *     <li>{@link #TARGET_MESSAGE}：短信/通知提示音</li>
 *     <li>{@link #TARGET_ALARM}：闹钟</li>
 *     <li>{@link #TARGET_CONTACT}：联系人铃声（额外申请 READ/WRITE_CONTACTS）</li>
 * </ul>
 * <p>
 * 三种系统目标通过 RingtoneManager 写入系统默认声音设置；联系人目标则通过系统选人器选取
 * 联系人并写入其自定义铃声。
 * <p>
 * 流程需要动态权限申请或系统设置跳转，需要一个 FragmentActivity 来承载。
 * 入口处用 {@link SetRingtoneFlowGate#shouldStart(boolean, long, long)} 做单次流程去重：
 * {@link #flowInProgress} 标记流程进行中、{@link #flowStartedAt} 记录起始时间。
 * <p>
 * 系统设置页与选人器的结果由上层 Activity 的 {@code onActivityResult} 转发给
 * {@link #onActivityResult} 处理。
 * <p>
 * 使用示例（在 Activity.onActivityResult 中转发）：
 * <pre>
 * &#64;Override
 * protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 *     super.onActivityResult(requestCode, resultCode, data);
 *     SetRingtoneManager.onActivityResult(this, requestCode, resultCode, data);
 * }
 *
 * SetRingtoneManager.setRingtone(activity, ringtoneId, audioUrl, success -> {
 *     if (success) { } else { }
 * });
 *
 * // 单独应用（目标由 TARGET_* 指定）
 * SetRingtoneManager.applyRingtone(activity, filePath, SetRingtoneManager.TARGET_ALARM);
 * </pre>
 *
 */
public final class SetRingtoneManager {

    /**
     * 设置结果回调接口。
     */
    public interface Callback {
        /**
         * 设置结果回调。
         *
         * @param success true 表示设置成功，false 表示设置失败或被取消
         */
        void onResult(boolean success);
    }

    /** Activity 结果请求码：写入系统设置权限回调。 */
    public static final int REQUEST_WRITE_SETTINGS = 10086;
    /** Activity 结果请求码：选取联系人回调。 */
    public static final int REQUEST_PICK_CONTACT = 10087;

    /** 设置目标：手机铃声（来电）。 */
    public static final int TARGET_PHONE = 0;
    /** 设置目标：短信/通知提示音。 */
    public static final int TARGET_MESSAGE = 1;
    /** 设置目标：闹钟。 */
    public static final int TARGET_ALARM = 2;
    /** 设置目标：联系人铃声（选取联系人后写入其自定义铃声）。 */
    public static final int TARGET_CONTACT = 3;

    /** 闹钟固定槽位的展示名（新闹钟覆盖写入同名文件）。 */
    private static final String ALARM_SLOT_DISPLAY_NAME = "AI Alarm.mp3";

    /**
     * 进行中的单次设置流程标记。流程进行中时由 {@link SetRingtoneFlowGate} 结合
     * flowStartedAt 判断是否允许新流程开始。
     */
    private static boolean flowInProgress;
    /**
     * Set when a flow starts and not cleared by notifyResult; it is handed to SetRingtoneFlowGate
     * together with the flag and the current time.
     */
    private static long flowStartedAt;

    /** 进行中的设置流程对应的铃声 id（用于定位下载文件路径）。 */
    private static String pendingRingtoneId;
    /** 进行中的设置流程对应的下载地址。 */
    private static String pendingAudioUrl;
    /** 进行中的设置流程的结果回调，流程结束后消费并置空。 */
    private static Callback pendingCallback;
    /** 选取联系人返回的 uri，仅 {@link #TARGET_CONTACT} 使用。 */
    private static Uri pendingContactUri;

    /**
     * 构造方法，私有化防止实例化。
     */
    private SetRingtoneManager() {
    }

    /**
     * 将已下载好的铃声通过 MediaStore 获取 Uri，再写入系统声音设置；闹钟覆写固定槽位。
     *
     * @param context  Context（用于 ContentResolver / RingtoneManager）
     * @param filePath 已下载完整的铃声绝对路径
     * @param purpose  {@link #TARGET_PHONE} / {@link #TARGET_MESSAGE} / {@link #TARGET_ALARM}
     */
    public static void applyRingtone(final Context context, final String filePath, final int purpose) {
        // Reads no flow state itself, but the listener in applyToSystem still calls reportResult,
        // so calling this outside setRingtone also ends any running flow and fires its pending
        // callback.
        applyToSystem(context, filePath, purpose);
    }

    /**
     * 获取 MediaStore Uri 并写入目标联系人的自定义铃声列。
     */
    private static void applyToContact(final Context context, final String filePath) {
        // Copied to a local before the asynchronous MediaStore call, so the update still targets
        // this contact even if notifyResult clears the field meanwhile.
        final Uri contactUri = pendingContactUri;
        if (contactUri == null) {
            // With no picked contact there is no row to update, so the flow ends as failed.
            notifyResult(false);
            return;
        }
        File file = new File(filePath);
        RingtoneMediaStoreUtil.obtainMediaUri(
                context,
                filePath,
                file.getName(),
                Environment.DIRECTORY_RINGTONES,
                new RingtoneMediaStoreUtil.OnMediaUriListener() {
                    @Override
                    public void onReady(Uri mediaUri) {
                        try {
                            ContentValues values = new ContentValues();
                            // The contact's CUSTOM_RINGTONE column holds the MediaStore Uri as a
                            // string; the update addresses only the row named by contactUri, so
                            // selection and arguments are null.
                            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, mediaUri.toString());
                            context.getContentResolver().update(contactUri, values, null, null);
                            ToastUtil.show(R.string.ringtone_set_success);
                            reportResult(true);
                        } catch (Exception e) {
                            ToastUtil.show(R.string.ringtone_set_fail);
                            reportResult(false);
                        }
                    }

                    @Override
                    public void onFailed() {
                        ToastUtil.show(R.string.ringtone_set_fail);
                        reportResult(false);
                    }
                }
        );
    }

    /**
     * 获取 MediaStore Uri，并写入系统声音设置。
     */
    private static void applyToSystem(final Context context, final String filePath, final int purpose) {
        // TARGET_ALARM maps to TYPE_ALARM and TARGET_MESSAGE to TYPE_NOTIFICATION; TARGET_PHONE
        // and any other value fall back to TYPE_RINGTONE, the same fallback purposeDirOf uses for
        // the directory.
        final int ringtoneType = (purpose == TARGET_ALARM) ? RingtoneManager.TYPE_ALARM
                : (purpose == TARGET_MESSAGE) ? RingtoneManager.TYPE_NOTIFICATION
                : RingtoneManager.TYPE_RINGTONE;
        RingtoneMediaStoreUtil.OnMediaUriListener listener = new RingtoneMediaStoreUtil.OnMediaUriListener() {
            @Override
            public void onReady(Uri mediaUri) {
                try {
                    // Writing the system default requires the write-settings permission checked
                    // earlier in the flow; if the call throws, a failure toast is shown and false
                    // is reported.
                    RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, mediaUri);
                    ToastUtil.show(R.string.ringtone_set_success);
                    reportResult(true);
                } catch (Exception e) {
                    ToastUtil.show(R.string.ringtone_set_fail);
                    reportResult(false);
                }
            }

            @Override
            public void onFailed() {
                ToastUtil.show(R.string.ringtone_set_fail);
                reportResult(false);
            }
        };
        // Alarms always use one fixed display name in the alarms directory, so each new alarm
        // replaces the previous file instead of adding another; other targets publish under the
        // file's own name in the directory from purposeDirOf.
        if (purpose == TARGET_ALARM) {
            RingtoneMediaStoreUtil.overwriteFixedSlotMediaUri(context, filePath, ALARM_SLOT_DISPLAY_NAME,
                    purposeDirOf(purpose), listener);
        } else {
            File file = new File(filePath);
            RingtoneMediaStoreUtil.obtainMediaUri(context, filePath, file.getName(),
                    purposeDirOf(purpose), listener);
        }
    }

    /**
     * 设置铃声。
     * 流程为 "存储权限 -> 写入系统设置权限 -> 下载 -> 设置目标选择 -> (联系人选择) -> 将文件写入系统"
     *
     * @param activity 宿主 Activity，用于权限申请/系统设置跳转/目标选择弹窗
     * @param ringtoneId 铃声唯一标识
     * @param audioUrl 铃声下载地址
     * @param callback 设置结果回调
     */
    public static void setRingtone(final FragmentActivity activity, final String ringtoneId, final String audioUrl, final Callback callback) {
        // Invalid input is answered immediately with false and leaves the flow state untouched, so
        // a flow that is already running is not disturbed.
        if (null == activity || null == audioUrl || audioUrl.isEmpty()) {
            if (null != callback) {
                callback.onResult(false);
            }
            return;
        }
        // When the gate refuses, the request is dropped silently: its callback is never called,
        // and the running flow keeps its own id, URL and callback.
        if (!SetRingtoneFlowGate.shouldStart(flowInProgress, flowStartedAt, System.currentTimeMillis())) {
            return;
        }
        // The pending fields are overwritten here and read later by downloadThen and notifyResult,
        // so only one flow's data is held at a time.
        flowInProgress = true;
        flowStartedAt = System.currentTimeMillis();
        pendingRingtoneId = ringtoneId;
        pendingAudioUrl = audioUrl;
        pendingCallback = callback;
        // Storage permission is the first step; each later step starts from the previous step's
        // success callback.
        ensureStoragePermission(activity);
    }

    /**
     * 发起联系人读写权限申请。
     * <p>
     * 申请通过后拉起系统选人器，选定联系人后由 {@link #onActivityResult} 继续下载并写入联系人铃声。
     *
     * @param activity 宿主 FragmentActivity
     */
    public static void requestContactPermission(final FragmentActivity activity) {
        // Reached from the target picker when the contact row is chosen; a denial ends the flow as
        // failed.
        ensureContactPermission(activity);
    }

    /**
     * 检查/申请"写入系统设置"权限。
     *
     * @param activity 宿主 FragmentActivity
     */
    public static void requestWriteSettings(final FragmentActivity activity) {
        ensureWriteSettings(activity);
    }

    /**
     * 申请联系人读写权限，成功后拉起系统选人器。
     *
     * @param activity 宿主 FragmentActivity
     */
    private static void ensureContactPermission(final FragmentActivity activity) {
        RxErrorHandler rxErrorHandler = RxErrorHandler.builder().with(activity)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {

                    }
                }).build();
        // READ_CONTACTS and WRITE_CONTACTS are requested together; the picker opens only on
        // success, and either denial callback ends the flow with false.
        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                launchContactPicker(activity);
            }

            @Override
            public void onRequestPermissionFailure(List<String> deniedPermissions) {
                reportResult(false);
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> deniedPermissions) {
                reportResult(false);
            }
        }, new RxPermissions(activity), rxErrorHandler, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /**
     * 申请存储权限（API 33 起为 READ_MEDIA_AUDIO，之前为 WRITE_EXTERNAL_STORAGE）。
     * 通过后继续申请写入系统设置权限，被拒则回调失败。
     * @param activity 宿主 FragmentActivity
     */
    private static void ensureStoragePermission(final FragmentActivity activity) {
        String permission;
        // From Android 13 (TIRAMISU), audio files are covered by READ_MEDIA_AUDIO, so the
        // requested permission depends on the running API level.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_AUDIO;
        }else{
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        RxErrorHandler rxErrorHandler = RxErrorHandler.builder().with(activity)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {

                    }
                }).build();
        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                // Success continues to the write-settings check rather than to the download,
                // because writing the system default needs that permission as well.
                requestWriteSettings(activity);
            }

            @Override
            public void onRequestPermissionFailure(List<String> deniedPermissions) {
                reportResult(false);
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> deniedPermissions) {
                reportResult(false);
            }
        }, new RxPermissions(activity), rxErrorHandler, permission);
    }

    /**
     * 检查/申请"写入系统设置"权限。
     * @param activity 宿主 FragmentActivity
     */
    private static void ensureWriteSettings(final FragmentActivity activity) {
        // When the app may already change system settings, the settings screen is skipped.
        // TARGET_PHONE is passed only as a non-contact target, so onDownloadReady shows the target
        // picker instead of writing anything directly.
        if (Settings.System.canWrite(activity)) {
            downloadThen(activity, TARGET_PHONE);
            return;
        }

        // 跳转系统设置页等待回调
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
    }

    /**
     * 调起系统选人器。
     *
     * @param activity 宿主 Activity
     */
    public static void launchContactPicker(Activity activity) {
        pickContact(activity);
    }

    /**
     * 上报设置结果并结束当前流程。
     *
     * @param success true 表示成功，false 表示失败或被取消
     */
    public static void reportResult(boolean success) {
        notifyResult(success);
    }

    /**
     * 完成回调并重置流程状态。
     */
    private static void notifyResult(boolean success) {
        Callback callback = pendingCallback;
        // The field is nulled after the call, so a stored callback is delivered once; a second
        // report finds null and only resets the flags.
        if (null != callback) {
            callback.onResult(success);
            pendingCallback = null;
        }
        // The contact Uri and in-progress flag are reset even when there is no callback, which
        // reopens the gate; id, URL and start time stay until the next setRingtone overwrites
        // them.
        pendingContactUri = null;
        flowInProgress = false;
    }

    /**
     * 转发 Activity 结果，处理写入系统设置权限回调与联系人选取回调。
     *
     * @param activity    宿主 FragmentActivity，权限校验 / 转下载所需
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        回传数据
     * @return true 表示本方法已处理该结果
     */
    public static boolean onActivityResult(final FragmentActivity activity, final int requestCode, final int resultCode, final Intent data) {
        // The settings screen's result code is ignored; only the permission state after returning
        // decides whether the flow continues.
        if (REQUEST_WRITE_SETTINGS == requestCode) {
            if (Settings.System.canWrite(activity)) {
                downloadThen(activity, TARGET_PHONE);
            } else {
                ToastUtil.show(R.string.ringtone_need_write_settings);
                notifyResult(false);
            }
            // Returning true tells the host this request code belonged to the ringtone flow; false
            // leaves the result to the host.
            return true;
        }

        if (REQUEST_PICK_CONTACT == requestCode) {
            // 用户取消（RESULT_CANCELED）或未命中有效结果：直接视作失败
            if (resultCode == Activity.RESULT_OK && null != data && null != data.getData()) {
                pendingContactUri = data.getData();
                // The picker is reached only after the first download, so the file is normally
                // present and downloadThen goes straight to onDownloadReady with TARGET_CONTACT.
                downloadThen(activity, TARGET_CONTACT);
            } else {
                notifyResult(false);
            }
            return true;
        }

        return false;
    }

    /**
     * 下载完成后的分发：联系人目标直接写入联系人，其余目标弹出选择框。
     *
     * @param activity 宿主 FragmentActivity
     * @param filePath 已下载好的铃声文件绝对路径
     * @param target   设置目标类型
     */
    private static void onDownloadReady(final FragmentActivity activity, final String filePath, final int target) {
        // The download callback may arrive after the host is gone, when no dialog can be shown, so
        // the flow ends as failed.
        if(activity.isFinishing() || activity.isDestroyed()){
            reportResult(false);
            return;
        }
        if (TARGET_CONTACT == target) {
            applyToContact(activity, filePath);
        } else {
            // 弹出设置目标选择框，选择后由 applyRingtone 写入系统
            showTargetPicker(activity, filePath);
        }
    }

    /**
     * 调起系统联系人选择器。
     *
     * @param activity 宿主 Activity
     */
    private static void pickContact(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_PICK_CONTACT);
    }

    /**
     * 确保铃声文件已下载（按需发起下载），再按 {@code nextTarget} 推进：联系人目标直接写入联系人，
     * 其余走设置目标弹窗。
     */
    private static void downloadThen(final FragmentActivity activity, final int nextTarget) {
        final String filePath = AudioFileManager.getRingtoneDownloadFilePath(pendingRingtoneId);
        // Any existing file at the id's path is treated as complete and used without downloading
        // again.
        if (FileUtils.fileExists(filePath)) {
            onDownloadReady(activity, filePath, nextTarget);
            return;
        }

        // The URL comes from stored flow state rather than a parameter, so this step relies on
        // setRingtone having run first.
        final IxriLioDownloadTask downloadTask = new IxriLioDownloadTask(pendingAudioUrl, filePath);
        downloadTask.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String path) {
                // The precomputed filePath is passed on; the path handed to onSuccess is not used.
                resumeAfterDownload(activity, filePath, nextTarget);
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtil.show(R.string.ringtone_download_fail);
                reportResult(false);
            }
        });
        TaskExecutor.getSingleThread().execute(downloadTask);
    }

    /**
     * 下载成功后继续后续流程：联系人目标直接写入联系人，否则弹出设置目标选择框，选择结果
     * 由 {@link #applyRingtone} 接管。
     *
     * @param activity 宿主 Activity
     * @param filePath 已下载好的铃声文件绝对路径
     * @param target   即将设置的目标
     */
    public static void resumeAfterDownload(final FragmentActivity activity, final String filePath, final int target) {
        // Public alias of onDownloadReady, so the same finishing check and target dispatch apply.
        onDownloadReady(activity, filePath, target);
    }

    /** 弹出设置目标选择框：联系人目标先申请联系人权限，其余目标直接写入系统；取消则回调失败。 */
    private static void showTargetPicker(final FragmentActivity activity, final String filePath) {
        RingtoneTargetPickerDialog picker = new RingtoneTargetPickerDialog(activity,
                new RingtoneTargetPickerDialog.OnTargetSelectedListener() {
                    @Override
                    public void onTargetSelected(int target) {
                        // Choosing the contact row writes nothing yet; it starts the permission,
                        // picker and onActivityResult round trip, which reuses the file and then
                        // applies it to the chosen contact.
                        if (target == TARGET_CONTACT) {
                            requestContactPermission(activity);
                        } else {
                            // For the phone, message and alarm rows, the row index is passed
                            // unchanged as the purpose, relying on the dialog's row order matching
                            // TARGET_*.
                            applyRingtone(activity, filePath, target);
                        }
                    }
                });
        // Back, an outside tap or the Cancel button end the flow as failed; selecting a row
        // dismisses without cancelling, so only one of the two paths reports.
        picker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reportResult(false);
            }
        });
        picker.show();
    }

    /** 根据 {@code purpose} 返回对应的 MediaStore 子目录。 */
    private static String purposeDirOf(int purpose) {
        // For example, purpose 1 gives the notifications directory and 2 the alarms directory;
        // TARGET_PHONE and any other value fall through to the ringtones directory.
        if (purpose == TARGET_MESSAGE) {
            return Environment.DIRECTORY_NOTIFICATIONS;
        } else if (purpose == TARGET_ALARM) {
            return Environment.DIRECTORY_ALARMS;
        }
        return Environment.DIRECTORY_RINGTONES;
    }
}
