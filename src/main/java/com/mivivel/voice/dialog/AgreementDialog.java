/*
 * Shows a non-cancelable consent dialog whose message has two tappable ranges, each opening
 * MineProtocalActivity with a URL and title taken from string resources. onCreate builds the
 * styled text, wires both buttons to onClick and applies the text. Accepting saves the agreement
 * flag, dismisses the dialog and then calls the listener given to setListener. Declining ends the
 * app's own process.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.business.mine.MineProtocalActivity;
import util.ResourceUtils;
import com.mivivel.voice.utils.PreferencesUtil;

public class AgreementDialog extends LoadingDialog implements View.OnClickListener {

    private TextView doneTextView;
    private TextView cancelTextView;
    /**
     * Built on the first onCreate and reused afterwards, so running onCreate again does not append
     * the content text a second time.
     */
    private SpannableStringBuilder spannable;
    private OnAgreementListener listener;

    private Activity context;

    public AgreementDialog(Activity context) {
        super(context);
        this.context = context;
    }


    public static void openProtocolPage(AgreementDialog agreementDialog, int url, int title) {
        agreementDialog.showAgreement(url, title);
    }

    /**
     * Both arguments are string resource ids, resolved through ResourceUtils into the "url" and
     * "title" extras that the started page receives.
     */
    private void showAgreement(int url, int title) {
        Intent intent = new Intent(context, MineProtocalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", ResourceUtils.getString(url));
        bundle.putString("title", ResourceUtils.getString(title));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agreement_cancel:
                // Ends the whole app process, not only the dialog, so nothing after this line
                // runs.
                Process.killProcess(Process.myPid());
                break;
            case R.id.tv_agreement_done:
                // The flag is saved before dismiss and before the callback; setListener must have
                // been called before this tap, since listener is used here without a null check.
                PreferencesUtil.setAgreementSetting(true);
                dismiss();
                listener.OnAgreenClick();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        if (spannable == null) {
            spannable = new SpannableStringBuilder();
            spannable.append(ResourceUtils.getString(R.string.dialog_agreement_content));
            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openProtocolPage(AgreementDialog.this,R.string.privacy_protocol_url,R.string.privacy_protocol);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#0066FF"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            // Fixed offsets into the resource text: this span covers characters 90 to 106, because
            // the end index is exclusive. Changing that string's wording or length means moving
            // these offsets, and offsets past its end make setSpan throw.
            spannable.setSpan(privacyClick, 90, 107, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan protocolClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openProtocolPage(AgreementDialog.this,R.string.user_protocol_url,R.string.user_protocol);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#0066FF"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            // Covers characters 60 to 85, so this range comes before the privacy range in the text
            // even though it is added second.
            spannable.setSpan(protocolClick, 60, 86, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        doneTextView = (TextView) findViewById(R.id.tv_agreement_done);
        doneTextView.setOnClickListener(this);
        cancelTextView = (TextView) findViewById(R.id.tv_agreement_cancel);
        cancelTextView.setOnClickListener(this);
        TextView text = (TextView) findViewById(R.id.tv_agreement_message);
        // LinkMovementMethod makes the ClickableSpan ranges react to taps; without it they would
        // only render styled.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
        text.setText(spannable);
        setCancelable(false);
    }

    public void setListener(OnAgreementListener listener) {
        this.listener = listener;
    }

    public interface OnAgreementListener {
        void OnAgreenClick();
    }
}
