/*
 * Collects a name and an optional cropped avatar for a voice clone, then either starts a new clone
 * or updates an existing one. The two static launchers set the mode. launchCloneDetailsActivity
 * passes a recording path, a description and record text, and leaves the type at 10000.
 * launchUpdateCloneDetails passes a CelebrityAndCloneBean and a type. onCreate reads the extras,
 * seeds mCurImgPath with the default avatar path, then wires the views and listeners. The avatar
 * path moves through a permission check, the gallery picker, a square crop and Luban compression,
 * each step replacing mCurImgPath, and Submit hands the final path and trimmed name to
 * CloneGenerator or StyleImageUploader before closing.
 */
package com.mivivel.voice.business.solnevia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lihang.ShadowLayout;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import voice.generation.CloneGenerator;
import voice.generation.GlideImageEngine;
import app.solnevia.StyleImageUploader;
import rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CloneDetailsActivity extends BaseActivity {
    /**
     * Type value that marks the update flow; the name field is prefilled from the bean only when
     * mLaunchActivityType equals it.
     */
    public static int mLaunchUpdate = 10001;
    public static String INTENT_EXTRA_FILEPATH_CLONE = "INTENT_EXTRA_FILEPATH_CLONE";
    public static String INTENT_EXTRA_CUR_DESCRIPTION_TEXT = "intent_extra_cur_description_text";
    public static String INTENT_EXTRA_RECORD_TEXT = "intent_extra_record_text";
    public static String INTENT_EXTRA_CELEBRITY_AND_CLONE = "intent_extra_celebrityandclone";
    public static String INTENT_EXTRA_ACTIVITY_TYPE = "intent_extra_activity_type";
    private EditText etName;
    private ShadowLayout btnSubmit;
    private ShadowLayout nameShadowLayout;
    private ShadowLayout btnCancel;
    private String curDescription;
    private String mRecordText = "";
    private String curFilePath;
    /**
     * Launch type: 10000, the default when no type extra is sent, means a new clone, and Submit
     * treats any other value as an update through mPresenter.
     */
    private int mLaunchActivityType = 10000;
    private CelebrityAndCloneBean updateCelebrityAndCloneBean;
    private View llChangeAvatar;
    private ImageView ivChangeAvatar;
    private boolean isChoose  = false;
    /**
     * Image path sent on Submit: it starts as the default avatar path, becomes the crop result
     * after picking, then becomes the compressed file, or the default again if compression yields
     * a file that is too large.
     */
    private String mCurImgPath;
    private StyleImageUploader mPresenter;
    private View getDecorView;
    private static final int SELECT_PIC_REQUEST_CODE = 1001;
    String[] permission;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null){
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Returns true only when an EditText is touched outside its window bounds. Example: a field at
     * left 40, top 200, sized 300x50 spans x 40 to 340 and y 200 to 250, so a touch at (100, 260)
     * fails y < 250 and returns true. Touches on an edge count as outside because the checks are
     * strict.
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(ev.getX() > left) || !(ev.getX() < right)
                    || !(ev.getY() > top) || !(ev.getY() < bottom);
        }
        return false;
    }


    /**
     * A null token means there is no window to hide the keyboard from, so nothing happens;
     * HIDE_NOT_ALWAYS leaves a keyboard that was force-shown in place.
     */
    private void HideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void launchCloneDetailsActivity(Activity activity, String filePath, String curDescription,String recordText) {
        Intent intent = new Intent(activity, CloneDetailsActivity.class);
        intent.putExtra(INTENT_EXTRA_FILEPATH_CLONE, filePath);
        intent.putExtra(INTENT_EXTRA_CUR_DESCRIPTION_TEXT, curDescription);
        intent.putExtra(INTENT_EXTRA_RECORD_TEXT, recordText);
        activity.startActivity(intent);
    }

    public static void launchUpdateCloneDetails(Activity activity, CelebrityAndCloneBean celebrityAndCloneBean, int launchActivityType){
        Intent intent = new Intent(activity, CloneDetailsActivity.class);
        intent.putExtra(INTENT_EXTRA_CELEBRITY_AND_CLONE,celebrityAndCloneBean);
        intent.putExtra(INTENT_EXTRA_ACTIVITY_TYPE,launchActivityType);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_clone_details);
        // Each extra is read only when present, so fields keep their defaults (null paths, empty
        // record text, type 10000) for any extra the chosen launcher did not send.
        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_FILEPATH_CLONE) != null) {
            curFilePath = getIntent().getStringExtra(INTENT_EXTRA_FILEPATH_CLONE);
        }

        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_CUR_DESCRIPTION_TEXT) != null) {
            curDescription = getIntent().getStringExtra(INTENT_EXTRA_CUR_DESCRIPTION_TEXT);
        }

        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_CELEBRITY_AND_CLONE) != null) {
            updateCelebrityAndCloneBean = (CelebrityAndCloneBean) getIntent().getSerializableExtra(INTENT_EXTRA_CELEBRITY_AND_CLONE);
        }

        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_ACTIVITY_TYPE) != null) {
            mLaunchActivityType = getIntent().getIntExtra(INTENT_EXTRA_ACTIVITY_TYPE, 10000);
        }

        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_RECORD_TEXT) != null) {
            mRecordText = getIntent().getStringExtra(INTENT_EXTRA_RECORD_TEXT);
        }

        // Created before the listeners so that Submit in the update flow can call
        // uploadImageAndUpdate; the default avatar path means a user who never picks an image
        // still submits the default path.
        mPresenter = new StyleImageUploader(this, new RxPermissions(this));
        mCurImgPath = StyleImageUploader.getAvatarDefaultPath(this);

        initView();
        initClick();
        TalkingDataUtils.trackMemberEvent("109003","进入Clone 命名和配图页面","clone-进入命名和配图页面");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    //初始化view
    private  void initView(){
        etName = findViewById(R.id.et_name);
        btnSubmit = findViewById(R.id.btn_submit);
        nameShadowLayout = findViewById(R.id.name_shadow_layout);
        btnCancel = findViewById(R.id.btn_cancel);
        llChangeAvatar = findViewById(R.id.ll_change_avatar);
        ivChangeAvatar = findViewById(R.id.iv_change_avatar);
        getDecorView = findViewById(R.id.getDecorView);

        // Prefills only in the update flow and only with a non-empty stored title; the new-clone
        // flow starts blank.
        if (mLaunchActivityType == mLaunchUpdate&&updateCelebrityAndCloneBean != null && !TextUtils.isEmpty(updateCelebrityAndCloneBean.getTitle())){
            etName.setText(updateCelebrityAndCloneBean.getTitle());
        }
    }

    private void initClick(){
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes the red error outline that an empty Submit sets, as soon as non-blank
                // text appears.
                if (!s.toString().trim().isEmpty()) {
                    nameShadowLayout.setStrokeWidth(0.0f);
                    nameShadowLayout.setLayoutBackground(Color.parseColor("#F1F5F6"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the name at 15 characters by deleting the character just before the cursor,
                // so a typed 16th character disappears at once and a toast explains the limit; the
                // delete re-enters this callback, which then does nothing because the length is
                // back to 15.
                if (s.toString().length() > 15) {
                    s.delete(etName.getSelectionStart() - 1, etName.getSelectionEnd());
                    ToastUtils.showMessage(getString(R.string.The_name_should));
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, which triggers the red
                // outline and toast.
                String name = etName.getText().toString().trim();
                if (name.isEmpty()) {
                    nameShadowLayout.setStrokeWidth(1.0f);
                    nameShadowLayout.setStrokeColor(Color.parseColor("#FF3838"));
                    nameShadowLayout.setLayoutBackground(Color.parseColor("#F1F5F6"));
                    ToastUtils.showMessage(getString(R.string.the_name_must));
                    return;
                }
                // Rejects a trimmed name over 15 characters with a toast and keeps the screen
                // open.
                if (name.length() > 15) {
                    Toast.makeText(CloneDetailsActivity.this, "The name should have a maximum of 15 characters", Toast.LENGTH_SHORT).show();
                    return;
                }

                TalkingDataUtils.trackMemberEvent("109005", "命名和配图页面 点击Submit按钮", "Clone-命名和配图页面 点击Submit按钮");
                // New clone: the waiting screen is started, then CloneGenerator starts with the
                // recording path, image path, description, name and record text. Any other type
                // uploads the image and updates the existing bean. Either way this screen then
                // closes.
                if (mLaunchActivityType == 10000){
                    CloneGeneratingActivity.launchCloneGeneratingActivity(CloneDetailsActivity.this);
                    CloneGenerator.getInstance().startClone(curFilePath, mCurImgPath,curDescription, name,mRecordText);
                }else {
                    mPresenter.uploadImageAndUpdate(mCurImgPath,updateCelebrityAndCloneBean,name);
                }
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the backdrop transparent, then closes after 100 ms on the main thread so
                // the cleared background can be drawn first; the analytics event below is sent
                // immediately, before the delayed close.
                getDecorView.setBackgroundColor(Color.parseColor("#00000000"));
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    doBack();
                }, 100);

                TalkingDataUtils.trackMemberEvent("109006", "命名和配图页面 点击Cancel按钮", "Clone-命名和配图页面 点击Cancel按钮");
            }


            // Only the new-clone flow reopens the recording screen; the update flow just closes.
            private void doBack(){
                if (mLaunchActivityType == 10000){
                    CloneRecordActivity.launchCloneRecordActivity(CloneDetailsActivity.this);
                }
                finish();
            }
        });


        llChangeAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkGalleryPermissionAndOpenGallery();
            }
        });
    }
    /**
     * Android 13 (API 33) and later need READ_MEDIA_IMAGES, and older versions need
     * READ_EXTERNAL_STORAGE. If the permission is already held the picker opens at once; otherwise
     * it is requested first.
     */
    private void checkGalleryPermissionAndOpenGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        if (XXPermissions.isGrantedPermissions(this, permission)) {
            //打开相册
            selectAvatar();
        } else {
           XXPermissions.with(this).permission(permission)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The picker opens only when every requested permission was granted; a
                        // partial grant shows a toast instead.
                        if (all){
                            //打开相册
                            selectAvatar();
                        }else {
                            ToastUtils.showMessage(getString(R.string.to_the_album));
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions,boolean b) {
                        // When the denial is permanent, the app's permission settings page is
                        // opened so the user can grant it there; an ordinary denial does nothing.
                        if(b){
                            XXPermissions.startPermissionActivity(CloneDetailsActivity.this, permissions);
                        }
                    }
                });

        }
    }
    private void selectAvatar() {
        String fileName = String.format(Locale.US, "%s.png", System.currentTimeMillis());
        File destinationFile = new File(getExternalFilesDir(null), "avatars");
        if (!destinationFile.exists())
            destinationFile.mkdirs();
        Uri destinationUri = Uri.fromFile(new File(destinationFile, fileName));

        // Single-image gallery without camera or preview; the picked image goes through the crop
        // engine below, and the cropped file comes back as getCutPath in onResult.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(new GlideImageEngine())
            .setSelectionMode(1)
            .setLanguage(2)
            .isPreviewImage(false)
            .isDisplayCamera(false)
                .setCropEngine(new CropFileEngine() {
                    @Override
                    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                        UCrop.Options options = new UCrop.Options();
                        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
                        //隐藏底部容器，默认：false
                        options.setHideBottomControls(true);
                        //状态栏颜色
                        options.setStatusBarColor(ContextCompat.getColor(CloneDetailsActivity.this, R.color.c121124));
                        //标题栏颜色
                        options.setToolbarColor(ContextCompat.getColor(CloneDetailsActivity.this, R.color.c121124));
                        //图片编辑主题色
                        options.setToolbarWidgetColor(ContextCompat.getColor(CloneDetailsActivity.this, R.color.ps_color_white));
                        //裁剪框尺寸
                        options.withAspectRatio(1, 1);
                        // The circular dim overlay with no frame shows the round shape in which
                        // the avatar is later displayed by circleCropTransform.
                        options.setCircleDimmedLayer(true);
                        options.setShowCropFrame(false);
                        //绘制网格
                        options.setShowCropGrid(false);
                        //压缩格式，默认JPEG，PNG，可以让透明图片裁剪后保存透明效果
                        options.setCompressionFormat(Bitmap.CompressFormat.PNG);

                        // Starts UCrop from the picker's fragment with the source, destination and
                        // request code the picker supplied, so the crop result returns to the
                        // picker.
                        UCrop.of(srcUri, destinationUri)
                                .withOptions(options)
                                .start(fragment.getContext(), fragment, requestCode);
                    }
                })
            .forResult(new OnResultCallbackListener<LocalMedia>() {
                @Override
                public void onResult(ArrayList<LocalMedia> result) {
                    // A result without a cut path means cropping produced no file, so the path and
                    // preview stay unchanged and a toast asks the user to crop.
                    if (result != null && result.size() > 0 && result.get(0).getCutPath() != null) {
                        mCurImgPath = result.get(0).getCutPath();
                        // Compression runs asynchronously; until its callback fires, mCurImgPath
                        // holds the uncompressed crop, and the preview always shows the crop.
                        compressFileWithLuban(mCurImgPath);
                        Glide.with(CloneDetailsActivity.this).load(mCurImgPath).apply(RequestOptions.circleCropTransform()).into(ivChangeAvatar);
                        isChoose = true;
                    }else{
                        ToastUtils.showMessage(getString(R.string.crop_the_image));
                    }
                }

                @Override
                public void onCancel() {

                }
            });
    }
    /**
     * If the file is missing, only a log line is written and mCurImgPath keeps the crop path.
     */
    private void compressFileWithLuban(String filePath) {
        File imageFile = new File(filePath);
        if (imageFile.exists()) {
            // Files under about 50 KB are left uncompressed because of ignoreBy(50), and the
            // filter keeps empty paths and .gif files out of compression.
            Luban.with(this)
                    .load(imageFile) // 传入要压缩的图片文件
                    .ignoreBy(50)
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                        } // 过滤掉不需要压缩的图片类型
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // 压缩开始前调用
                        }

                        @Override
                        public void onSuccess(int index, File file) {

                            // The limit is 500 * 1024 = 512000 bytes, so a 600 KB (614400-byte)
                            // result is rejected. A rejected result resets the avatar image and
                            // the stored path to the default.
                            if (file.length() > 500 *1024){
                                ToastUtils.showMessage(getString(R.string.too_large));
                                isChoose = false;
                                ivChangeAvatar.setImageResource(R.drawable.ic_avatar_default);
                                mCurImgPath = StyleImageUploader.getAvatarDefaultPath(CloneDetailsActivity.this);
                            } else {
                                // An accepted result replaces the crop path, so Submit sends the
                                // compressed file.
                                mCurImgPath = file.getPath();
                            }
                        }

                        @Override
                        public void onError(int index, Throwable e) {
                            // 压缩处理发生错误时调用
                            Log.e("***","error");
                        }
                    }).launch();
        } else {
            Log.e("*****","图片不存在");
        }
    }
}
