/*
 * Lets the user rename the pet in a dialog built on LoadingDialog, pre-filled with the current
 * name. Confirm validates the text with PetProfilePolicy and then asks PetManager to rename;
 * either failure shows the error label and keeps the dialog open. On success it logs, dismisses,
 * refreshes the widget label and calls the optional listener.
 */
package com.mivivel.voice.business.pet.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.business.pet.PetAnalytics;
import com.mivivel.voice.business.pet.PetManager;
import com.mivivel.voice.business.pet.domain.PetProfilePolicy;

/**
 * 宠物改名弹窗。
 */
public final class PetRenameDialog extends LoadingDialog {

    /**
     * 改名成功回调。
     */
    public interface OnRenamedListener {
        void onRenamed();
    }

    private EditText inputText;
    private TextView errorText;

    private final String currentName;
    private final OnRenamedListener listener;

    private PetRenameDialog(Activity activity, String currentName,
            OnRenamedListener listener) {
        super(activity);
        this.currentName = currentName;
        this.listener = listener;
    }

    private void onSubmit() {
        // The raw text is used as typed; no trimming happens before validation.
        String newName = inputText.getText().toString();
        // Validation runs first, so renamePet is only attempted for names the policy accepts; both
        // failures share the same error label.
        if (!PetProfilePolicy.isValidName(newName)
                || !PetManager.renamePet(newName)) {
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        // Analytics is logged only for successful renames.
        PetAnalytics.renameSubmit();
        dismiss();
        // 刷新小组件上的名字。
        PetWidgetView.refreshLabel();
        if (listener != null) {
            listener.onRenamed();
        }
    }

    /**
     * @param currentName 预填名，为空时不预填
     * @param listener    改名成功回调，可为 null
     */
    public static void show(Activity activity, String currentName,
            OnRenamedListener listener) {
        // The constructor is private, so this is the only way to create the dialog.
        new PetRenameDialog(activity, currentName, listener).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pet_rename);

        inputText = findViewById(R.id.rename_input);
        errorText = findViewById(R.id.rename_error);
        Button confirm = findViewById(R.id.rename_confirm);
        Button cancel = findViewById(R.id.rename_cancel);

        // An empty or null current name leaves the field blank; otherwise the cursor is placed at
        // the end of the pre-filled text.
        if (!TextUtils.isEmpty(currentName)) {
            inputText.setText(currentName);
            inputText.setSelection(currentName.length());
        }

        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> onSubmit());
    }
}
