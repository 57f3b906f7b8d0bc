/*
 * Collects a category, a name and a picture for a VoiceEntry before handing them to an
 * UploadCallback. Tapping the category text opens a drop-down list of the fixed categories below
 * it, and tapping the picture asks the callback to pick one. setPicture then displays a bitmap and
 * records that a picture exists. The upload button passes the entry, category and name to the
 * callback only when all three inputs are present; otherwise it shows a toast. Until setCallback
 * has been called, no click does anything.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.utils.ToastUtils;
import voice.mine.VoiceEntry;

import java.util.ArrayList;
import java.util.List;

public class VoiceUploadDialog extends LoadingDialog implements View.OnClickListener{

	public TextView categoryView;
	public EditText nameInput;
	public ImageView pictureView;
	public ImageButton uploadButton;

	public VoiceEntry target;
	public UploadCallback callback;

	public List<String> categories = new ArrayList<String>() {
		{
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

	/**
	 * Becomes true only in setPicture and is never reset; upload requires it.
	 */
	public boolean hasPicture = false;
	
	public VoiceUploadDialog(Activity activity, VoiceEntry voice) {
		super(activity);
		target = voice;
	}

	public final void showCategoryPopup(View anchor) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_choose_category, null, false);
		// The popup takes the category view's width at the moment it opens and is shown as a
		// drop-down beneath that view.
		final PopupWindow popupWindow = new PopupWindow(view, categoryView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);

		ListView listView = view.findViewById(R.id.lv_category);

		BaseAdapter arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.popup_category_item, categories);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen text goes into the category view, which the upload check later reads,
				// and then the popup closes.
				String name = (String) parent.getAdapter().getItem(position);
				categoryView.setText(name);
				popupWindow.dismiss();
			}
		});
		popupWindow.showAsDropDown(categoryView);
	}

	public void setPicture(Bitmap bitmap) {
		// Called before onCreate has bound the view, the bitmap is dropped and hasPicture stays
		// false.
		if (pictureView == null) {
			return;
		}
		pictureView.setImageBitmap(bitmap);
		hasPicture = true;
	}

	public void setCallback(UploadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Without a callback every click is ignored, including opening the category list.
		if (callback == null) {
			return;
		}
		if (id == R.id.tv_category) {
			showCategoryPopup(v);
		} else if (id == R.id.iv_add_picture) {
			callback.onPickPicture();
		} else if (id == R.id.ib_upload) {
			// Text is not trimmed, so a name of only spaces passes; the dialog is not dismissed
			// after upload is requested.
			if (categoryView.getText().toString().length() == 0
					|| nameInput.getText().toString().length() == 0 || !hasPicture) {
				ToastUtils.showMessage("请补充完整");
			} else {
				callback.upload(target, categoryView.getText().toString(), nameInput.getText().toString());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_upload_voice);

		// 初始化视图
		categoryView = findViewById(R.id.tv_category);
		nameInput = findViewById(R.id.et_name);
		pictureView = findViewById(R.id.iv_add_picture);
		uploadButton = findViewById(R.id.ib_upload);

		// 注册事件监听
		categoryView.setOnClickListener(this);
		pictureView.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
	}

	public interface UploadCallback {
		/**
		 * 选择图片
		 */
		void onPickPicture();
		/**
		 * 请求上传
		 */
		void upload(VoiceEntry entry, String cate, String name);
	}
}
