/*
 * Uploads an image for a cloned voice, then saves the returned image URL together with a new title
 * for that clone. updateFile sends the file as multipart form data with a DES-encrypted customer
 * query and the stored token. It decrypts the response into a second BaseItem whose data holds the
 * uploaded url. postSoundmodelSoundStyleUpdate then sends that url with the clone id and title,
 * and posts a CloneUpdateEvent on success. getDrawableFilePath separately writes the bundled
 * default avatar drawable as a PNG under the app's external pictures directory and returns its
 * path.
 */
package com.mivivel.voice.business.solnevia.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.event.CloneUpdateEvent;
import com.mivivel.voice.net.AppConfig;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.Helper;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.TokenBean;
import com.mivivel.voice.utils.DesInfoUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import rxpermissions.RxPermissions;

public class CloneDetailsPresenter implements BasePresenter {
    private RxErrorHandler mErrorHandler;
    private RxPermissions mRxPermissions;
    private final static String TAG = "测试ResourceToFileUtil";
    private final static String FILE_DIR = "app_avatars";
    /**
     * getDrawableFilePath returns this file as it is once it exists, so the drawable is written
     * out only on the first successful call.
     */
    private final static String FILE_NAME = "ic_avatar_default.png";

    public CloneDetailsPresenter(Context context, RxPermissions permission) {
        this.mErrorHandler = RxErrorHandler.builder().with(context).responseErrorListener(new ResponseErrorListener() {
            @Override
            public void handleResponseError(Context context, Throwable t) {
                if (t instanceof UnknownHostException) {

                }
            }
        }).build();
        this.mRxPermissions = permission;
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn at its intrinsic
     * size onto a new ARGB_8888 bitmap. A drawable with intrinsic width or height of -1 or 0, such
     * as a plain color, makes Bitmap.createBitmap throw IllegalArgumentException.
     * getDrawableFilePath's catch turns that into a null path.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        if (bitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas(bitmap);
        // Without bounds matching the canvas, the drawable would draw into its current bounds,
        // which may be empty, and leave the bitmap blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns null when external storage is not mounted, when the app's pictures directory or its
     * subfolder is unavailable, or when the drawable can't be loaded, converted or written. Any
     * exception in writing is caught and also gives null.
     */
    public static String getDrawableFilePath(Context context) {
        // 判断 sdcard 目录是否可用
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        // 获取外部存储目录
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (null == dir) {
            return null;
        }

        // 获取图片目录
        File pictureDir = new File(dir, FILE_DIR);
        if (!pictureDir.exists()) {
            // 若文件目录不存在，则新建一个目录
            if (!pictureDir.mkdirs()) {
                return null;
            }
        }

        // 获取文件
        File file = new File(pictureDir, FILE_NAME);
        if (file.exists()) {
            return file.getPath();
        }

        try {
            // 获取位图
            Drawable icon = context.getDrawable(R.drawable.ic_avatar_default);
            if (icon == null) {
                return null;
            }
            Bitmap bitmap = drawableToBitmap(icon);
            if (bitmap == null) {
                return null;
            }

            // 输出文件到外部存储目录中
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                return file.getPath();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The upload runs asynchronously through OkHttp's enqueue, and the caller gets no return
     * value. Success is signalled only by the CloneUpdateEvent posted after the follow-up update.
     * Exceptions while building the request are only printed.
     */
    public void updateFile(String path, CelebrityAndCloneBean cloneBean, String title) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        try {
            // The customer map is turned into JSON, DES-encrypted with DesInfoUtil's key and
            // hex-encoded; that string becomes the query form part.
            String query = JSON.toJSONString(NetWork.getCustomerMap());
            String des = DesInfoUtil.toHexString(DesInfoUtil.encrypt(query, DesInfoUtil.getKey()));
            TokenBean tokenBean = AppConfig.getToken();
            // Without both a token type and an access token, the Authorization header is sent as
            // an empty string. For example, type Bearer and token abc give "Bearer abc".
            String token = "";
            if (Helper.isNotNull(tokenBean) && !TextUtils.isEmpty(tokenBean.getTokenType()) && !TextUtils.isEmpty(tokenBean.getAccessToken())) {
                token = tokenBean.getTokenType() + " " + tokenBean.getAccessToken();
            }

            File file = new File(path);
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                    .addFormDataPart("data", "")
                    .addFormDataPart("query", des).build();
            Request request = new Request.Builder()
                    .url(NetWork.SOUNDMODEL_UPLOAD)
                    .header("Authorization", token)
                    .header("vapi", "1").post(body).build();
            OkHttpClient client = builder.build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ToastUtil.show(R.string.net_error_tips);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The response is parsed twice. The outer BaseItem's data is encrypted, and
                    // decrypting it gives another BaseItem whose data is a JSON object carrying
                    // the url.
                    String data = response.body() != null ? response.body().string() : "";
                    BaseItem baseItem = JSON.parseObject(data, BaseItem.class);
                    // A body that parses to null ends the flow without a message or follow-up
                    // request; failures in decrypting or parsing the inner item are only printed.
                    if (baseItem == null) {
                        return;
                    }
                    try {
                        String json = DesInfoUtil.decrypt(baseItem.getData(), DesInfoUtil.getKey());
                        baseItem = JSON.parseObject(json, BaseItem.class);
                        if (baseItem == null || TextUtils.isEmpty(baseItem.getData())) {
                            return;
                        }
                        String imgUrl = JSON.parseObject(baseItem.getData()).getString("url");
                        postSoundmodelSoundStyleUpdate(imgUrl, cloneBean, title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新音色的标题和图片地址
    private void postSoundmodelSoundStyleUpdate(String imgUrl, CelebrityAndCloneBean cloneBean, String title) {
        // A null cloneBean means the uploaded image's URL is not saved and no message is shown. On
        // error the server message is toasted as given.
        if (cloneBean == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("id", cloneBean.getId());
        map.put("title", title);
        map.put("imgUrl", imgUrl);
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_NEW_SOUND_STYLE_UPDATE, JSON.toJSONString(map),
                new BaseCallback(new BaseCallback.BaseInterface() {
                    @Override
                    public void onError(int error, String msg) {
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void onSuccess(BaseItem baseItem) {
                        EventBus.getDefault().post(new CloneUpdateEvent());
                    }
                }));
    }
}
