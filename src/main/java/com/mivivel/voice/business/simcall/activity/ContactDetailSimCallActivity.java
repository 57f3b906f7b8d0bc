/*
 * Shows one saved fake-call contact received as a serializable extra, with its name, phone,
 * avatar, content, delay label and remind mode. An edit button launches the editor through a
 * result launcher. A delete there forwards is_deleted and closes this screen; an update reloads
 * the contact from ContactManager by id, rebinds the views and forwards is_updated while staying
 * open. The start button sends non-VIP users to a guide screen, opens the incoming-call screen
 * directly for time type 0, and otherwise opens the countdown lock screen once notification
 * permission is checked or requested.
 */
package com.mivivel.voice.business.simcall.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.hjq.permissions.XXPermissions;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.simcall.bean.SimContactBean;
import com.mivivel.voice.business.simcall.util.ContactManager;

import java.util.Locale;

public class ContactDetailSimCallActivity extends BaseActivity {

    /**
     * The same key reads the contact in and passes it on to the edit screen.
     */
    public static final String EXTRA_CONTACT_DATA = "extra_contact";

    private TextView tvName;
    private TextView tvPhone;
    private TextView tvContentValue;
    private TextView tvTimeValue;
    private TextView tvRemindValue;
    private TextView tvAvatarText;
    private View ivAvatarDefault;
    private View flAvatar;
    private SimContactBean mContact;

    /**
     * Registered in a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> mEditLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Intent data = result.getData();
                // The contact no longer exists, so this screen closes and passes the deletion up
                // to its own caller.
                if (data.getBooleanExtra("is_deleted", false)) {
                    Intent intent = new Intent();
                    intent.putExtra("is_deleted", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (data.getBooleanExtra("is_updated", false)) {
                    refreshContactData();
                    Intent intent = new Intent();
                    intent.putExtra("is_updated", true);
                    setResult(Activity.RESULT_OK, intent);
                }
            }
        });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_call_contact_detail);
        initView();
        initDataFromIntent();
        initClick();
    }

    private void initView() {
        tvName = findViewById(R.id.tv_name);
        tvPhone = findViewById(R.id.tv_phone);
        tvContentValue = findViewById(R.id.tv_content_value);
        tvTimeValue = findViewById(R.id.tv_time_value);
        tvRemindValue = findViewById(R.id.tv_remind_value);
        tvAvatarText = findViewById(R.id.tv_avatar_text);
        ivAvatarDefault = findViewById(R.id.iv_avatar_default);
        flAvatar = findViewById(R.id.fl_avatar);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    @SuppressWarnings("deprecation")
    private void initDataFromIntent() {
        // A missing or null extra shows an error toast and finishes. The return keeps
        // bindContactData from dereferencing null.
        mContact = (SimContactBean) getIntent().getSerializableExtra(EXTRA_CONTACT_DATA);
        if (mContact == null) {
            Toast.makeText(this, getString(R.string.sim_call_label_error_data), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        bindContactData();
    }

    private void bindContactData() {
        tvName.setText(mContact.getName() == null ? "" : mContact.getName());
        tvPhone.setText(mContact.getPhone());
        // Tints the avatar circle with the contact's stored colour.
        flAvatar.getBackground().setTint(mContact.getAvatarColor());

        String name = mContact.getName();
        // A non-blank name shows its first character as the initial. A null or blank name shows
        // the default icon.
        if (name != null && !name.trim().isEmpty()) {
            tvAvatarText.setVisibility(View.VISIBLE);
            ivAvatarDefault.setVisibility(View.GONE);
            tvAvatarText.setText(String.valueOf(name.charAt(0)));
        } else {
            tvAvatarText.setVisibility(View.GONE);
            ivAvatarDefault.setVisibility(View.VISIBLE);
        }

        String content = mContact.getContent();
        tvContentValue.setText((content == null || content.isEmpty())
                ? getString(R.string.sim_call_label_empty)
                : content);

        tvTimeValue.setText(getTimeDisplayText());
        tvRemindValue.setText(getRemindDisplayText());
    }

    private void refreshContactData() {
        if (mContact == null) return;
        // Replaces the held copy with the stored one, so edits made in the editor show up on
        // rebind.
        mContact = ContactManager.getInstance().getContactById(mContact.getContactId());
        bindContactData();
    }

    /**
     * Mirrors the add-time screen's labels. Type 0 reads "now", and a non-custom preset uses its
     * label. Anything else falls through to hh:mm:ss, e.g. custom 75 gives "00:01:15" and
     * non-custom 45 gives "00:00:45".
     */
    private String getTimeDisplayText() {
        if (mContact.getTimeType() == 0) {
            return getString(R.string.sim_call_time_right_now);
        }
        if (!mContact.isTimeIsCustom()) {
            int seconds = mContact.getTimeSeconds();
            if (seconds == 5)   return getString(R.string.sim_call_time_5s);
            if (seconds == 10)  return getString(R.string.sim_call_time_10s);
            if (seconds == 30)  return getString(R.string.sim_call_time_30s);
            if (seconds == 60)  return getString(R.string.sim_call_time_1min);
            if (seconds == 300) return getString(R.string.sim_call_time_5min);
            if (seconds == 600) return getString(R.string.sim_call_time_10min);
        }
        int total = mContact.getTimeSeconds();
        int h = total / 3600;
        int m = (total % 3600) / 60;
        int s = total % 60;
        return String.format(Locale.UK, "%02d:%02d:%02d", h, m, s);
    }

    private String getRemindDisplayText() {
        // 1 means ring only and 2 vibrate only; any other value, 0 included, shows ring plus
        // vibrate.
        return switch (mContact.getRemindType()) {
            case 1 -> getString(R.string.sim_call_remind_type_ring_only);
            case 2 -> getString(R.string.sim_call_remind_type_vibrate_only);
            default -> getString(R.string.sim_call_remind_type_ring_vibrate);
        };
    }

    private void initClick() {
        findViewById(R.id.tv_edit).setOnClickListener(v -> {
            Intent intent = new Intent(this, ContactEditSimCallActivity.class);
            intent.putExtra(EXTRA_CONTACT_DATA, mContact);
            mEditLauncher.launch(intent);
        });

        findViewById(R.id.btn_start_call).setOnClickListener(v -> startFakeCallFlow());
    }

    /**
     * The VIP check comes before everything else, so non-VIP users never reach the call or the
     * countdown.
     */
    private void startFakeCallFlow() {
        if (!AccountManager.isVip()) {
            startFakeCallGuideActivity();
            return;
        }
        if (mContact.getTimeType() == 0) {
            startFakeCallActivity();
        } else {
            // Delayed calls go through the countdown screen, which needs notification permission.
            // Without it, the permission is requested and the countdown opens from the request
            // callback.
            if (XXPermissions.isGrantedPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
                startCountDownActivity();
            } else {
                XXPermissions.with(this)
                        .permission(Manifest.permission.POST_NOTIFICATIONS)
                        .request((permissions, all) -> startCountDownActivity());
            }
        }
    }

    private void startFakeCallGuideActivity() {
        Intent intent = new Intent(this, IncomingSimCallActivity.class);
        // Sends only a guide flag, no contact data.
        intent.putExtra("contact_guide", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void startFakeCallActivity() {
        Intent intent = new Intent(this, IncomingSimCallActivity.class);
        intent.putExtra("contact_data", mContact);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void startCountDownActivity() {
        Intent intent = new Intent(this, LockScreenSimCallActivity.class);
        // Passes the contact's stored delay as the countdown length, along with the contact
        // itself.
        intent.putExtra("total_seconds", mContact.getTimeSeconds());
        intent.putExtra("contact_data", mContact);
        startActivity(intent);
    }
}
