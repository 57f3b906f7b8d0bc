/*
 * Screen for submitting an infringement report of up to 120 characters. As the text changes,
 * afterTextChanged trims input past the limit and refreshes a used-of-limit counter. Submitting
 * sends the text, with device and app version fields, through NetWork.requestWithToken. On success
 * a dialog is shown whose confirm button closes the screen; on failure the screen either logs out
 * on a 401 message or puts the text back. The field is cleared as soon as the request is sent,
 * before any reply arrives.
 */
package com.mivivel.voice.business.ixrilio.detail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.AppUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.DeviceInfoUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.widget.button.RoundCornerButton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import account.AccountStore;
import app.dialog.InfringeDialog;
import com.mivivel.voice.base.LoadingDialog;
import com.alibaba.fastjson.JSON;

public class IxriLioInfringeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private EditText editText;
    private TextView infringeContent;
    private RoundCornerButton rcbSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_package_infringe);

        setTopTitle(R.string.infringe_top_title);
        setLeftButton(R.drawable.payment_back);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.colorBlack);
        updateStatusBarWithLightMode();

        rcbSubmit = (RoundCornerButton) findViewById(R.id.rcb_submit_infringe);
        rcbSubmit.setOnClickListener(this);

        infringeContent = (TextView) findViewById(R.id.tv_infringe_text_count);
        // The counter starts at 0 of 120, and the same format string is reused at every refresh.
        infringeContent.setText(String.format(Locale.UK, StringUtils.getString(R.string.infringe_input_count), 0, 120));

        editText = (EditText) findViewById(R.id.et_infringe);
        editText.addTextChangedListener(this);
    }


    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            if (s.length() > 120) {
                // This removes from one character before the cursor to the selection end; typing a
                // 121st character at the end removes just that character. The edit fires this
                // watcher again with length 120, which refreshes the counter.
                s.delete(editText.getSelectionStart() - 1, editText.getSelectionEnd());

                ToastUtils.showMessage("Input exceeds the length limit");
            }
            infringeContent.setText(String.format(Locale.UK, StringUtils.getString(R.string.infringe_input_count), s.length(), 120));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rcb_submit_infringe) {
            final String content = editText.getText().toString();
            // Empty input shows a prompt dialog whose confirm does nothing, and no request is
            // sent; whitespace-only text is not caught here and is sent.
            if (content.equals("")) {
                InfringeDialog infringeDialog = new InfringeDialog(this, new InfringeDialog.InfringeListener() {
                    @Override
                    public void onConfirm() {

                    }
                }, "请输入你要反馈的内容...");
                infringeDialog.show();
                return;
            }

            // fastjson serializes this map into the JSON body of the request.
            Map params = new HashMap<>();
            params.put("an", "魔音变声器");
            params.put("sv", DeviceInfoUtils.getOsVersion());
            params.put("mt", DeviceInfoUtils.getDeviceModel());
            params.put("rm", content);
            params.put("av", AppUtils.getAppVersionName());
            params.put("pv", AppUtils.getAppVersionName());

            NetWork.requestWithToken(NetWork.USER_INFRINGE, JSON.toJSONString(params), new TaskCallback() {
                @Override
                public void onSuccess(Object response) {
                    System.out.println("=test= :" + response);
                    InfringeDialog.InfringeListener infringeListener = new InfringeDialog.InfringeListener() {
                        @Override
                        public void onConfirm() {
                            IxriLioInfringeActivity.this.dismiss();
                        }
                    };
                    // The dialog is attached to whatever activity LoadingDialog reports as
                    // current, not to this screen directly.
                    InfringeDialog infringeDialog = new InfringeDialog(LoadingDialog.getCurrentActivity(), infringeListener, null);
                    infringeDialog.show();
                }

                @Override
                public void onFailed(Exception e) {
                    // A 401 message is treated as a rejected token and logs the account out. Other
                    // failures restore the typed report and tell the user.
                    if (String.valueOf(401).equals(e.getMessage())) {
                        AccountStore.logout(null);
                    } else {
                        // content is the value captured before the field was cleared below, so the
                        // user's text comes back after a failed send.
                        editText.setText(content);
                        ToastUtils.showMessage("Failed to send the report, please try again");
                    }
                }
            });
            // The field is cleared right after the request goes out, without waiting for the
            // callback.
            editText.setText("");
            // The counter is reset by hand because afterTextChanged skips its refresh when the
            // length is 0.
            infringeContent.setText(String.format(Locale.UK, StringUtils.getString(R.string.infringe_input_count), 0, 120));
        }
    }

}
