/*
 * Builds a new contact from a form: a name, a phone number limited to digits, an avatar tinted
 * with a random colour that shows the name's first character, and three option rows for call
 * content, time and reminder. Each option is edited in its own activity, and its result comes back
 * through a dedicated launcher that updates the fields here. onCreate binds views, sets input
 * limits, installs listeners, starts the async default-ringtone load and wires the confirm button.
 * On confirm, the collected state is copied into a SimContactBean, added through ContactManager
 * and returned under RESULT_CONTACT, and the activity finishes. The reminder launcher, the
 * default-ringtone callback and the save handler all share remindType and the Rv, Ro and active
 * ringtone pairs.
 */
package com.mivivel.voice.business.simcall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.simcall.bean.CallContentBean;
import com.mivivel.voice.business.simcall.bean.SimContactBean;
import com.mivivel.voice.business.simcall.util.CallContentManager;
import com.mivivel.voice.business.simcall.util.ContactManager;
import com.mivivel.voice.business.simcall.util.RingtoneUtil;

import java.util.List;

public class ContactAddSimCallActivity extends BaseActivity {

    /**
     * Extra key under which the saved SimContactBean is returned to the caller.
     */
    public static final String RESULT_CONTACT = "result_contact";
    // 输入与范围
    private EditText etName, etPhone;
    // 选项标签
    private TextView tvContentValue, tvTimeValue, tvRemindValue;

    // 头像
    private TextView tvAvatarText;
    private ImageView ivAvatarDefault;
    private FrameLayout flAvatar;

    // 状态
    private volatile boolean isActivityDestroyed = false;

    // 通话内容
    private long selectedContentId = -1;
    // 内容与时间
    private String selectedContent, selectedTimeDisplay;
    /**
     * The time choice as returned by the time picker; it stays at type 0 and 0 seconds until the
     * picker reports otherwise. These three values are passed back to the picker as its initial
     * state.
     */
    private int selectedTimeType = 0;
    private int selectedTimeSeconds = 0;
    private boolean selectedIsCustom = false;

    // 铃声和震动显示
    private int remindType = 0;
    /**
     * The remindRingtone pair holds the ringtone of the active mode and fills the bean's main
     * ringtone fields. The Rv and Ro pairs keep both rows so the reminder screen reopens with
     * them.
     */
    private String remindRingtoneName, ringtoneNameRv, ringtoneNameRo;
    private Uri remindRingtoneUri, ringtoneUriRv, ringtoneUriRo;

    // 头像颜色
    private int avatarColor;

    // 时间选择结果
    private final ActivityResultLauncher<Intent> timeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    // Missing extras fall back to type 0, 0 seconds and not custom; display may be
                    // null, which is then shown and stored.
                    int timeType = data.getIntExtra("time_type", 0);
                    int seconds = data.getIntExtra("time_seconds", 0);
                    String display = data.getStringExtra("time_display");
                    boolean isCustom = data.getBooleanExtra("is_custom", false);

                    selectedIsCustom = isCustom;
                    tvTimeValue.setText(display);
                    selectedTimeType = timeType;
                    selectedTimeSeconds = seconds;
                    selectedTimeDisplay = display;
                }
            }
    );

    // 通话内容选择结果
    private final ActivityResultLauncher<Intent> mContentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    // -1 means nothing was chosen. The id is looked up again in CallContentManager
                    // so the name comes from the stored item, and an id that is not found keeps
                    // the previous choice.
                    long contentId = data.getLongExtra("selected_content", -1);
                    if (contentId != -1) {
                        CallContentBean bean = CallContentManager.getInstance().getCallContentById(contentId);
                        if (bean != null) {
                            selectedContentId = bean.getId();
                            selectedContent = bean.getName();
                            tvContentValue.setText(selectedContent);
                        }
                    }
                }
            }
    );

    // 铃声与震动显示刷新
    private final ActivityResultLauncher<Intent> remindLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    // All five reminder fields are replaced wholesale from the result, nulls
                    // included.
                    remindType = data.getIntExtra("key_remind_type", 0);
                    ringtoneNameRv = data.getStringExtra("key_ringtone_name_rv");
                    ringtoneUriRv = data.getParcelableExtra("key_ringtone_uri_rv");
                    ringtoneNameRo = data.getStringExtra("key_ringtone_name_ro");
                    ringtoneUriRo = data.getParcelableExtra("key_ringtone_uri_ro");

                    // The active ringtone is copied from the pair that matches the mode; for
                    // example, mode 1 copies the Ro name and URI. Mode 2 clears it to an empty
                    // name and a null URI, and any other value changes only remindType.
                    switch (remindType) {
                        case 0:
                            tvRemindValue.setText(R.string.sim_call_remind_type_ring_vibrate);
                            remindRingtoneName = ringtoneNameRv;
                            remindRingtoneUri = ringtoneUriRv;
                            break;
                        case 1:
                            tvRemindValue.setText(R.string.sim_call_remind_type_ring_only);
                            remindRingtoneName = ringtoneNameRo;
                            remindRingtoneUri = ringtoneUriRo;
                            break;
                        case 2:
                            tvRemindValue.setText(R.string.sim_call_remind_type_vibrate_only);
                            remindRingtoneName = "";
                            remindRingtoneUri = null;
                            break;
                    }
                }
            }
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_call_contact_add);

        // initView must run first because every later step uses its views; saveContact only
        // attaches the confirm handler and saves nothing at creation.
        initView();
        initInputLimit();
        initAvatarLogic();
        initOptionClick();
        loadDefaultRingtone();
        saveContact();
    }

    // 获取相关元素
    private void initView() {
        etName = findViewById(R.id.et_name);
        etPhone = findViewById(R.id.et_phone);
        tvContentValue = findViewById(R.id.tv_content_value);
        tvTimeValue = findViewById(R.id.tv_time_value);
        tvRemindValue = findViewById(R.id.tv_remind_value);
        // The label starts at ring-and-vibrate to match the initial remindType of 0.
        tvRemindValue.setText(R.string.sim_call_remind_type_ring_vibrate);

        tvAvatarText = findViewById(R.id.tv_avatar_text);
        ivAvatarDefault = findViewById(R.id.iv_avatar_default);
        flAvatar = findViewById(R.id.fl_avatar);

        // The colour is drawn once per screen and reused for the saved bean, so the avatar preview
        // and the stored contact agree.
        avatarColor = SimContactBean.randomAvatarColor();
        flAvatar.getBackground().setTint(avatarColor);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        // Fallback texts used when no content, time or ringtone is chosen; initOptionClick
        // replaces selectedContent with the first stored content item if one exists.
        selectedContent = getString(R.string.sim_call_label_empty);
        selectedTimeDisplay = getString(R.string.sim_call_time_right_now);
        remindRingtoneName = getString(R.string.sim_call_remind_rington_default);
    }


    // 设置输入限制
    private void initInputLimit() {
        etName.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(20)
        });

        // Rejects the whole inserted chunk if any character is not a digit, and returning null
        // accepts it unchanged; pasting 12a3 inserts nothing, while 123 is kept.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        };

        // The length filter comes first, so text beyond 15 characters is cut before the digit
        // check sees it.
        etPhone.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(15),
                filter
        });
    }

    // 初始化头像与名称
    private void initAvatarLogic() {
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The name is trimmed so leading spaces don't become the avatar letter; blank
                // input shows the default icon instead.
                String name = s.toString().trim();
                if (name.isEmpty()) {
                    tvAvatarText.setVisibility(View.GONE);
                    ivAvatarDefault.setVisibility(View.VISIBLE);
                } else {
                    tvAvatarText.setVisibility(View.VISIBLE);
                    ivAvatarDefault.setVisibility(View.GONE);
                    // Only the first character is shown; for example, abc shows a.
                    tvAvatarText.setText(String.valueOf(name.charAt(0)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // 设置点击事件
    private void initOptionClick() {
        // 设置默认内容（如果还未设置）
        if (selectedContentId == -1) {
            // Defaults to the first stored content item; with an empty list, the empty label and
            // id -1 remain.
            List<CallContentBean> contentList = CallContentManager.getInstance().getCallList();
            if (!contentList.isEmpty()) {
                CallContentBean defaultContent = contentList.get(0);
                selectedContentId = defaultContent.getId();
                selectedContent = defaultContent.getName();
                tvContentValue.setText(selectedContent);
            }
        }

        findViewById(R.id.ll_content).setOnClickListener(v -> {
            Intent intent = new Intent(this, ContentListSimCallActivity.class);
            // Passes the current id, which is -1 when nothing is chosen, so the list can mark it.
            intent.putExtra("selected_content", selectedContentId);
            mContentLauncher.launch(intent);
        });

        tvTimeValue.setText(selectedTimeDisplay);
        findViewById(R.id.ll_time).setOnClickListener(v -> {
            Intent intent = new Intent(this, ContactAddTimeSimCallActivity.class);
            intent.putExtra("init_type", selectedTimeType);
            intent.putExtra("init_seconds", selectedTimeSeconds);
            intent.putExtra("init_is_custom", selectedIsCustom);
            timeLauncher.launch(intent);
        });

        findViewById(R.id.ll_remind).setOnClickListener(v -> {
            Intent intent = new Intent(this, ContactAddRemindSimCallActivity.class);
            intent.putExtra("extra_init_remind_type", remindType);
            intent.putExtra("extra_init_ringtone_name_rv", ringtoneNameRv);
            // URIs travel as strings, empty for null, and the reminder screen treats an empty
            // string as unset and loads the default for it.
            intent.putExtra("extra_init_ringtone_uri_rv", ringtoneUriRv != null ? ringtoneUriRv.toString() : "");
            intent.putExtra("extra_init_ringtone_name_ro", ringtoneNameRo);
            intent.putExtra("extra_init_ringtone_uri_ro", ringtoneUriRo != null ? ringtoneUriRo.toString() : "");
            remindLauncher.launch(intent);
        });
    }

    // 默认铃声
    private void loadDefaultRingtone() {
        // When the callback fires, it overwrites both rows and the active ringtone, including
        // anything the reminder screen returned earlier. Until then, the row names and URIs stay
        // null and the active name keeps its default label.
        RingtoneUtil.loadDefaultRingtoneAsync(this, (name, uri) -> {
            // isActivityDestroyed is set in onDestroy, and together with the framework checks it
            // stops a late callback from writing into a dead activity.
            if (isActivityDestroyed || isFinishing() || isDestroyed()) return;
            remindRingtoneName = name;
            remindRingtoneUri = uri;
            ringtoneNameRv = name; ringtoneUriRv = uri;
            ringtoneNameRo = name; ringtoneUriRo = uri;
        });
    }

    // 保存
    private void saveContact() {
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // Name and phone are taken trimmed, and empty values pass through as they are.
            String name = etName.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();

            SimContactBean contactBean = new SimContactBean(name, phone, avatarColor);
            contactBean.setContent(selectedContent);
            contactBean.setBindCallContentId(selectedContentId);
            contactBean.setTimeType(selectedTimeType);
            contactBean.setTimeSeconds(selectedTimeSeconds);
            contactBean.setTimeIsCustom(selectedIsCustom);
            contactBean.setRemindType(remindType);
            contactBean.setRingtoneName(remindRingtoneName);
            contactBean.setRingtoneUri(remindRingtoneUri);
            contactBean.setRingtoneNameRv(ringtoneNameRv);
            // Row URIs are stored as strings, empty for null, while the active ringtone is stored
            // as a Uri.
            contactBean.setRingtoneUriStrRv(ringtoneUriRv != null ? ringtoneUriRv.toString() : "");
            contactBean.setRingtoneNameRo(ringtoneNameRo);
            contactBean.setRingtoneUriStrRo(ringtoneUriRo != null ? ringtoneUriRo.toString() : "");

            // The contact is added before the result is set, so the caller receives a bean that is
            // already stored.
            ContactManager.getInstance().addContact(contactBean);

            Intent result = new Intent();
            result.putExtra(RESULT_CONTACT, contactBean);
            setResult(RESULT_OK, result);
            finish();
        });
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so that a ringtone callback arriving afterwards sees it.
        isActivityDestroyed = true;
        super.onDestroy();
    }

    // 选项选择回调
    public interface OnSelectListener {
        void onSelect(int position, String value);
    }
}
