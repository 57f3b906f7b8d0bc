/*
 * Collects a category, a name and a picture for uploading a voice item, and leaves the actual
 * picture picking and uploading to a listener supplied by the caller. The category is picked from
 * a fixed list in a drop-down popup anchored to the category text. The caller hands the chosen
 * picture back through setAddPicture, which also marks the picture as present. The upload is
 * forwarded only once all three fields are filled in.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.business.mine.minevoice.MineVoiceItem;
import com.mivivel.voice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UploadVoiceDialog extends LoadingDialog implements View.OnClickListener {

    private TextView tvCategory;
    private EditText etName;
    private ImageView ivAddPicture;
    private ImageButton ibUpload;
    /**
     * Item passed back in uploadVoice. The theme-based constructor leaves it null.
     */
    private MineVoiceItem item;
    private onAddPictureListener listener;
    /**
     * Picture gate for the upload. It is set by setAddPicture or directly through
     * setUploadedPicture.
     */
    private boolean isUploadedPicture = false;
    //分类集合
    private List<String> categoryTitleList = new ArrayList<String>() {
        {
            // Entries appear in the popup in this order, and the chosen string is copied into
            // tvCategory and sent as the upload category.
            add(new String("网红直播"));
            add(new String("女声日常"));
            add(new String("男声日常"));
            add(new String("吃鸡专用"));
            add(new String("动漫卡通"));
            add(new String("王者荣耀"));
            add(new String("搞怪鬼畜"));
            add(new String("影视人物"));
            add(new String("偶像明星"));
            add(new String("其它精选"));
        }
    };

    public UploadVoiceDialog(Activity activity, MineVoiceItem item) {
        super(activity);
        this.item = item;
    }

    public UploadVoiceDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_voice);
        tvCategory = findViewById(R.id.tv_category);
        etName = findViewById(R.id.et_name);
        ivAddPicture = findViewById(R.id.iv_add_picture);
        ibUpload = findViewById(R.id.ib_upload);
        tvCategory.setOnClickListener(this);
        ivAddPicture.setOnClickListener(this);
        ibUpload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener every click is ignored, including opening the category popup, so
        // setListener has to be called before the user interacts.
        if (null == listener) return;
        if (id == R.id.ib_upload) {
            // An empty category, an empty name or no picture shows a toast and skips the upload.
            if (tvCategory.getText().toString().length() == 0 || etName.getText().toString().length() == 0 || !isUploadedPicture) {
                ToastUtil.show("请补充完整");
                return;
            }
            // The typed name is passed as the desc argument.
            listener.uploadVoice(item, tvCategory.getText().toString(), etName.getText().toString());
        } else if (id == R.id.iv_add_picture) {
            listener.addPicture();
        } else if (id == R.id.tv_category) {
            initPopupWindow(v);
        }
    }

    public void setAddPicture(Bitmap bitmap) {
        // Before onCreate the view is still null, so the call is ignored and the picture flag
        // stays false.
        if (null == ivAddPicture) return;
        ivAddPicture.setImageBitmap(bitmap);
        isUploadedPicture = true;
    }

    public void setListener(onAddPictureListener listener) {
        this.listener = listener;
    }

    public interface onAddPictureListener {
        void uploadVoice(MineVoiceItem item, String category, String desc);

        void addPicture();
    }

    /**
     * 初始化分类选择列表
     */
    private void initPopupWindow(View v) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_choose_category, null, false);
        // Popup width matches the category text view, and -2 is WRAP_CONTENT for the height.
        final PopupWindow popupWindow = new PopupWindow(view, tvCategory.getWidth(), -2);
        // Touches outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        ListView lvCategory = view.findViewById(R.id.lv_category);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.popup_category_item, categoryTitleList);
        lvCategory.setAdapter(adapter);
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped entry from the adapter, writes it into the category field and
                // closes the popup.
                String category = (String) parent.getAdapter().getItem(position);
                tvCategory.setText(category);
                popupWindow.dismiss();
            }
        });
        // Anchored below tvCategory itself rather than the clicked view.
        popupWindow.showAsDropDown(tvCategory);
    }

    public void setUploadedPicture(boolean uploadedPicture) {
        isUploadedPicture = uploadedPicture;
    }

}
