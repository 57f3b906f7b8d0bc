/*
 * A bottom-anchored dialog that offers camera, gallery or cancel. A camera or gallery tap first
 * calls the matching method on the registered callback, then dismisses the dialog; cancel only
 * dismisses it. The callback is a plain field set through the setter, so the caller must register
 * it before the user taps. A dialog the system recreates has no callback until the setter is
 * called again, and its taps then only dismiss.
 */
package com.mivivel.voice.business.videochange.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mivivel.voice.R;

public class UploadMethodDialog extends DialogFragment implements View.OnClickListener {

    public interface OnUploadMethodSelected {
        void onCameraSelected();
        void onGallerySelected();
    }

    private OnUploadMethodSelected callback;

    /**
     * Dispatches on the clicked view's id. The callback always runs before dismiss(), so the
     * caller reacts while the fragment is still attached.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_camera) {
            if (callback != null) {
                callback.onCameraSelected();
            }
            dismiss();
        } else if (id == R.id.tv_gallery) {
            if (callback != null) {
                callback.onGallerySelected();
            }
            dismiss();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view to its own
        // dialog window.
        View view = inflater.inflate(R.layout.dialog_upload_method, container, false);
        view.findViewById(R.id.tv_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_gallery).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return view;
    }

    /**
     * Styling happens here rather than in onCreateView because the dialog's window is only
     * available once the dialog exists; both getDialog() and getWindow() are null-checked.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = null;
        if (getDialog() != null) {
            window = getDialog().getWindow();
        }
        if (window != null) {
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // A dim of 0.5 darkens the screen behind the full-width sheet by half.
            params.dimAmount = 0.5f;
            window.setAttributes(params);
        }
    }

    public void setOnUploadMethodSelected(OnUploadMethodSelected callback) {
        this.callback = callback;
    }
}
