/*
 * Runs a dial-pad screen for a voice-changed internet call. Custom keys fill a number field capped
 * at 20 characters, and the system keyboard stays hidden. An area code comes from a popup or is
 * left to auto detection, and a voice effect arrives as an EventBus event from the voice selection
 * screen. Pressing call checks, in order, for a non-empty number, a valid format, a chosen voice
 * and granted audio permissions, then opens the call screen with the available minutes. Each
 * resume fetches those minutes from the server and stores them in a field, in preferences and in
 * the duration label.
 */
package com.mivivel.voice.business.internetcall.activity;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.dub.SelectDubVoiceActivity;
import com.mivivel.voice.business.dub.event.SelectDubVoiceEvent;
import com.mivivel.voice.business.internetcall.bean.CallAreaCodeBean;
import com.mivivel.voice.business.internetcall.bean.NetPhoneInfoBean;
import com.mivivel.voice.business.internetcall.view.AreaCodePopupView;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.common.task.TaskCallback;
import util.ResourceUtils;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.TalkingDataSdkAnalyticsUtils;

import app.glide.GlideRequestOptions;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InternetCallActivity extends BaseActivity {

    // 通话音频所需的两项运行时权限
    private static final String[] CALL_AUDIO_PERMISSIONS = {
            "android.permission.RECORD_AUDIO",
            "android.permission.MODIFY_AUDIO_SETTINGS"
    };

    /**
     * Tells onActivityResult which result belongs to the contact picker started by
     * openSystemContacts.
     */
    private static final int REQUEST_CONTACTS_CODE = 1002;

    private ImageView ivBack;
    private TextView tvCallAreaCode;
    private ImageView ivCallAreaCode;
    private ImageView ivContacts;
    private ImageView btnCall;
    private ImageView btnDelete;
    private ImageView btnVoiceChanger;
    private TextView tvCallDuration;
    private EditText etPhoneNumber;
    /**
     * Hint shown over the voice changer button; onSelectDubVoiceEvent hides it once a voice has
     * been chosen.
     */
    private TextView Voice_n_Changer; // 选择变声器

    /**
     * Built on the first area-code tap and then reused, so the same popup instance is shown every
     * later time.
     */
    private AreaCodePopupView areaCodePopupView;

    // 默认拥有一分钟时间
    private int callDurationMinutes = 1;

    /**
     * Stays null until an event delivers a voice; checkCallCondition refuses to place a call while
     * it is null.
     */
    private CelebrityAndCloneBean selectedVoiceEffect;
    /**
     * enterCallState reads it only to prefix numbers that don't already start with a plus sign.
     */
    private String selectedAreaCode; // 选中的区号，null 表示自动检测

    /**
     * The zero key sits at index 0, and its text has two lines, which the click handler has to
     * allow for.
     */
    private TextView[] numButtons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_call);
        initView();
        initZeroKeyView();
        initDialPadClick();
        initListener();
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding on to and calling into a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the minutes are refreshed after the recharge
        // screen opened from the duration label.
        getPhoneVipInf();
    }

    //接收订阅方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectDubVoiceEvent(SelectDubVoiceEvent event) {
        // Events without a voice are ignored, and the earlier selection stays in place.
        if (event != null && event.getSelectDubVoiceEvent() != null) {
            selectedVoiceEffect = event.getSelectDubVoiceEvent();

            // Shows the chosen voice's image on the button with corners rounded by 100 pixels.
            Glide.with(InternetCallActivity.this)
                    .load(selectedVoiceEffect.getImgUrl())
                    .apply(GlideRequestOptions.bitmapTransform(new RoundedCorners(100)))
                    .into(btnVoiceChanger);
            Voice_n_Changer.setVisibility(View.GONE);
        }
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvCallAreaCode = findViewById(R.id.tv_area_code);
        ivCallAreaCode = findViewById(R.id.iv_area_code);
        ivContacts = findViewById(R.id.iv_contacts);
        btnCall = findViewById(R.id.btn_call);
        btnDelete = findViewById(R.id.btn_delete);
        tvCallDuration = findViewById(R.id.tv_call_duration);
        btnVoiceChanger = findViewById(R.id.btn_voice_changer);
        etPhoneNumber = findViewById(R.id.et_phone_number);
        Voice_n_Changer = findViewById(R.id.voice_n_changer);

        // Shows the default of one minute until getPhoneVipInf replaces it with the server value.
        tvCallDuration.setText(String.format(Locale.UK, StringUtils.getString(R.string.internet_call_available_duration), callDurationMinutes));

        numButtons = new TextView[]{
                findViewById(R.id.btn_0),
                findViewById(R.id.btn_1),
                findViewById(R.id.btn_2),
                findViewById(R.id.btn_3),
                findViewById(R.id.btn_4),
                findViewById(R.id.btn_5),
                findViewById(R.id.btn_6),
                findViewById(R.id.btn_7),
                findViewById(R.id.btn_8),
                findViewById(R.id.btn_9),
                findViewById(R.id.btn_star),
                findViewById(R.id.btn_hash)
        };

        // Focus and a visible cursor let the custom keys insert at the cursor, while the soft
        // keyboard is never shown.
        etPhoneNumber.requestFocus();
        etPhoneNumber.setCursorVisible(true);
        etPhoneNumber.setShowSoftInputOnFocus(false); // 屏蔽系统键盘

        // Starts in auto-detection state: the icon is shown and the code text is hidden.
        updateCodeUI(true);
    }

    private void initZeroKeyView() {
        //零需要单独增加一行 + 号的显示
        TextView btnZero = findViewById(R.id.btn_0);
        // Character 0 is the digit, 1 is the line break and 2 is the plus, so the spans below make
        // the digit 32sp and the plus 16sp.
        SpannableString spannableString = new SpannableString("0\n+");
        spannableString.setSpan(new AbsoluteSizeSpan(ResourceUtils.sp2px(32)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(ResourceUtils.sp2px(16)), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Reduces line spacing so both lines fit inside the key.
        btnZero.setLineSpacing(1, 0.8f);
        btnZero.setText(spannableString);
    }

    private void initDialPadClick() {
        View.OnClickListener numListener = view -> {
            TextView tv = (TextView) view;
            // Takes only the first line, so the zero key yields "0" rather than "0\n+";
            // single-line keys are unaffected.
            String number = tv.getText().toString().split("\n")[0];
            appendPhoneNumber(number);
        };

        for (TextView btn : numButtons) {
            btn.setOnClickListener(numListener);
        }

        // Long-pressing zero inserts a plus; returning true consumes the press so the click
        // listener does not add a 0 as well.
        findViewById(R.id.btn_0).setOnLongClickListener(view -> {
            appendPhoneNumber("+");
            return true;
        });

        btnDelete.setOnClickListener(view -> {
            Editable editable = this.etPhoneNumber.getText();
            // Deletes the one character before the cursor; with the cursor at 0 nothing is
            // removed.
            int start = this.etPhoneNumber.getSelectionEnd();
            if (start > 0) {
                editable.delete(start - 1, start);
            }
        });
        // Long press clears the whole field; returning true stops a single delete from also
        // running.
        btnDelete.setOnLongClickListener(v -> {
            this.etPhoneNumber.setText("");
            return true;
        });
    }

    private void appendPhoneNumber(String number) {
        Editable editable = etPhoneNumber.getText();
        // Once 20 characters are present, key presses add nothing, which matches the upper bound
        // in isValidPhoneNumber.
        if (editable.length() >= 20) return;
        int start = etPhoneNumber.getSelectionEnd();
        editable.insert(start, number);
    }

    private void initListener() {
        ivBack.setOnClickListener(v -> finish());

        // Tapping the duration label opens the recharge screen; onResume then reloads the minutes.
        tvCallDuration.setOnClickListener(v -> CallRechargeActivity.startActivity(InternetCallActivity.this));

        findViewById(R.id.fl_area_code).setOnClickListener(v -> showAreaCodeDialog());

        ivContacts.setOnClickListener(v -> checkContactsPermission());

        // Clears the error highlight that checkCallCondition sets on a missing or invalid number.
        etPhoneNumber.setOnClickListener(v -> etPhoneNumber.setSelected(false));

        btnVoiceChanger.setOnClickListener(v -> {
            // Clears the highlight set when a call was tried without a voice, then opens the
            // selection screen.
            btnVoiceChanger.setSelected(false);
            showVoiceChangerDialog();
        });

        // The analytics event is logged after the checks whether or not a call was started.
        btnCall.setOnClickListener(v -> {
            checkCallCondition();
            TalkingDataSdkAnalyticsUtils.TalkingDateAllState("701003",
                    "网络变声-拨号盘的呼叫按钮，用户点击，进入通话流程",
                    "网络变声-拨号盘的呼叫按钮，用户点击，进入通话流程");
        });

        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Moves the cursor to the end after every change, so a delete in the middle leaves
                // the cursor at the end and the next key appends there. Setting the selection does
                // not change the text, so the watcher is not triggered again.
                etPhoneNumber.setSelection(editable.length());
            }
        });
    }

    private void checkCallCondition() {
        // Trims the number, so an input of only spaces counts as empty.
        String phoneNumber = this.etPhoneNumber.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            this.etPhoneNumber.setSelected(true);
            Log.e("测试内容数据", "checkCallCondition: 1");
            Toast.makeText(InternetCallActivity.this, R.string.internet_call_input_phone_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // The selected state marks the field as being in error.
        if (!isValidPhoneNumber(phoneNumber)) {
            this.etPhoneNumber.setSelected(true);
            Toast.makeText(InternetCallActivity.this, R.string.internet_call_input_phone_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        this.etPhoneNumber.setSelected(false);
        // With no voice chosen, the selection screen opens and the call stops; the user must press
        // call again after choosing.
        if (selectedVoiceEffect == null) {
            this.btnVoiceChanger.setSelected(true);
            Log.e("测试内容数据", "checkCallCondition: 2");
            showVoiceChangerDialog();
            Toast.makeText(InternetCallActivity.this, R.string.internet_call_select_voice_effect, Toast.LENGTH_SHORT).show();
            return;
        }
        this.btnVoiceChanger.setSelected(false);
        Log.e("测试内容数据", "checkCallCondition: 3");
        checkCallAudioPermissionsAndEnter(phoneNumber, selectedVoiceEffect);
    }

    private void checkCallAudioPermissionsAndEnter(String phoneNumber, final CelebrityAndCloneBean voiceEffect) {
        // When both permissions are already held, the call starts without a request dialog.
        if (XXPermissions.isGrantedPermissions(this, CALL_AUDIO_PERMISSIONS)) {
            enterCallState(phoneNumber, voiceEffect);
            return;
        }
        XXPermissions.with(this)
                .permission(CALL_AUDIO_PERMISSIONS)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // onGranted can report only some permissions granted, so both are checked
                        // again before entering the call.
                        if (XXPermissions.isGrantedPermissions(InternetCallActivity.this, CALL_AUDIO_PERMISSIONS)) {
                            enterCallState(phoneNumber, voiceEffect);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never means the user denied permanently, so the app's permission
                        // settings page is opened instead.
                        if (never) {
                            ToastUtils.showShort(R.string.internet_call_audio_perm_denied_forever);
                            XXPermissions.startPermissionActivity(InternetCallActivity.this, permissions);
                        } else {
                            ToastUtils.showShort(R.string.internet_call_audio_perm_denied);
                        }
                    }
                });
    }

    private void enterCallState(String phoneNumber, CelebrityAndCloneBean voiceEffect) {
        String displayPhone;
        // With code "X" and number "12345678" the display is "X    12345678", with four spaces. A
        // number like "+4412…" is passed unchanged, and so is any number while auto detection
        // leaves the code null.
        if (!TextUtils.isEmpty(selectedAreaCode) && !phoneNumber.startsWith("+")) {
            displayPhone = selectedAreaCode + "    " + phoneNumber;
        } else {
            displayPhone = phoneNumber;
        }
        // Receives the formatted display string rather than the raw digits, together with the
        // current minutes and the voice.
        CallInterfaceActivity.launch(InternetCallActivity.this,
                displayPhone,
                callDurationMinutes,
                voiceEffect);
    }

    /**
     * With a leading plus, the total length must be 7–20 and all characters after the plus must be
     * digits; without one, 6–20 digits. "+123456" passes, while "+12345" and "12345" fail.
     * Character.isDigit also accepts non-ASCII digits.
     */
    private boolean isValidPhoneNumber(String phone) {
        if (phone == null) return false;
        String trimmed = phone.trim();
        if (trimmed.isEmpty()) return false;
        if (trimmed.startsWith("+")) {
            if (trimmed.length() < 7 || trimmed.length() > 20) return false;
            for (int i = 1; i < trimmed.length(); i++) {
                if (!Character.isDigit(trimmed.charAt(i))) return false;
            }
            return true;
        }
        if (trimmed.length() < 6 || trimmed.length() > 20) return false;
        for (int i = 0; i < trimmed.length(); i++) {
            if (!Character.isDigit(trimmed.charAt(i))) return false;
        }
        return true;
    }

    private void checkContactsPermission() {
        XXPermissions.with(this)
                .permission(Permission.READ_CONTACTS)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The contact picker opens only when every requested permission was
                        // granted.
                        if (all) {
                            openSystemContacts();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            ToastUtils.showShort(R.string.internet_call_contact_perm_denied_forever);
                            XXPermissions.startPermissionActivity(InternetCallActivity.this, permissions);
                        } else {
                            ToastUtils.showShort(R.string.internet_call_contact_perm_denied);
                        }
                    }
                });
    }

    private void openSystemContacts() {
        // Picking from the phone-number table returns a URI for a single phone row, which
        // onActivityResult queries.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, REQUEST_CONTACTS_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONTACTS_CODE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                // try-with-resources closes the cursor even if reading the number throws.
                try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        // Strips whitespace and hyphens, so "138 0013-8000" becomes "13800138000".
                        // Other characters, such as parentheses, remain and are later rejected by
                        // isValidPhoneNumber. This path does not go through the 20-character cap.
                        String number = cursor.getString(columnIndex).replaceAll("\\s|-", "");
                        etPhoneNumber.setText(number);
                    }
                } catch (Exception e) {
                    // Any failure in the query or read ends with a failure toast, and the field is
                    // left unchanged.
                    e.printStackTrace();
                    ToastUtils.showShort(R.string.internet_call_get_contact_failed);
                }
            }
        }
    }

    private void showAreaCodeDialog() {
        if (areaCodePopupView == null) {
            areaCodePopupView = new AreaCodePopupView(this, new AreaCodePopupView.OnItemClickListener() {
                @Override
                public void onAutoDetectionClick() {
                    // Auto detection clears the code, so enterCallState adds no prefix.
                    selectedAreaCode = null;
                    updateCodeUI(true);
                }

                @Override
                public void onCountryClick(CallAreaCodeBean item) {
                    selectedAreaCode = item.getCode();
                    updateCodeUI(false);
                }
            });
        }
        // Back and outside taps don't close the popup, so it must close itself after a choice.
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .hasShadowBg(Boolean.TRUE)
                .dismissOnTouchOutside(false)
                .asCustom(areaCodePopupView)
                .show();
    }

    /**
     * INVISIBLE instead of GONE keeps both views' space, so switching between code text and icon
     * does not shift the layout.
     */
    private void updateCodeUI(boolean isAuto) {
        if (isAuto) {
            tvCallAreaCode.setText("");
            tvCallAreaCode.setVisibility(View.INVISIBLE);
            ivCallAreaCode.setVisibility(View.VISIBLE);
        } else {
            tvCallAreaCode.setText(selectedAreaCode);
            tvCallAreaCode.setVisibility(View.VISIBLE);
            ivCallAreaCode.setVisibility(View.INVISIBLE);
        }
    }

    private void showVoiceChangerDialog() {
        // The chosen voice comes back later through SelectDubVoiceEvent, not as a return value.
        SelectDubVoiceActivity.launchActivity(InternetCallActivity.this);
        TalkingDataSdkAnalyticsUtils.TalkingDateAllState("701002",
                "网络变声-拨号盘的变声选择按钮,用户点击按钮，拉出变声选择弹窗",
                "网络变声-拨号盘的变声选择按钮,用户点击按钮，拉出变声选择弹窗");
    }

    public void getPhoneVipInf() {
        // A failed request leaves the current minutes and label unchanged.
        NetWork.requestWithToken(NetWork.NETPHONE_VIP_INF, "", new TaskCallback<BaseItem>() {
            @Override
            public void onFailed(Exception e) {
            }

            @Override
            public void onSuccess(BaseItem item) {
                // Parses the response's data JSON, takes its "vip_info" field and reads the
                // consumables count as the available minutes.
                if (item != null && !TextUtils.isEmpty(item.getData())) {
                    NetPhoneInfoBean infoBean = JSON.parseObject(
                            JSON.parseObject(item.getData()).getString("vip_info"), NetPhoneInfoBean.class);
                    if (infoBean != null) {
                        callDurationMinutes = infoBean.getConsumables();
                        PreferencesUtil.setCallDurationMinutes(infoBean.getConsumables()); // 更新可拨打时长
                        tvCallDuration.setText(String.format(Locale.UK, StringUtils.getString(R.string.internet_call_available_duration), callDurationMinutes));
                    } else {
                        // When "vip_info" is missing or unparsable, the minutes fall back to 1,
                        // the same as the starting default.
                        callDurationMinutes = 1;
                        PreferencesUtil.setCallDurationMinutes(callDurationMinutes);
                        tvCallDuration.setText(String.format(Locale.UK, StringUtils.getString(R.string.internet_call_available_duration), callDurationMinutes));
                    }
                } else {
                    // An empty response also resets the minutes to 1 and saves that value.
                    callDurationMinutes = 1;
                    PreferencesUtil.setCallDurationMinutes(callDurationMinutes);
                    tvCallDuration.setText(String.format(Locale.UK, StringUtils.getString(R.string.internet_call_available_duration), callDurationMinutes));
                }
            }
        });
    }

    /**
     * Starts this screen from any activity with no extras.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, InternetCallActivity.class);
        context.startActivity(intent);
    }
}
