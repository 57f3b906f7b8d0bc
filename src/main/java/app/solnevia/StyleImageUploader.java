/*
 * Uploads an image file as a multipart form, then sets the returned URL as a voice style's
 * picture. uploadImageAndUpdate builds the request from the current token and an encrypted copy of
 * the customer map. It reads the encrypted reply and decrypts its data into a second BaseItem. It
 * then passes that item's url field, with the bean and title, to updateStyleImage. That method
 * posts id, title and imgUrl to the shared style update endpoint and, on success, posts a
 * CloneUpdateEvent on the default EventBus. The static helpers turn a Drawable into a Bitmap and
 * write the default avatar once to a PNG file in app storage.
 */
package app.solnevia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.net.AppConfig;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.Helper;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.TokenBean;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.DesCryptoUtils;

import com.mivivel.voice.business.solnevia.event.CloneUpdateEvent;
import rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;
import org.greenrobot.eventbus.EventBus;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 说明：上传音色图片并更新音色
 */
public class StyleImageUploader {
    public RxPermissions view;
    public RxErrorHandler errorHandler;

    public StyleImageUploader(Context context, RxPermissions view) {
        this.errorHandler = RxErrorHandler.builder().with(context).responseErrorListener(new ResponseErrorListener() {
            @Override
            public void handleResponseError(Context context, Throwable t) {
                if (t instanceof UnknownHostException) {

                }
            }
        }).build();
        this.view = view;
    }

    /**
     * A BitmapDrawable returns its own bitmap instance. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap of its intrinsic size, so a 48x48 vector gives a 48x48 bitmap. createBitmap
     * throws for a width or height of 0 or less, as with a drawable whose intrinsic size is -1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        if (bitmap == null) return null;

        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable draws at its previous bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the PNG path, or null in these cases: external storage is not mounted, the pictures
     * directory is unavailable, the folder cannot be created, or writing fails.
     */
    public static String getAvatarDefaultPath(Context context) {
        // 检查存储可用
        if (!android.os.Environment.MEDIA_MOUNTED.equals(
                android.os.Environment.getExternalStorageState())) {
            return null;
        }

        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) return null;

        File outDir = new File(dir, "app_avatars");
        if (!outDir.exists() && !outDir.mkdirs()) return null;

        File outFile = new File(outDir, "ic_avatar_default.png");
        // An existing file is returned as it is, so the drawable is rendered and written only on
        // the first call.
        if (outFile.exists()) return outFile.getPath();      // 缓存命中

        try {
            Drawable drawable = context.getDrawable(R.drawable.ic_avatar_default);
            if (drawable == null) return null;

            Bitmap bitmap = drawableToBitmap(drawable);
            if (bitmap == null) return null;

            // try-with-resources closes the stream. PNG is lossless, so the quality value 100 has
            // no effect on the output.
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
            return outFile.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 上传头像到服务器
     */
    public void uploadImageAndUpdate(String filePath, CelebrityAndCloneBean bean,String title) {
        OkHttpClient.Builder normalClientBuild = new OkHttpClient.Builder();
        try {
            // The query part carries the customer map as JSON, encrypted with DesCryptoUtils and
            // hex-encoded. Any exception while building the request is caught at the end and only
            // printed.
            String encrypt = DesCryptoUtils.bytesToHex(DesCryptoUtils.encrypt(JSON.toJSONString(NetWork.getCustomerMap()), DesCryptoUtils.getKey()));
            TokenBean token = AppConfig.getToken();
            String tokenStr = "";
            // Authorization becomes "type token" only when both parts are present; otherwise the
            // header is sent with an empty value.
            if (Helper.isNotNull(token) && !TextUtils.isEmpty(token.getTokenType()) && !TextUtils.isEmpty(token.getAccessToken())) {

                tokenStr = token.getTokenType() + " " + token.getAccessToken();
            }
            // The file is read only when OkHttp sends the body, so a missing file fails then,
            // through onFailure, and not here.
            File headImg = new File(filePath);

            Request request = new Request.Builder()
                    .url(NetWork.SOUNDMODEL_UPLOAD)
                    .header("Authorization", tokenStr)
                    .header("vapi", "1")
                    .post(new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            //添加表单类型消息
                            .addFormDataPart("file",
                                    headImg.getName(),
                                    RequestBody.create(
                                            MediaType.parse("image/*"), headImg))
                            .addFormDataPart("data",
                                    "")
                            .addFormDataPart("query",
                                    encrypt)
                            .build())
                    .build();
            Call call = normalClientBuild.build().newCall(request);
            // OkHttp runs these callbacks on its worker thread, so the toast and the follow-up
            // update start from that thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ToastUtils.showToastRes(R.string.net_error_tips);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The body is read once as a string, and a missing body is parsed as an empty
                    // string. The outer item's data is itself encrypted, so it is decrypted with
                    // the same key and parsed again before the url is read.
                    BaseItem decodeBaseItem = JSON.parseObject(response.body() != null ? response.body().string() : "", BaseItem.class);
                    if (decodeBaseItem == null) {
                        return;
                    }
                    final JSONObject jsonNode;
                    try {
                        decodeBaseItem = JSON.parseObject(DesCryptoUtils.decrypt(decodeBaseItem.getData(), DesCryptoUtils.getKey()), BaseItem.class);
                        // Returns quietly when the decrypted item or its data is empty, so no
                        // update is made and no event is posted.
                        if (decodeBaseItem == null || TextUtils.isEmpty(decodeBaseItem.getData())) {
                            return;
                        }
                        jsonNode = JSON.parseObject(decodeBaseItem.getData());
                        String url = jsonNode.getString("url");
                        updateStyleImage(url,bean,title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bean stops here. The url is sent as given, with the title passed in rather than the
     * bean's own title.
     */
    public final void updateStyleImage(String url, CelebrityAndCloneBean bean,String title) {
        if (bean == null) {
            return;
        }
        Map map = new HashMap<>();
        // Unlike saveClone and deleteClone, no status is sent; only id, title and imgUrl are.
        map.put("id", bean.getId());
        map.put("title", title);
        map.put("imgUrl", url);

        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_NEW_SOUND_STYLE_UPDATE, JSON.toJSONString(map), new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onSuccess(BaseItem t) {
                // The event is built with no arguments, so subscribers learn only that an update
                // succeeded and must reload to see the new picture.
                EventBus.getDefault().post(new CloneUpdateEvent());
            }

            @Override
            public void onError(int code, String msg) {
                // An error shows the server message as it is, with no fallback text.
                ToastUtils.showMessage(msg);
            }
        }));
    }


}
