/*
 * Lets the user pick one of three reminder modes and a separate ringtone for each of the first
 * two, then returns all of it to the caller as an OK result. Click handlers map 0 to the
 * ring-and-vibrate row, 1 to ring-only and 2 to vibrate-only. onCreate runs in a fixed order:
 * views are bound, the caller's initial type and ringtones are read from the launching intent, the
 * radio icons are drawn, and only then are clicks attached. Ringtone picks come back through
 * ringtoneLauncher and overwrite the matching Rv or Ro fields. returnResult reads those fields
 * when the user leaves by the back arrow or the back key.
 */
package com.mivivel.voice.business.simcall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.simcall.util.RingtoneUtil;

public class ContactAddRemindSimCallActivity extends BaseActivity {

    private ImageView ivRadioRv, ivRadioRo, ivRadioVo;
    private TextView tvRingtoneRv, tvRingtoneRo;

    /**
     * Reminder mode 0, 1 or 2, matching the three radio rows; it defaults to 0 when the caller
     * passes no type.
     */
    private int currentType;
    private String ringtoneNameRv, ringtoneNameRo;
    private Uri ringtoneUriRv, ringtoneUriRo;
    /**
     * Set only when the async default load delivers, so a second call made before that would still
     * start another load.
     */
    private boolean isDefaultLoaded = false;

    private final ActivityResultLauncher<Intent> ringtoneLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // 选铃声返回结果
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    // 选中了某个铃声，从返回结果读取对应的信息
                    Intent data = result.getData();
                    // -1 when the picker sent no type, which matches neither branch below, so the
                    // pick is ignored.
                    int type = data.getIntExtra("extra_ringtone_type", -1);
                    String name = data.getStringExtra("extra_ringtone_name");
                    // A null name or URI from the picker is stored as it is, and the label shows
                    // that name.
                    Uri uri = data.getParcelableExtra("extra_ringtone_uri");

                    // 按类型写入铃声信息
                    if (type == 0) {
                        ringtoneNameRv = name;
                        ringtoneUriRv = uri;
                        tvRingtoneRv.setText(name);
                    } else if (type == 1) {
                        ringtoneNameRo = name;
                        ringtoneUriRo = uri;
                        tvRingtoneRo.setText(name);
                    }
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_call_remind);
        initView();
        initFromIntent();
        updateRadioState();
        initClick();
    }

    //初始化控件
    private void initView() {
        ivRadioRv = findViewById(R.id.iv_radio_rv);
        ivRadioRo = findViewById(R.id.iv_radio_ro);
        ivRadioVo = findViewById(R.id.iv_radio_vo);
        tvRingtoneRv = findViewById(R.id.tv_ringtone_rv);
        tvRingtoneRo = findViewById(R.id.tv_ringtone_ro);

        // The back arrow publishes the result before finishing, like onBackPressed, so either exit
        // delivers the current choices.
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            returnResult();
            finish();
        });
    }

    //读取传入类型与铃声信息
    private void initFromIntent() {
        Intent intent = getIntent();
        // The type defaults to 0 (ring and vibrate) when the extra is absent.
        currentType = intent.getIntExtra("extra_init_remind_type", 0);

        // 铃声与震动类型的铃声信息
        ringtoneNameRv = intent.getStringExtra("extra_init_ringtone_name_rv");
        String uriStr_rv = intent.getStringExtra("extra_init_ringtone_uri_rv");
        // The caller sends an empty string for an unset URI, so both empty and null leave the
        // field null instead of parsing an empty Uri.
        if (uriStr_rv != null && !uriStr_rv.isEmpty()) {
            ringtoneUriRv = Uri.parse(uriStr_rv);
        }

        //仅铃声类型的铃声信息
        ringtoneNameRo = intent.getStringExtra("extra_init_ringtone_name_ro");
        String uriStr_ro = intent.getStringExtra("extra_init_ringtone_uri_ro");
        if (uriStr_ro != null && !uriStr_ro.isEmpty()) {
            ringtoneUriRo = Uri.parse(uriStr_ro);
        }

        //写入设置提示信息
        tvRingtoneRv.setText(ringtoneNameRv != null ? ringtoneNameRv : getString(R.string.sim_call_label_loading));
        tvRingtoneRo.setText(ringtoneNameRo != null ? ringtoneNameRo : getString(R.string.sim_call_label_loading));

        // 任一铃声缺失时加载默认铃声
        if (ringtoneUriRv == null || ringtoneUriRo == null) {
            loadDefaultRingtone();
        }
    }

    //配置点击事件
    private void initClick() {
        //选择铃声和震动
        findViewById(R.id.ll_ring_vibrate).setOnClickListener(v -> selectType(0));
        //选择仅铃声
        findViewById(R.id.ll_ring_only).setOnClickListener(v -> selectType(1));
        //选择仅震动
        findViewById(R.id.ll_vibrate_only).setOnClickListener(v -> selectType(2));

        //配置铃声、震动的环节跳转
        findViewById(R.id.tv_ringtone_rv).setOnClickListener(v -> {
            // The picker is launched first, and tapping a ringtone also moves the radio selection
            // to that row.
            gotoRingtonePage(0);
            selectType(0);
        });
        //配置铃声、震动的环节跳转
        findViewById(R.id.iv_ringtone_rv).setOnClickListener(v -> {
            gotoRingtonePage(0);
            selectType(0);
        });
        //配置仅铃声的相关环节
        findViewById(R.id.tv_ringtone_ro).setOnClickListener(v -> {
            gotoRingtonePage(1);
            selectType(1);
        });
        //配置仅铃声的相关环节
        findViewById(R.id.iv_ringtone_ro).setOnClickListener(v -> {
            gotoRingtonePage(1);
            selectType(1);
        });
    }

    //跳转方法，由上述方法调出，选择铃声
    private void gotoRingtonePage(int type) {
        Intent intent = new Intent(this, RingtonePickerSimCallActivity.class);
        intent.putExtra("extra_ringtone_type", type);

        // Sends the URI of the row being edited, or "" when it is null; for example, type 1 with
        // ringtoneUriRo unset sends "".
        String currentUri = (type == 0) ?
                ((ringtoneUriRv != null) ? ringtoneUriRv.toString() : "") : ((ringtoneUriRo != null) ? ringtoneUriRo.toString() : "");

        intent.putExtra("extra_init_ringtone_uri", currentUri);
        //调用启动器
        ringtoneLauncher.launch(intent);
    }

    //设定当前所选的提醒类型
    private void selectType(int type) {
        currentType = type;
        updateRadioState();
    }

    /**
     * Exactly one icon is checked for currentType 0, 1 or 2; any other value leaves all three
     * unchecked.
     */
    private void updateRadioState() {
        ivRadioRv.setBackgroundResource(currentType == 0 ? R.drawable.ic_sim_call_radio_checked : R.drawable.ic_sim_call_radio_unchecked);
        ivRadioRo.setBackgroundResource(currentType == 1 ? R.drawable.ic_sim_call_radio_checked : R.drawable.ic_sim_call_radio_unchecked);
        ivRadioVo.setBackgroundResource(currentType == 2 ? R.drawable.ic_sim_call_radio_checked : R.drawable.ic_sim_call_radio_unchecked);
    }

    // 加载默认铃声
    private void loadDefaultRingtone() {
        if (isDefaultLoaded) return;
        // 异步加载默认铃声，加载完成后执行
        RingtoneUtil.loadDefaultRingtoneAsync(this, (name, uri) -> {
            // The async callback can arrive after the screen is gone, so it returns early rather
            // than touching views of a finishing or destroyed activity.
            if (isFinishing() || isDestroyed()) return;
            isDefaultLoaded = true;
            // Each row is filled only if it is still null, so a ringtone picked before the load
            // finished is kept.
            if (ringtoneUriRv == null) {
                ringtoneNameRv = name;
                ringtoneUriRv = uri;
                tvRingtoneRv.setText(name);
            }
            if (ringtoneUriRo == null) {
                ringtoneNameRo = name;
                ringtoneUriRo = uri;
                tvRingtoneRo.setText(name);
            }
        });
    }


    //  结果回传
    private void returnResult() {
        Intent result = new Intent();

        // 当前选择的提醒类型
        result.putExtra("key_remind_type", currentType);

        // 铃声+震动的铃声信息
        result.putExtra("key_ringtone_name_rv", ringtoneNameRv);
        // URIs go back as Parcelables, which the caller reads with getParcelableExtra, although
        // they arrived as strings; null values are put as they are.
        result.putExtra("key_ringtone_uri_rv", ringtoneUriRv);

        // 仅铃声的铃声信息
        result.putExtra("key_ringtone_name_ro", ringtoneNameRo);
        result.putExtra("key_ringtone_uri_ro", ringtoneUriRo);

        // 成功结果
        setResult(RESULT_OK, result);
    }


    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, because a result set
        // after finishing does not reach the caller.
        returnResult();
        super.onBackPressed();
    }
}
