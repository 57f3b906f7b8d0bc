/*
 * Shows a non-cancellable limited-time VIP discount dialog with a live countdown to a stored
 * expiry. onCreate reads the expiry from SessionUtils prefs and, on first use, creates one from
 * the current time plus a configured number of hours less a random offset, then saves it. It then
 * starts a CountDownTimer that ticks every second. Each tick renders hours, minutes and seconds
 * into the countdown text, and when the timer ends the dialog dismisses. dismiss cancels any
 * running timer first.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.SessionUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class VipDiscountDialog extends LoadingDialog implements View.OnClickListener{

	public ImageButton buyButton;
	public ImageView closeButton;

	public TextView countdownView;

	public String expireTime;

	public String serverTime;

	public BuyListener listener;

	public CountDownTimer countDownTimer;

	public VipDiscountDialog(Activity activity) {
		super(activity);
	}

	/**
	 * Parses both strings as yyyy-MM-dd HH:mm:ss and returns target minus original in
	 * milliseconds; it returns 0 if either fails to parse, and a negative value if target is
	 * earlier.
	 */
	public static long millisBetween(String original, String target) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date now = null;
		Date expire = null;
		long between = 0;

		try {
			now = format.parse(original);
			expire = format.parse(target);
			between = expire.getTime() - now.getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return between;
	}

	/*减去 0 到 10 之间的随机值，第二个参数不使用*/
	public static int subtractRandomOffset(int origin, int max) {
		Random random = new Random();
		// For example, origin 60 returns a value from 50 to 60.
		return origin - random.nextInt(11);
	}

	public final void showCountdown(long millisecond) {

		// Example: 3,725,000 ms gives 1 h, then 125,000 ms left gives 2 min, then 5,000 ms gives 5
		// s, shown as 01, 02, 05; hours are not capped at 24.
		long hour = millisecond / (60 * 60 * 1000);
		long minute = (millisecond - hour * 60 * 60 * 1000) / (60 * 1000);
		long second = (millisecond - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;

		String originalText = StringUtils.getString(R.string.dialog_limit_time_discount);

		String showText = String.format(Locale.UK, originalText,
				hour >= 10 ? String.valueOf(hour) : "0" + hour,
				minute >= 10 ? String.valueOf(minute) : "0" + minute, second >= 10 ? String.valueOf(second) : "0" + second);

		countdownView.setText(showText);
	}

	@Override
	public void dismiss() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		super.dismiss();
	}

	public final void startCountdown() {
		// An expired or unparseable expiry gives a duration of zero or less, so the timer finishes
		// at once and the dialog closes.
		countDownTimer = new CountDownTimer(millisBetween(serverTime, expireTime), 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				showCountdown(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				dismiss();
			}
		}.start();
	}

	public void setListener(BuyListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Without a listener even the close button does nothing, so the dialog then closes only
		// when the countdown ends.
		if (v == null || listener == null) {
			return;
		}

		int id = v.getId();
		if (id == R.id.ib_buy_now) {
			listener.onBuyNow();
			dismiss();
		} else if (id == R.id.iv_dialog_close) {
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vip_discount);
		setCancelable(false);

		buyButton = findViewById(R.id.ib_buy_now);
		closeButton = findViewById(R.id.iv_dialog_close);

		buyButton.setOnClickListener(this::onClick);
		closeButton.setOnClickListener(this::onClick);

		countdownView = findViewById(R.id.tv_vip_discount_countdown);

		//初始化时间
		serverTime = TimeUtils.getNowString();
		// Persisting the expiry makes later dialogs resume the same countdown instead of
		// restarting it, and "0" means none is stored yet.
		expireTime = SessionUtils.getStringPref("expireTime", "expireTimeKey", "0");

		if (expireTime.equals("0")) {
			expireTime = TimeUtils.getString(serverTime,
					subtractRandomOffset(ConfigInfo.getInstance().getVipDisShowTime(), 11),
					3600000);
			SessionUtils.putStringPref("expireTime", "expireTimeKey", expireTime);
		}

		startCountdown();
	}

	public interface BuyListener {
		void onBuyNow();
	}
}
