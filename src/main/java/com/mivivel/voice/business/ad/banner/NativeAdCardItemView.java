/*
 * Renders one native ad card in two ways. setNativeAd(View) puts any view into the content frame.
 * setNativeAd(NativeAd) fills the headline, icon and call-to-action views and registers them with
 * the NativeAdView. Both hide the whole card when given null, and a literal null needs a cast to
 * choose between the overloads. What the close button does is left to the listener set from
 * outside.
 */
package com.mivivel.voice.business.ad.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.mivivel.voice.R;

public class NativeAdCardItemView extends FrameLayout {
    private FrameLayout   flContent;
    private NativeAdView  nativeAdView;
    private ImageView     ivIcon;
    private TextView      tvTitle;
    private TextView      btnCta;
    private FrameLayout   flAdChoices;
    private ImageView     ivClose;

    public NativeAdCardItemView(Context context) {
        super(context);
        init();
    }

    public NativeAdCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NativeAdCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** 直接往 flContent 放任意 view；传 null 隐藏整个卡片 */
    public void setNativeAd(View adView) {
        // The frame is emptied first, so the card shows at most the one view passed in.
        flContent.removeAllViews();
        if (adView == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        flContent.addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /** 把 AdMob NativeAd 绑定到 NativeAdView 里；传 null 解除绑定并隐藏卡片 */
    public void setNativeAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            // The asset views are unregistered and the AdChoices frame is emptied, so nothing from
            // the previous ad stays bound to the NativeAdView while the card is hidden.
            flAdChoices.removeAllViews();
            nativeAdView.setHeadlineView(null);
            nativeAdView.setIconView(null);
            nativeAdView.setCallToActionView(null);
            nativeAdView.setAdChoicesView(null);
            nativeAdView.setVisibility(View.GONE);
            ivClose.setVisibility(View.GONE);
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        nativeAdView.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        tvTitle.setText(nativeAd.getHeadline());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null && icon.getDrawable() != null) {
            // Clearing first cancels any Glide load still pending on ivIcon from an earlier bind,
            // so it cannot overwrite the drawable set here.
            Glide.with(this).clear(ivIcon);
            ivIcon.setImageDrawable(icon.getDrawable());
        } else if (icon != null && icon.getUri() != null) {
            // 只有 URI、没有 Drawable 时用 Glide 加载远程 icon
            Glide.with(this).load(icon.getUri()).into(ivIcon);
        } else {
            // With no usable icon, the image is cleared so the previous ad's icon is not left
            // showing.
            Glide.with(this).clear(ivIcon);
            ivIcon.setImageDrawable(null);
        }

        String cta = nativeAd.getCallToAction();
        btnCta.setText(cta);
        // setText(null) would show an empty label, so a missing call to action hides the button
        // instead.
        btnCta.setVisibility(cta != null ? VISIBLE : GONE);

        // A new AdChoicesView is made on every bind, and the old one is removed first so they do
        // not pile up in the frame.
        flAdChoices.removeAllViews();
        com.google.android.gms.ads.nativead.AdChoicesView choicesView = new com.google.android.gms.ads.nativead.AdChoicesView(getContext());
        flAdChoices.addView(choicesView);
        nativeAdView.setAdChoicesView(choicesView);

        // The asset views are registered before setNativeAd, so they are in place when the ad is
        // bound.
        nativeAdView.setHeadlineView(tvTitle);
        nativeAdView.setIconView(ivIcon);
        nativeAdView.setCallToActionView(btnCta);
        nativeAdView.setNativeAd(nativeAd);
    }

    /** 关闭按钮的点击回调，由外部决定如何处理 */
    public void setOnAdCloseClickListener(OnClickListener listener) {
        ivClose.setOnClickListener(listener);
    }

    private void init() {
        inflate(getContext(), R.layout.view_native_ad_card_item, this);
        flContent = (FrameLayout) findViewById(R.id.fl_ad_card_content);
        nativeAdView = (NativeAdView) findViewById(R.id.native_ad_card_ad_view);
        ivIcon = (ImageView) findViewById(R.id.iv_ad_card_icon);
        tvTitle = (TextView) findViewById(R.id.tv_ad_card_title);
        btnCta = (TextView) findViewById(R.id.btn_ad_card_cta);
        flAdChoices = (FrameLayout) findViewById(R.id.fl_ad_card_adchoices);
        ivClose = (ImageView) findViewById(R.id.iv_ad_card_close);
    }
}
