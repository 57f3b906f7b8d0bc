/*
 * Lets the user edit or delete one stored contact that arrives as a serialized SimContactBean.
 * onCreate binds the views and copies every field of the incoming contact into activity fields. It
 * then wires listeners that open the content, time and remind pickers, whose launchers write back
 * into those same fields and labels. Confirm builds a new bean from the fields, hands it to
 * ContactManager.updateContact and returns RESULT_OK with "is_updated". Delete, after a
 * confirmation dialog, removes the contact by id and returns "is_deleted". The launchers are field
 * initializers so they are registered before the activity starts, as AndroidX requires.
 */
package com.mivivel.voice.business.simcall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.simcall.bean.CallContentBean;
import com.mivivel.voice.business.simcall.bean.SimContactBean;
import com.mivivel.voice.business.simcall.util.CallContentManager;
import com.mivivel.voice.business.simcall.util.ContactManager;
import com.mivivel.voice.business.simcall.view.DeleteConfirmDialog;

public class ContactEditSimCallActivity extends BaseActivity {

    /**
     * initDataFromIntent reads the contact under this key; if it is absent the screen shows an
     * error toast and finishes.
     */
    public static final String EXTRA_CONTACT_DATA = "extra_contact";

    // UI 控件
    private EditText etName, etPhone;
    private TextView tvContentValue;
    private TextView tvTimeValue, tvRemindValue;
    private TextView tvAvatarText;
    private View ivAvatarDefault;
    private FrameLayout flAvatar;

    // 专门接收时间选择的启动器
    private final ActivityResultLauncher<Intent> mTimeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled picker or one returning no data leaves the current time fields and
                // label untouched.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    // Missing extras fall back to type 0, 0 seconds, not custom; type 0 is shown
                    // as "right now" by getTimeDisplayText.
                    mTimeType = data.getIntExtra("time_type", 0);
                    mTimeSeconds = data.getIntExtra("time_seconds", 0);
                    mTimeIsCustom = data.getBooleanExtra("is_custom", false);
                    String timeDisplay = data.getStringExtra("time_display");
                    // The label uses the picker's own display text rather than getTimeDisplayText,
                    // so a missing "time_display" extra leaves it blank.
                    tvTimeValue.setText(timeDisplay);
                }
            }
    );

    // 数据同步字段
    private SimContactBean mOriginalContact;
    /**
     * Copied from the original contact and never changed on this screen; it is reused unchanged
     * when saving.
     */
    private int mAvatarColor;
    /**
     * Id of the bound call content; saveAndExit treats a value of 0 or less as no content when
     * deciding the default flag.
     */
    private long mSelectedContent;
    private String mContentText;
    private int mTimeType, mTimeSeconds;
    private boolean mTimeIsCustom;
    private int mRemindType;
    private String mRingtoneName;
    /**
     * The ringtone of the active remind type; it mirrors either the Rv or the Ro pair below, or is
     * cleared for vibrate only.
     */
    private Uri mRingtoneUri;
    /**
     * Ring-and-vibrate (Rv, type 0) and ring-only (Ro, type 1) ringtones are kept separately, so
     * switching modes keeps the other mode's choice.
     */
    private String ringtoneNameRv,ringtoneNameRo;
    private Uri ringtoneUriRv, ringtoneUriRo;

    // 提醒方式选择结果接收器，按提醒类型同步当前铃声
    private final ActivityResultLauncher<Intent> mRemindLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    // A missing extra defaults to type 0, ring and vibrate.
                    mRemindType = data.getIntExtra("key_remind_type", 0);
                    ringtoneNameRv = data.getStringExtra("key_ringtone_name_rv");
                    ringtoneUriRv = (Uri) data.getParcelableExtra("key_ringtone_uri_rv");
                    ringtoneNameRo = data.getStringExtra("key_ringtone_name_ro");
                    ringtoneUriRo = (Uri) data.getParcelableExtra("key_ringtone_uri_ro");
                    // Picks the active ringtone from the pair matching the type; a type outside 0
                    // to 2 leaves the label and active ringtone as they were.
                    switch (mRemindType) {
                        case 0:
                            tvRemindValue.setText(R.string.sim_call_remind_type_ring_vibrate);
                            mRingtoneName = ringtoneNameRv;
                            mRingtoneUri = ringtoneUriRv;
                            break;
                        case 1:
                            tvRemindValue.setText(R.string.sim_call_remind_type_ring_only);
                            mRingtoneName = ringtoneNameRo;
                            mRingtoneUri = ringtoneUriRo;
                            break;
                        case 2:
                            tvRemindValue.setText(R.string.sim_call_remind_type_vibrate_only);
                            // Vibrate only clears the active ringtone but keeps both stored pairs,
                            // so picking a ring mode later can restore them.
                            mRingtoneName = "";
                            mRingtoneUri = null;
                            break;
                    }
                }
            }
    );

    // 内容选择结果接收器
    private final ActivityResultLauncher<Intent> mContentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    // -1 marks a missing extra, and such a result is ignored.
                    long selectedId = result.getData().getLongExtra("selected_content", -1L);
                    if (selectedId != -1L) {
                        // If the id no longer resolves to content, the previous selection and
                        // label stay.
                        CallContentBean content = CallContentManager.getInstance().getCallContentById(selectedId);
                        if (content != null) {
                            mSelectedContent = content.getId();
                            mContentText = content.getName();
                            tvContentValue.setText(mContentText);
                        }
                    }
                }
            }
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound before data fills them, and the name watcher is added
        // after the name is set, so updateAvatar is called explicitly during data init.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_call_contact_edit);

        initView();
        // finish() here only schedules closing, so the listener and click setup below still run.
        initDataFromIntent();
        initInputListener();
        initClick();
    }

    private void initView() {
        etName = findViewById(R.id.et_name);
        etPhone = findViewById(R.id.et_phone);
        tvContentValue = findViewById(R.id.tv_content_value);
        tvTimeValue = findViewById(R.id.tv_time_value);
        tvRemindValue = findViewById(R.id.tv_remind_value);
        tvAvatarText = findViewById(R.id.tv_avatar_text);
        ivAvatarDefault = findViewById(R.id.iv_avatar_default);
        flAvatar = findViewById(R.id.fl_avatar);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    private void initDataFromIntent() {
        mOriginalContact = (SimContactBean) getIntent().getSerializableExtra(EXTRA_CONTACT_DATA);
        if (mOriginalContact == null) {
            Toast.makeText(this, R.string.sim_call_label_error_data, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 初始化基础信息
        etName.setText(mOriginalContact.getName());
        etPhone.setText(mOriginalContact.getPhone());

        // 初始化头像
        mAvatarColor = mOriginalContact.getAvatarColor();
        // Tints the avatar frame's background drawable with the stored colour.
        flAvatar.getBackground().setTint(mAvatarColor);
        updateAvatar();

        // 初始化内容
        mSelectedContent = mOriginalContact.getBindCallContentId();
        mContentText = mOriginalContact.getContent();  // 直接使用实体类中的content
        // A null content shows the empty placeholder, while mContentText itself stays null and is
        // saved as null.
        tvContentValue.setText(mContentText == null ? getString(R.string.sim_call_label_empty): mContentText);

        // 初始化拨打时间
        mTimeType = mOriginalContact.getTimeType();
        mTimeSeconds = mOriginalContact.getTimeSeconds();
        mTimeIsCustom = mOriginalContact.isTimeIsCustom();
        // Type 0 means "right now"; any other type is formatted by getTimeDisplayText.
        if (mTimeType == 0) {
            tvTimeValue.setText(R.string.sim_call_time_right_now);
        } else {
            tvTimeValue.setText(getTimeDisplayText());
        }

        // 初始化提示方式
        mRemindType = mOriginalContact.getRemindType();
        mRingtoneName = mOriginalContact.getRingtoneName();
        // The active ringtone URI comes straight from the bean as a Uri, while the per-mode URIs
        // are stored as strings and parsed; a null or empty string becomes null.
        mRingtoneUri = mOriginalContact.getRingtoneUri();
        ringtoneNameRv = mOriginalContact.getRingtoneNameRv();
        ringtoneUriRv = TextUtils.isEmpty(mOriginalContact.getRingtoneUriStrRv()) ? null : Uri.parse(mOriginalContact.getRingtoneUriStrRv());
        ringtoneNameRo = mOriginalContact.getRingtoneNameRo();
        ringtoneUriRo = TextUtils.isEmpty(mOriginalContact.getRingtoneUriStrRo()) ? null : Uri.parse(mOriginalContact.getRingtoneUriStrRo());
        // Only the label is derived from the type here; the active ringtone is taken as stored
        // instead of being re-picked from the Rv/Ro pair.
        updateRemindDisplay();
    }

    private void updateRemindDisplay() {
        // 显示文本
        switch (mRemindType) {
            case 0:
                tvRemindValue.setText(R.string.sim_call_remind_type_ring_vibrate);
                break;
            case 1:
                tvRemindValue.setText(R.string.sim_call_remind_type_ring_only);
                break;
            case 2:
                tvRemindValue.setText(R.string.sim_call_remind_type_vibrate_only);
                break;
        }
    }



    private void initInputListener() {
        etName.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the avatar initial follows the name as it is typed.
                updateAvatar();
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Shows the first character of the trimmed name, for example "  Amy" gives "A"; an empty or
     * all-space name shows the default icon instead.
     */
    private void updateAvatar() {
        String name = etName.getText().toString().trim();
        if (name.isEmpty()) {
            tvAvatarText.setVisibility(View.GONE);
            ivAvatarDefault.setVisibility(View.VISIBLE);
        } else {
            tvAvatarText.setVisibility(View.VISIBLE);
            ivAvatarDefault.setVisibility(View.GONE);
            tvAvatarText.setText(String.valueOf(name.charAt(0)));
        }
    }

    private void initClick() {
        // 内容选择
        findViewById(R.id.ll_content).setOnClickListener(v -> {
            Intent intent = new Intent(this, ContentListSimCallActivity.class);
            // Passes the current id so the list can show the current choice.
            intent.putExtra("selected_content", mSelectedContent);
           mContentLauncher.launch(intent);
        });

        // 时间选择
        findViewById(R.id.ll_time).setOnClickListener(v -> {
            Intent intent = new Intent(this, ContactAddTimeSimCallActivity.class);
            // Seeds the time picker with the current settings so reopening it starts from them.
            intent.putExtra("init_type", mTimeType);
            intent.putExtra("init_seconds", mTimeSeconds);
            intent.putExtra("init_is_custom", mTimeIsCustom);
            mTimeLauncher.launch(intent);
        });

        // 拨打提醒
        findViewById(R.id.ll_remind).setOnClickListener(v -> {
            Intent intent = new Intent(this, ContactAddRemindSimCallActivity.class);
            intent.putExtra("extra_init_remind_type", mRemindType);
            intent.putExtra("extra_init_ringtone_name_rv", ringtoneNameRv);
            // URIs are sent as strings with null as "", while the remind launcher reads the
            // returned URIs back as Parcelable Uri extras.
            intent.putExtra("extra_init_ringtone_uri_rv", ringtoneUriRv != null ? ringtoneUriRv.toString() : "");
            intent.putExtra("extra_init_ringtone_name_ro", ringtoneNameRo);
            intent.putExtra("extra_init_ringtone_uri_ro", ringtoneUriRo != null ? ringtoneUriRo.toString() : "");
            mRemindLauncher.launch(intent);
        });

        // 完成修改
        findViewById(R.id.btn_confirm).setOnClickListener(v -> saveAndExit());

        // 删除联系人
        findViewById(R.id.tv_delete).setOnClickListener(v -> showDeleteConfirmDialog());
    }

    /**
     * 时间显示文本计算
     */
    private String getTimeDisplayText() {
        if (mTimeType == 0) {
            return getString(R.string.sim_call_time_right_now);
        }

        // Preset durations get their own label only when not custom; a custom 60 seconds falls
        // through and shows "00:01:00".
        if (!mTimeIsCustom) {
            if (mTimeSeconds == 5) return getString(R.string.sim_call_time_5s);
            if (mTimeSeconds == 10) return getString(R.string.sim_call_time_10s);
            if (mTimeSeconds == 30) return getString(R.string.sim_call_time_30s);
            if (mTimeSeconds == 60) return getString(R.string.sim_call_time_1min);
            if (mTimeSeconds == 300) return getString(R.string.sim_call_time_5min);
            if (mTimeSeconds == 600) return getString(R.string.sim_call_time_10min);
        }

        // Example: 3725 seconds gives 1 hour, 2 minutes, 5 seconds, shown as "01:02:05"; hours are
        // not wrapped, so 90000 gives "25:00:00".
        int hours = mTimeSeconds / 3600;
        int minutes = (mTimeSeconds % 3600) / 60;
        int seconds = mTimeSeconds % 60;
        return String.format( "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * 保存数据并退出
     */
    private void saveAndExit() {
        // The trimmed text is what gets saved.
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();

        // A fresh bean is built instead of changing the original, so only the fields set below and
        // the original contact id carry over.
        SimContactBean updatedContact = new SimContactBean(name, phone, mAvatarColor);
        updatedContact.setContactId(mOriginalContact.getContactId());
        updatedContact.setContent(mContentText);
        updatedContact.setBindCallContentId(mSelectedContent);

        // 保持默认联系人状态（如果原始是默认，根据是否绑定了内容决定）
        if (mOriginalContact.isDefaultContact()) {
            updatedContact.setDefaultContact(mSelectedContent <= 0);
        }

        updatedContact.setTimeType(mTimeType);
        updatedContact.setTimeSeconds(mTimeSeconds);
        updatedContact.setTimeIsCustom(mTimeIsCustom);
        updatedContact.setRemindType(mRemindType);
        updatedContact.setRingtoneName(mRingtoneName);
        updatedContact.setRingtoneUri(mRingtoneUri);
        updatedContact.setRingtoneNameRv(ringtoneNameRv);
        // Null URIs are stored as "", which initDataFromIntent turns back into null through its
        // TextUtils.isEmpty check.
        updatedContact.setRingtoneUriStrRv(ringtoneUriRv == null ? "" :ringtoneUriRv.toString());
        updatedContact.setRingtoneNameRo(ringtoneNameRo);
        updatedContact.setRingtoneUriStrRo(ringtoneUriRo == null ? "" :ringtoneUriRo.toString());

        ContactManager.getInstance().updateContact(updatedContact);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("is_updated", true);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * 显示删除确认弹窗
     */
    private void showDeleteConfirmDialog() {
        // Nothing is deleted unless the dialog's listener fires.
        DeleteConfirmDialog dialog = new DeleteConfirmDialog(this);
        dialog.setListener(() -> {
            // Deletes by the original contact's id, ignoring any unsaved edits.
            ContactManager.getInstance().deleteContact(mOriginalContact.getContactId());
            // 通过 Intent 通知 List 页删除成功
            Intent resultIntent = new Intent();
            resultIntent.putExtra("is_deleted", true);
            // The result is set before finish() so the caller receives "is_deleted".
            setResult(RESULT_OK, resultIntent);
            Toast.makeText(this, R.string.sim_call_label_delete_success, Toast.LENGTH_SHORT).show();
            finish();
        });
        dialog.show();
    }
}
