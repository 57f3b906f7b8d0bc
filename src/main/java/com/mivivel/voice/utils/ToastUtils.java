/*
 * Shows short and long toasts through the blankj ToastUtils, and inflates a custom toast view from
 * the app layout.
 */
package com.mivivel.voice.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseApplication;

import util.ResourceUtils;

public class ToastUtils {

    public static void cancelToast() {
        // Returns quietly when no toast has been stored in the static field.
        if (toast == null) return;
        toast.cancel();
    }

    public static Toast toast;
    public static View createToastView(String text) {
        // This sets the center gravity on the library's shared default maker, so it also affects
        // toasts shown later, not just this view.
        com.blankj.utilcode.util.ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
        // Inflated without a parent, so the caller must attach the view, for example as a Toast's
        // view.
        View view = LayoutInflater.from(BaseApplication.getInstance().getBaseContext()).inflate(R.layout.widget_toast_layout, null);
        TextView textView = view.findViewById(R.id.tv_toast_text);
        textView.setText(text);
        return view;
    }

    public static void showToast(String msg) {
        com.blankj.utilcode.util.ToastUtils.showShort(msg);
    }

    public static void showToastRes(int resId) {
        showToastWithDuration(ResourceUtils.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showMessage(String msg) {
        showToastWithDuration(msg, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(String msg, int duration) {
        com.blankj.utilcode.util.ToastUtils.showShort(msg);
    }

    public static void showLongToast(String msg) {
        com.blankj.utilcode.util.ToastUtils.showLong(msg);
    }
}
