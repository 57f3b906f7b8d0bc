/*
 * Shows a dialog from the dialog_voice_package_ads layout whose two buttons forward clicks to an
 * AdsActionListener, and the closeAll flag, fixed at construction, decides what the first button
 * means and how it is styled. With closeAll set, the first button reports onCloseCurrent and
 * back-press cancelling is turned off; otherwise it reports onUnlockAds and looks greyed out. The
 * second button reports onCloseAll in both modes.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.utils.TalkingDataUtils;

public class IxriLioAdsDialog extends LoadingDialog implements View.OnClickListener {

	public TextView unlockAdsView;
	public TextView adFreeView;
	public TextView titleView;

	public boolean closeAll;

	public AdsActionListener listener;

	public Activity hostActivity;

	public IxriLioAdsDialog(Activity activity, AdsActionListener listener, boolean closeAll) {
		super(activity);
		this.listener = listener;
		this.closeAll = closeAll;
		hostActivity = activity;
	}

	@Override
	public void onClick(View v) {
		// With no listener every click is ignored, including the dismiss that would follow the
		// second button.
		if (listener == null) {
			return;
		}

		int id = v.getId();

		if (id == R.id.unlock_ads_tv) {
			if (closeAll) {
				TalkingDataUtils.trackShow("功能广告弹窗-关闭当前","用户点击功能广告弹窗中的关闭当前按钮");
				listener.onCloseCurrent();
			} else {
				listener.onUnlockAds();
			}
		} else if (id == R.id.ad_free_unlock) {
			TalkingDataUtils.trackShow("功能广告弹窗-关闭全部","功能广告弹窗-关闭全部");
			listener.onCloseAll();
			// When closeAll is true the dialog is not dismissed here, and since it is also not
			// cancellable, it stays up after onCloseAll.
			if (!closeAll) {
				dismiss();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_voice_package_ads);

		if (closeAll) {
			setCancelable(false);
		}

		unlockAdsView = findViewById(R.id.unlock_ads_tv);
		adFreeView = findViewById(R.id.ad_free_unlock);
		titleView = findViewById(R.id.title_ad_free_tv);

		unlockAdsView.setOnClickListener(this);
		adFreeView.setOnClickListener(this);

		if (!closeAll) {
			unlockAdsView.setBackgroundResource(R.drawable.fun_unlock_ads_no);
			unlockAdsView.setTextColor(Color.parseColor("#989898"));
		} else {
			unlockAdsView.setBackgroundResource(R.drawable.close_all_btn_icon);
			unlockAdsView.setTextColor(Color.parseColor("#765C32"));
		}
	}

	public interface AdsActionListener {
		void onUnlockAds();
		void onCloseCurrent();
		void onCloseAll();
	}
}
