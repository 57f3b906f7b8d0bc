/*
 * This is a paywall screen that plays a looping video behind its content. The presenter loads
 * guide items, and the first usable scene supplies the button text and remark; it is also the
 * product ordered on a tap. GooglePayManager reports back through showLoading, showError,
 * payCancel and payFinish, which drive the loading overlay and toasts. After a finished payment
 * the screen refreshes the user's VIP data and opens MainActivity. The MediaPlayer is created in
 * onCreate, attached when the surface appears, released when the surface is destroyed, and rebuilt
 * if the surface returns.
 */
package com.mivivel.voice.business.veldeLin;

import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.business.payment.GooglePayManager;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.business.welcome.WelcomePresenter;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.VideoPathManager;
import membership.MembershipManager;
import account.AccountStore;
import com.alibaba.fastjson.JSON;
import util.SpUtil;
import main.pager.AdvertisingActivity;

import java.util.List;

public class VeldeLinActivity extends com.mivivel.voice.base.BaseActivity implements GooglePayManager.PayCallback {

	private static final int CODE_FOR_RECHARGE = 1;

	private ImageView closeButton;

	private GooglePayManager googlePayUtil;


	private Handler handler;

	private WelcomePresenter presenter;

	private RelativeLayout loading;

	/**
	 * This stays null until the presenter callback runs, and only element 0 is ever used.
	 */
	private List<PurchaseVipItem> useSceneList;

	private TextView try_it_free, purchase_info;

	private String videoFile;

	private MediaPlayer mediaPlayer;
	private SurfaceView surfaceView;

	/**
	 * Only onBackPressed reads this, and with its initial MODE_FREE value a back press resets
	 * membership, logs the give-up event, and opens the main page.
	 */
	private ConfigInfo.AppMode appMode = ConfigInfo.AppMode.MODE_FREE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pay_ahead);

		loading = findViewById(R.id.loading);

		try_it_free = findViewById(R.id.try_it_free);
		purchase_info = findViewById(R.id.purchase_info);

		presenter = new WelcomePresenter();
		googlePayUtil = new GooglePayManager(VeldeLinActivity.this, VeldeLinActivity.this);

		// A no-argument Handler created in onCreate is bound to the main looper, so toasts posted
		// by showError are shown on the UI thread.
		handler = new ToastHandler();

		// If the list comes back null or empty, the buttons keep their layout texts and the
		// free-trial tap does nothing.
		presenter.requestGuidePageItems(() -> {
			useSceneList = presenter.getUsableScenes();
			if (useSceneList != null && useSceneList.size() != 0) {
				try_it_free.setText(useSceneList.get(0).getButtonName());
				purchase_info.setText(useSceneList.get(0).getRemark());
			}
		});

		initFreeLayout();

		surfaceView = findViewById(R.id.sv_video);
		surfaceView.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				Rect rect = new Rect();
				view.getGlobalVisibleRect(rect);
				// Rounded corners for the video view
				outline.setRoundRect(new Rect(0, 0, rect.right, rect.bottom), 8);
			}
		});


		AnalyticsUtils.logSimpleEvent("3001001", "\u8fdb\u5165-\u4ed8\u8d39\u5f15\u5bfc\u9875");
		findViewById(R.id.ib_start).setOnClickListener(view -> {
			AnalyticsUtils.logEvent("2002006", "\u4ed8\u8d39\u6309\u94ae");
			UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(VeldeLinActivity.this);
		});

		// The start button shows only when getShowAllPlans() returns exactly 1; any other value
		// hides it.
		if (ConfigInfo.getInstance().getShowAllPlans() == 1) {
			findViewById(R.id.ib_start).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ib_start).setVisibility(View.GONE);
		}

		// videoFile must be set before initPlayer, because setDataSource reads it.
		videoFile = VideoPathManager.getVideoPath(this);
		// Playback starts from onPrepared once async preparation finishes, and the display is
		// attached separately when surfaceCreated fires.
		initPlayer();
		initSurfaceView();

		try_it_free.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The double-click guard stops one burst of taps from opening several purchase
				// flows.
				if (ClickUtils.isFastDoubleClick()) {
					return;
				}

				if (useSceneList == null || useSceneList.size() == 0) {
					return;
				}

				// The first scene is always the one ordered, and the second argument is passed as
				// null.
				googlePayUtil.createOrder(useSceneList.get(0), null);
			}
		});
	}

	private void initPlayer() {
		mediaPlayer = new MediaPlayer();
		// Restarting the player on completion makes the video loop without end.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Loop the video
				mediaPlayer.start();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer.start();
			}
		});
		// If setDataSource or prepareAsync throws, the trace is printed and the player stays
		// unprepared, so nothing plays.
		try {
			mediaPlayer.setDataSource(videoFile);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSurfaceView() {
		// Passing false keeps the surface beneath the window, so the close button and loading
		// overlay draw over the video.
		surfaceView.setZOrderOnTop(false);
		surfaceView.getHolder()
				.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder()
				.addCallback(new SurfaceHolder.Callback() {
					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						// After surfaceDestroyed has released the player, the field is null, so a
						// new player is built and prepared before the display is attached.
						if (mediaPlayer == null) {
							initPlayer();
						}
						mediaPlayer.setDisplay(holder);
					}

					@Override
					public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

					}

					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
						// Nulling the field after release is what tells surfaceCreated to rebuild
						// the player.
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
				});
	}


	private void initFreeLayout() {

		closeButton = findViewById(R.id.iv_close_ahead_page);
		// Hide the close button when payment is mandatory
		if (ConfigInfo.getInstance()
				.getPaymentOffState() == 1) {
			closeButton.setVisibility(View.GONE);
		} else {
			closeButton.setVisibility(View.VISIBLE);
		}

		closeButton.setOnClickListener(view -> {
			toMainActivity();
		});
	}

	private void toADActivityForFirstTime() {
		if (NetWork.getAPNType() == 0) {
			ToastUtils.showToast(getString(R.string.no_network));
			return;
		}
		Intent intent = new Intent(VeldeLinActivity.this, AdvertisingActivity.class);
		intent.putExtra("des", "\u9996\u9875\u514d\u8d39\u9886\u4f1a\u5458");
		intent.putExtra("pos", "3002");
		intent.putExtra("free", true);
		startActivity(intent);
		finish();
	}

	/**
	 * finish() takes the paywall off the back stack, so back from the main page does not return
	 * here.
	 */
	private void toMainActivity() {
		startActivity(new Intent(VeldeLinActivity.this, MainActivity.class));
		finish();
	}

	private void hideLoading() {
		loading.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// In MODE_VIP_AND_AD this block is skipped. In every mode super.onBackPressed still runs
		// afterwards.
		if (appMode != ConfigInfo.AppMode.MODE_VIP_AND_AD) {
			MembershipManager.getInstance()
					.reset();
			if (appMode == ConfigInfo.AppMode.MODE_FREE) {
				AnalyticsUtils.logEvent("2002005", "\u9996\u9875\u70b9\u51fb\u653e\u5f03\u9886\u53d6\u6309\u94ae");
			}
			toMainActivity();
		}
		super.onBackPressed();
	}

	@Override
	public void showError(String msg) {
		hideLoading();

		// The handler ignores what, and it casts obj to String, so msg must be a String or null.
		Message message = handler.obtainMessage();
		message.what = 0;
		message.obj = msg;
		handler.sendMessage(message);
	}

	@Override
	public void payCancel() {
		hideLoading();
		ToastUtils.showToastRes(R.string.pay_error_text);
	}

	/**
	 * Refreshes the user info after a successful purchase and opens the main page.
	 */
	@Override
	public void payFinish() {

		// The request goes out with an empty body. On success it shows the success toast, and if
		// data is present it parses a UserBean and stores the id, VIP flag and expiry in
		// preferences and AccountStore. It then hides loading and opens the main page. Any
		// exception is only logged, and the activity stays open.
		OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {

			@Override
			public void onSuccess(BaseItem baseItem) {

				try {

					ToastUtils.showMessage(VeldeLinActivity.this.getString(R.string.pay_success));
					if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {
						UserBean userBean = JSON.parseObject(baseItem.getData(), UserBean.class);
						SpUtil.putString(MainApplication.getInstance(), "sp_key_user_id", userBean.getUserId());
						// The VIP flag is stored as true only when getIsVip() equals exactly 1.
						SpUtil.putBoolean(MainApplication.getInstance(), "sp_key_user_is_vip", userBean.getIsVip() == 1);
						SpUtil.putLong(MainApplication.getInstance(), "sp_key_user_vip_time", userBean.getExpireTime());
						AccountStore
								.setVipExpiry(userBean.getExpireTime());
						AccountStore.saveUserBean(userBean);
					}

					hideLoading();

					toMainActivity();
				} catch (Exception e) {
					Log.e("GooglePay", "error: " + e.getMessage());
				}
			}

			@Override
			public void onError(int code, String msg) {

			}
		}));
	}

	@Override
	public void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	// Shows messages posted from showError as toasts
	public static class ToastHandler extends Handler {
		/**
		 * The class is static, so it holds no reference to the activity and shows only the message
		 * text.
		 */
		@Override
		public void handleMessage(Message msg) {
			ToastUtils.showMessage((String) msg.obj);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (googlePayUtil != null) {
			// This closes the billing client connection opened in onCreate through
			// GooglePayManager.
			googlePayUtil.endBillingConnection();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Whenever the screen resumes while AccountStore reports VIP, the paywall is skipped and
		// the main page opens.
		if (AccountStore.isVip()) {
			toMainActivity();
		}
	}
}
