/*
 * Shows a guide after a voice recording, with skip and retry actions, and highlights part of its
 * message text. The dialog cannot be cancelled. Each button calls its RecordGuideListener method
 * and then dismisses, so the listener must be non-null, and it runs while the dialog is still
 * showing.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

public class RecordGuideDialog extends LoadingDialog{

    public RecordGuideListener listener;
    public Activity activity;

    public RecordGuideDialog(Activity activity, RecordGuideListener listener){
        super(activity);
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ai_voice_record_guide);
        setCancelable(false);

        TextView skipTv = findViewById(R.id.skip_tv);
        TextView retryTv = findViewById(R.id.retry_it_tv);

        TextView nameTv = findViewById(R.id.et_name);
        // The text comes from the stored activity's resources, so it follows that activity's
        // locale.
        String accentContent = activity.getString(R.string.the_currently_recorded);
        SpannableString spannableString = new SpannableString(accentContent);
        // This colors characters 35 through 61; the end index 62 is exclusive. Each localized
        // string must be at least 62 characters long, or setSpan throws IndexOutOfBoundsException.
        // Differently worded translations shift which characters get the color.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#C95973")), 35, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameTv.setText(spannableString);
        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSkip();
                dismiss();
            }
        });

        retryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry();
                dismiss();
            }
        });
    }

    public interface RecordGuideListener{
        void onSkip();
        void onRetry();
    }
}
