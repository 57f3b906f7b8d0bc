/*
 * Shows an update prompt that either sends the user to a store page in the browser or downloads
 * and installs a new APK. A download first checks storage permission. If the permission is
 * missing, it requests it and re-enters the same download path once it is granted. The download is
 * queued on a shared thread pool, streamed by OkHttp into a timestamped file under the app base
 * directory, and on success handed to the system installer through a FileProvider URI. The stored
 * activity is used for the permission request, the installer launch and the browser launch.
 */
package com.mivivel.voice.dialog;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.common.task.TaskStatus;
import task.TaskExecutor;
import com.mivivel.voice.utils.PermissionUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rxpermissions.RxPermissions;

/**
 * 更新弹窗
 */
public class UpdateDialog extends ConfirmDialog {
    private Activity activity;
    /**
     * Page opened by the confirm click. Only the second constructor sets it, so it stays null when
     * the listener-based constructor is used.
     */
    private String storeUrl;

    public UpdateDialog(Activity activityCurrent, String message, String title, ConfirmLayout.ConfirmListener listener) {
        super(activityCurrent, message, title, listener);
        this.activity = activityCurrent;
    }

    public UpdateDialog(Activity activityCurrent, String message, String title, String storeUrl) {
        super(activityCurrent, message, title, null);
        this.activity = activityCurrent;
        this.storeUrl = storeUrl;
    }

    /**
     * 下载apk
     */
    private void downloadApk(String path) {
        // The check uses the current activity tracked by LoadingDialog, cast to FragmentActivity,
        // while the request below uses this dialog's own activity.
        if (!PermissionUtil.isGrantedExternalStorage(new RxPermissions((FragmentActivity) LoadingDialog.getCurrentActivity()))) {
            XXPermissions.with(activity)
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // Action: Denied permissions.
                            ToastUtil.show("更新失败，请打开相关权限后重试");
                        }

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // Action: Granted permissions.
                            callDownloadApk(UpdateDialog.this, path);
                        }
                    });
            // Returns here so no file is created and no download starts until permission has been
            // granted.
            return;
        }

        ToastUtil.showLoadingToast("正在下载最新版本...");
        String filePath = MainApplication.BASE_DIR + "update_" + System.currentTimeMillis() + ".apk";
        FileUtils.createOrExistsDir(MainApplication.BASE_DIR);
        // Leaves an empty file at the path, deleting any file already there.
        FileUtils.createFileByDeleteOldFile(filePath);
        Log.e("TAG", filePath);
        TaskStatus downloadApk = new TaskStatus() {
            @Override
            public void execute() throws Exception {
                Request request = new Request.Builder().url(path).build();
                OkHttpClient client = new OkHttpClient();
                Log.d("下载文件的路径", path);
                // enqueue runs the request asynchronously, so execute returns right away and the
                // callbacks below fire later on OkHttp's threads.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ToastUtil.closeLoadingToast();
                        ToastUtil.show("更新失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ToastUtil.closeLoadingToast();
                        // Only HTTP 200 writes the file and installs it; any other status just
                        // closes the response after the loading toast is gone.
                        if (response.code() == 200) {
                            InputStream fileStream = response.body().byteStream();
                            // A false result from the stream write shows the failure toast instead
                            // of starting the install.
                            if (FileIOUtils.writeFileFromIS(filePath, fileStream)) {
                                ToastUtil.show("下载完成准备安装", 1);
                                callInstallApk(UpdateDialog.this, filePath);
                            } else {
                                ToastUtil.show("更新失败，请稍后重试");
                            }
                        }
                        // Closing releases the connection on both the 200 and the non-200 path.
                        response.close();
                    }
                });
            }
        };
        TaskExecutor.getThreadPool().execute(downloadApk);
    }

    /**
     * 安装apk
     */
    private void installApk(String filePath) {
        File file = new File(filePath);
        // A missing file returns silently, while a null activity shows a failure toast instead.
        if (!file.exists()) return;
        if (null == activity) {
            ToastUtil.show("安装失败，请稍后重试");
            return;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the installer open the content URI, which points into this app's
        // storage.
        installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri fileUri = FileProvider.getUriForFile(MainApplication.getInstance(),
                MainApplication.getInstance().getPackageName() + ".fileProvider", file);
        installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // Request code 1010 lets the activity recognise the installer's result in
        // onActivityResult.
        activity.startActivityForResult(installIntent, 1010);
    }

    /**
     * 调用下载apk
     */
    public static void callDownloadApk(UpdateDialog dialog, String path) {
        // Static entry point that lets the permission callback reach the private download method.
        dialog.downloadApk(path);
    }

    /**
     * 调用安装apk
     */
    public static void callInstallApk(UpdateDialog dialog, String path) {
        dialog.installApk(path);
    }

    public static void openBrowser(Context context, final String url) {
        try {
            Intent intent = new Intent();
            // NEW_TASK allows a non-activity context to start the browser.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (final Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "打开浏览器失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view opens the store page, but every click dismisses the dialog.
        if (v.getId() == R.id.tv_dialog_favorite_done) {
            openBrowser(activity, storeUrl);
        }
        dismiss();
    }

}
