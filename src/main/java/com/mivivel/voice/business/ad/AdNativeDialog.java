/*
 * Shows a loaded Google native ad in a template inside an AnyLayer dialog and reports its buttons
 * to a listener. The close icon reveals the memeber_are_ad_free_rl panel, close_current posts an
 * AdNativeEvent and dismisses, and close_all hides that panel and calls onPayClick without
 * dismissing. The ad is destroyed when the dialog detaches.
 */
package com.mivivel.voice.business.ad;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.nativetemplates.NativeTemplateStyle;
import com.mivivel.voice.business.ad.nativetemplates.TemplateView;
import com.mivivel.voice.business.aivoice.event.AdNativeEvent;

import org.greenrobot.eventbus.EventBus;
import per.goweii.anylayer.DialogLayer;

public class AdNativeDialog extends DialogLayer {

    private Activity activity;
    private NativeAd nativeAd;
    private onIAdNativeDialogListener listener;

    public AdNativeDialog(Activity context, NativeAd nativeAd, onIAdNativeDialogListener listener) {
        super(context);
        activity = context;
        this.nativeAd = nativeAd;
        this.listener = listener;
        // The layout must provide the ad_template, iv_close, memeber_are_ad_free_rl,
        // close_current_tv and close_all_tv views that onShow looks up.
        contentView(R.layout.dialog_native_ad);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Destroys the ad once and drops the reference, so a second detach does nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
        TemplateView template = getView(R.id.ad_template);
        RelativeLayout memeber_are_ad_free_rl = getView(R.id.memeber_are_ad_free_rl);
        TextView close_current_tv = getView(R.id.close_current_tv);
        TextView close_all_tv = getView(R.id.close_all_tv);

        template.setStyles(styles);
        // The ad is bound on each show; the listener callbacks below are called without null
        // checks, so a listener must be supplied.
        template.setNativeAd(nativeAd);

        getView(R.id.iv_close).setOnClickListener(view -> {
            memeber_are_ad_free_rl.setVisibility(View.VISIBLE);
            listener.onVisibleSure();
        });

        close_current_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AdNativeEvent("3"));
                listener.onCloseCurrent();
                dismiss();
            }
        });

        close_all_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memeber_are_ad_free_rl.setVisibility(View.GONE);
                listener.onPayClick();
            }
        });
    }

    public interface onIAdNativeDialogListener {
        void onPayClick();

        void onCloseCurrent();

        void onVisibleSure();
    }
}
