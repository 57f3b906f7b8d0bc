/*
 * Loads an upload web page in a WebView and connects the page's file inputs to the system content
 * picker. onCreate checks the network, configures the WebView with a FileChooserClient and loads
 * the page, then checks that storage read permission is declared in the manifest before requesting
 * it. When the page asks for a file, the client stores the page's callback in one of two fields
 * and opens a chooser with request code 1. onActivityResult passes the picked Uri or Uris back
 * through whichever callback is set, then clears it.
 */
package com.mivivel.voice.business.mine;


import com.mivivel.voice.utils.NetWorkUtil;
import com.mivivel.voice.utils.ToastUtils;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.hjq.permissions.XXPermissions;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MineUploadActivity extends BaseActivity {
    // Permissions declared in the manifest, read once.
    private static List<String> appPermissions;

    public String uploadUrl;

    public WebView webView;
    /**
     * Set by the openFileChooser overloads, which deliver a single Uri.
     */
    public ValueCallback<Uri> filePathCallback;
    /**
     * Set by onShowFileChooser, which takes an array; when both fields are set, onActivityResult
     * answers only this one.
     */
    public ValueCallback<Uri[]> filePathsCallback;

    @Override
    public void onLeftClick(View leftButton) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        setLeftButton(R.drawable.payment_back);
        setTopTitleTextColor(R.color.black);
        setTopBackground(R.color.white);
        updateStatusBarWithLightMode();

        // Returning here leaves webView null, so no page is loaded and no permission is requested.
        if (!NetWorkUtil.isNetworkAvailable()) {
            ToastUtils.showToastRes(R.string.no_network);
            return;
        }

        uploadUrl = NetWork.getLastUrl(getString(R.string.upload_url));
        setTopTitle(getString(R.string.mine_upload));

        webView = (WebView) findViewById(R.id.wv_content);
        webView.setWebChromeClient(new FileChooserClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);

        webView.loadUrl(uploadUrl);

        // 存储权限
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // 读取清单中声明的权限
        if (appPermissions == null) {
            Context context = this;
            List<String> list;
            try {
                String[] requestedPermissions = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                // A manifest with no permissions throws IllegalStateException, which crashes
                // onCreate instead of continuing without a permission list.
                if (requestedPermissions == null || requestedPermissions.length == 0) {
                    throw new IllegalStateException("You did not register any permissions in the manifest.xml.");
                }
                list = Arrays.asList(requestedPermissions);
            } catch (PackageManager.NameNotFoundException e) {
                throw new AssertionError("Package name cannot be found.");
            }
            // Copied because Arrays.asList returns a fixed-size list, and the add below would
            // otherwise throw UnsupportedOperationException.
            appPermissions = new ArrayList<>(list);
            if (appPermissions.contains("android.permission.ADD_VOICEMAIL")) {
                appPermissions.add("com.android.voicemail.permission.ADD_VOICEMAIL");
            }
        }
        if (permissions.length == 0) {
            throw new IllegalArgumentException("Please enter at least one permission.");
        }
        // Each permission to request must be declared in the manifest, otherwise
        // IllegalStateException is thrown before any request is made.
        for (String permission : permissions) {
            if (!appPermissions.contains(permission)) {
                String message = String.format("The permission %1$s is not registered in manifest.xml", permission);
                throw new IllegalStateException(message);
            }
        }
        // 申请读取存储权限
        XXPermissions.with(this).permission(permissions).request((granted, all) -> { });

    }

    public void finishAfterUpload() {
        finish();
    }

    private class FileChooserClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            filePathCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            filePathCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            filePathCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            filePathsCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);
            // Returning true commits the activity to calling filePathsCallback later, even with
            // null, or the page's file input stays waiting.
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results that arrive while no file request is pending are ignored.
        if(filePathCallback == null && filePathsCallback == null) {
            return;
        }

        // Null when the pick was cancelled or returned no intent; the legacy callback then
        // receives null, meaning no file.
        Uri result = (intent == null || resultCode != RESULT_OK ? null : intent.getData());
        if(filePathsCallback != null) {
            // A result with another request code leaves the array callback pending and uncleared.
            if(requestCode == 1 && filePathsCallback != null) {
                Uri[] results = null;
                if(resultCode == RESULT_OK && intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // A single pick sets the data string, giving a one-element array. A
                    // multi-select with no data keeps the ClipData array, for example three items
                    // giving three Uris. If both are present, the data string replaces the
                    // ClipData array, and a cancel leaves results null.
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
                filePathsCallback.onReceiveValue(results);
                filePathsCallback = null;
            }
        } else {
            // Unlike the array branch, this path does not check the request code.
            if(filePathCallback != null) {
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }

        // No returned intent asks the user to pick a file. A picked file has only been handed to
        // the page, which uploads it, so the screen stays open.
        if(requestCode == 1) {
            if(intent == null) {
                ToastUtils.showLongToast("请选择需要上传的文件");
            }

        }
    }
}
