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
        J(R.layout.dialog_native_ad);
    }

    @Override
    public void a() {
        super.a();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void v() {
        super.v();

        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
        TemplateView template = j(R.id.ad_template);
        RelativeLayout memeber_are_ad_free_rl = j(R.id.memeber_are_ad_free_rl);
        TextView close_current_tv = j(R.id.close_current_tv);
        TextView close_all_tv = j(R.id.close_all_tv);

        template.setStyles(styles);
        template.setNativeAd(nativeAd);

        j(R.id.iv_close).setOnClickListener(view -> {
            memeber_are_ad_free_rl.setVisibility(View.VISIBLE);
            listener.onVisibleSure();
        });

        close_current_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AdNativeEvent("3"));
                listener.onCloseCurrent();
                f();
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
