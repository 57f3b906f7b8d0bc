/*
 * Shows short text messages through the blankj ToastUtils library, and can build a centered custom
 * toast view inflated from widget_toast_layout with the message in tv_toast_text. The two static
 * Toast fields hold toasts built by the private init methods from that view, and closeLoadingToast
 * cancels the loading one if it was built.
 */
package com.mivivel.voice.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseApplication;
import util.ResourceUtils;

public class ToastUtil {

    /**
     * Assigned only by initLoadingToast; stays null until then.
     */
    private static Toast loadingToast;
    private static Toast normalToast;

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(int msgId) {
        // Resolves the string resource id to text first, so both overloads end up showing plain
        // text.
        show(ResourceUtils.getString(msgId), Toast.LENGTH_SHORT);
    }

    public static void show(String msg, int duration) {
        ToastUtils.showShort(msg);
    }

    public static void closeLoadingToast() {
        // Returns without effect when no loading toast has been built.
        if (loadingToast == null) {
            return;
        }
        loadingToast.cancel();
    }

    private static void initLoadingToast(String message) {
        View toastView = initToastView(message);
        // Built on the application's base context rather than an activity, so the toast does not
        // depend on any screen's lifetime.
        loadingToast = new Toast(BaseApplication.getInstance().getBaseContext());
        loadingToast.setGravity(Gravity.CENTER, 0, 0);
        loadingToast.setView(toastView);
    }

    private static void initNormalToast(String message) {
        View toastView = initToastView(message);
        normalToast = new Toast(BaseApplication.getInstance().getBaseContext());
        normalToast.setGravity(Gravity.CENTER, 0, 0);
        normalToast.setView(toastView);
    }

    public static View initToastView(String message) {
        // This also changes the library's shared default maker to center gravity, so later
        // ToastUtils toasts in the app appear centered too.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
        LayoutInflater inflater = LayoutInflater.from(BaseApplication.getInstance().getBaseContext());
        //加载Toast布局
        View toastView = inflater.inflate(R.layout.widget_toast_layout, null);
        //获取布局中的View控件
        TextView toast_text = (TextView) toastView.findViewById(R.id.tv_toast_text);
        //设置消息内容
        toast_text.setText(message);
        return toastView;
    }

    /**
     * Both loading methods pass only the text to ToastUtils.showShort and do not create loadingToast.
     */
    public static void setLoadingToast(String message) {
        ToastUtils.showShort(message);
    }

    public static void showLoadingToast(String message) {
        ToastUtils.showShort(message);
    }

}
