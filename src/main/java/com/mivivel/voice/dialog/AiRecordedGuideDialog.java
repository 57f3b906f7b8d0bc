/*
 * Shows a non-cancelable dialog with a partly recolored message and two buttons; each button calls
 * its matching method on the listener passed to the constructor, then dismisses the dialog.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

public class AiRecordedGuideDialog extends LoadingDialog {
    private onSureListener listener;
    /**
     * Used only to read the message string resource in onCreate.
     */
    private Activity context;

    public AiRecordedGuideDialog(Activity activity,onSureListener listener) {
        super(activity);
        this.listener=listener;
        context=activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ai_voice_record_guide);
        setCancelable(false);
        // The skip_tv view triggers onClickSkip and retry_it_tv triggers onClickRetryIt, whatever
        // the local names suggest.
        TextView sure_btn = findViewById(R.id.skip_tv);
        TextView cancel_btn = findViewById(R.id.retry_it_tv);
        TextView textView=findViewById(R.id.et_name);
        String text = context.getString(R.string.the_currently_recorded);
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#C95973"));
        // Recolors characters 35 to 61 of the message, since the end is exclusive; the resource
        // string must be at least 62 characters long or setSpan throws.
        spannableString.setSpan(foregroundColorSpan, 35, 62,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickSkip();
               dismiss();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickRetryIt();
               dismiss();
            }
        });
    }

    public interface onSureListener{
        void onClickSkip();
        void onClickRetryIt();
    }
}
