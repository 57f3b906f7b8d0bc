/*
 * Runs a voice-changer screen. The user records up to 60 seconds of audio, picks a voice effect
 * from a male or female grid, can add a looping background sound, and can then share or save the
 * result. Effect clicks go through selectEffect, which passes the recording to VoiceEffectManager,
 * to an ffmpeg command or to a synthesis task. Every route ends in playEffect, which stores the
 * output in mixedFilePath and starts AudioPlayer. Share and save work from mixedFilePath and, when
 * a background is chosen, first mix it in through mixAudio. The record button's current label acts
 * as the recording state, and canSelectEffect and adShown control effect picks around the trial
 * ad.
 */
package com.mivivel.voice.business.effects;

import app.dialog.AdjustmentNameDialog;
import app.dialog.NeedVipDialog;
import app.dialog.ShareVoiceDialog;
import app.ui.tutorial.TutorialDialog;
import rxpermissions.RxPermissions;
import task.TaskExecutor;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioMixTask;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.audio.AudioProcesser;
import com.mivivel.voice.base.ActionCallback;
import com.mivivel.voice.base.LoadingMessageHandler;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.TimeFormatUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.widget.button.RoundCornerButton;
import com.mivivel.voice.widget.recode.WaveLineRecoder;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;

public class VoiceEffectsActivity extends BaseActivity implements LoadingMessageHandler, View.OnClickListener, VoiceEffectsAdvancedView.EffectProgressListener {
	/**
	 * Directory for recordings and ffmpeg outputs. File names are appended to it directly, with no
	 * separator added.
	 */
	private static final String RECODE_DIR = AudioFileManager.getRecodeDir();

	/**
	 * Shown when a result with request code 112 comes back.
	 */
	public Dialog emptyDialog;
	/**
	 * selectEffect clears this when a free effect will be followed by a trial ad. showTrialAd or
	 * closing the VIP dialog sets it again. While it is false, the male and female grids refuse
	 * clicks.
	 */
	public boolean canSelectEffect = true;
	/**
	 * True while the trial ad activity is open, so showTrialAd starts it at most once until
	 * onActivityResult resets it.
	 */
	public boolean adShown = false;

	public WaveLineRecoder recordController;
	/**
	 * Seconds of playback shown in timeText. timerRunnable advances it, and it is zeroed when
	 * playback completes and when recording starts or stops.
	 */
	public int elapsedSeconds;
	public Handler handler;
	/**
	 * Non-null only while a playback ticker is posted, which stops onStart from posting a second
	 * one.
	 */
	public Runnable timerRunnable;

	public EffectsAdapter maleAdapter;
	public EffectsAdapter femaleAdapter;
	public EffectsAdapter backgroundAdapter;

	public File defaultFile;

	/**
	 * Path of the file last given to playEffect. Share, save and mixAudio all read it, and
	 * selectEffect clears it so an old render is not shared.
	 */
	public String mixedFilePath;
	/**
	 * File name of the current recording as reported by the recorder, or null before any
	 * recording. Share, save and several checks in selectEffect depend on it being set.
	 */
	public String recordName;
	/**
	 * Set to the same value as recordName when a recording finishes. It is the source passed to
	 * the manager when pitch or tempo changes.
	 */
	public String recordPath;
	/**
	 * Name of the effect being rendered. onCompleted uses it to decide whether a trial ad follows
	 * playback.
	 */
	public String effectTitle;

	public AudioPlayer player;
	public SoundPool soundPool;
	public int soundId;
	/**
	 * Stream of the looping background in soundPool, or 0 when none has been started.
	 */
	public int streamId;
	public Runnable pendingRunnable;
	public VoiceEffectsAdvancedView advancedView;
	public RecyclerView maleRecycler;
	public RecyclerView femaleRecycler;
	public RecyclerView backgroundRecycler;
	public Button maleButton;
	public Button femaleButton;
	public Button saveButton;
	public Button shareButton;
	public TextView timeText;
	public ImageView waveImage;
	public RoundCornerButton recordButton;
	public RoundCornerButton showRecButton;

	public VoiceEffectManager manager;

	/**
	 * Logs each click, then forwards it to selectEffect. While an ad-gated pick is pending, the
	 * adapter gets false instead.
	 */
	public EffectsAdapter.OnEffectClickListener maleClickListener =
		new EffectsAdapter.OnEffectClickListener() {
			@Override
			public boolean onEffectClick(RecyclerView recyclerView, View view, int position, VoiceEffect item) {
				AnalyticsUtils.logEvent("2004006", "点击每个音效次数");
				if (canSelectEffect) {
					return selectEffect(item);
				} else {
					return false;
				}
			}
		};

	/**
	 * Same logic as maleClickListener, for the female grid.
	 */
	public EffectsAdapter.OnEffectClickListener femaleClickListener =
		new EffectsAdapter.OnEffectClickListener() {
			@Override
			public boolean onEffectClick(RecyclerView recyclerView, View view, int position, VoiceEffect item) {
				AnalyticsUtils.logEvent("2004006", "点击每个音效次数");
				if (canSelectEffect) {
					return selectEffect(item);
				} else {
					return false;
				}
			}
		};

	/**
	 * Picking a background re-renders the voice effect currently selected in whichever voice grid
	 * is visible, so playEffect can start the background alongside it. Returns true even while
	 * canSelectEffect is false.
	 */
	public EffectsAdapter.OnEffectClickListener backgroundClickListener =
		new EffectsAdapter.OnEffectClickListener() {
			@Override
			public boolean onEffectClick(RecyclerView recyclerView, View view, int position, VoiceEffect item) {
				AnalyticsUtils.logEvent("2004007", "点击每个环境音效");
				boolean isMale = maleRecycler.getVisibility() == View.VISIBLE;
				int selectedPosition = isMale ? maleAdapter.selectedPosition : femaleAdapter.selectedPosition;
				VoiceEffect effect = isMale ?
					manager.maleEffectList.get(selectedPosition) :
					manager.femaleEffectList.get(selectedPosition);
				String effectPath = effect.extra == null ? effect.audioPath : effect.extra;

				selectEffect(effect);
				return true;
			}
		};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effects);

		setLeftButton(R.drawable.nav_back);
		setTopTitle(getString(R.string.effects));
		setRightButton(getString(R.string.effect_manual));

		initViews();
		AudioFileManager.getRecodeDir();
	}

	/**
	 * The manager is built first because the advanced view and all three grids take their items
	 * from it. The player listener uses handler, which is assigned later in this method but before
	 * any playback can begin.
	 */
	public void initViews() {
		manager = new VoiceEffectManager(this, new RxPermissions(this));
		advancedView = findViewById(R.id.view_adjust_attribute);
		recordButton = findViewById(R.id.bcb_effects_record);
		showRecButton = findViewById(R.id.showREC);
		saveButton = findViewById(R.id.btn_save);
		shareButton = findViewById(R.id.btn_share);
		maleButton = findViewById(R.id.btn_male);
		femaleButton = findViewById(R.id.btn_female);

		advancedView.setVoiceEffectsProgessListener(this);
		// The advanced view always edits manager.originalEffect, which selectEffect refills
		// through applyEffectParams.
		advancedView.setItem(manager.originalEffect);
		advancedView.setVolumeSeekBarVisibility(false);

		femaleButton.setOnClickListener(this);
		maleButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);

		timeText = findViewById(R.id.tv_voice_effects_time);
		timeText.setText(R.string.cleae_time_count);

		waveImage = findViewById(R.id.iv_play_sound_wave);
		Glide.with(this)
			.load(Integer.valueOf(R.drawable.play_sound_wave))
			.placeholder(R.drawable.play_sound_wave)
			.into(waveImage);

		// Each grid shows four effects per row.
		GridLayoutManager maleLayoutManager = new GridLayoutManager(this, 4);
		maleRecycler = findViewById(R.id.effects_male);
		maleAdapter = new EffectsAdapter(this, manager.refreshMaleEffects(), maleClickListener);
		maleRecycler.setAdapter(maleAdapter);
		maleRecycler.setLayoutManager(maleLayoutManager);
		maleRecycler.setNestedScrollingEnabled(false);

		GridLayoutManager femaleLayoutManager = new GridLayoutManager(this, 4);
		femaleRecycler = findViewById(R.id.effects_female);
		femaleAdapter = new EffectsAdapter(this, manager.refreshFemaleEffects(), femaleClickListener);
		femaleRecycler.setAdapter(femaleAdapter);
		femaleRecycler.setLayoutManager(femaleLayoutManager);
		femaleRecycler.setNestedScrollingEnabled(false);

		GridLayoutManager backgroundLayoutManager = new GridLayoutManager(this, 4);
		backgroundRecycler = findViewById(R.id.background_grid);
		backgroundAdapter = new EffectsAdapter(this, manager.backgroundEffects, backgroundClickListener);
		backgroundRecycler.setAdapter(backgroundAdapter);
		backgroundRecycler.setLayoutManager(backgroundLayoutManager);
		backgroundRecycler.setNestedScrollingEnabled(false);

		player = new AudioPlayer();
		player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
			@Override
			public void onStart() {
				waveImage.setVisibility(View.VISIBLE);
				if (timerRunnable == null) {
					timerRunnable = new Runnable() {
						@Override
						public void run() {
							elapsedSeconds++;
							timeText.setText(TimeFormatUtils.formatDuration(elapsedSeconds));
							handler.postDelayed(this, 1000L);
						}
					};
					handler.postDelayed(timerRunnable, 0L);
				}
			}

			@Override
			public void onCompleted(boolean f) {
				waveImage.setVisibility(View.GONE);
				handler.removeCallbacks(timerRunnable);
				timerRunnable = null;
				elapsedSeconds = 0;
				stopBackground();

				if (effectTitle == null ||
					effectTitle.equals(getString(R.string.float_origin_effect))) {
					return;
				}

				if (recordName != null && f && effectTitle != null) {
					showTrialAd();
				}
			}
		});

		defaultFile = new File(getString(R.string.default_voice));
		// Copies the bundled default voice asset into the app cache.
		FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), defaultFile.getPath()).getAbsolutePath();

		handler = new Handler();

		if (soundPool == null) {
			// Allows up to 100 simultaneous streams on stream type 3, which Android defines as the
			// music stream.
			soundPool = new SoundPool(100, 3, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// Background playback starts only after loading finishes: volume 0.5 on both
					// channels, priority 1, 20 extra loops, normal rate. It plays the soundId
					// field that loadBackgroundSound stores.
					streamId = soundPool.play(soundId, 0.5f, 0.5f, 1, 20, 1.0f);
				}
			});
		}

		recordController = new WaveLineRecoder(this);
		// PopupListener makes the converted WAV the current recording and plays it.
		recordController.setOnRecordStateChangeListener(new PopupListener(this));
	}

	/**
	 * Renders one effect over the current recording, or over the effect's own bundled sample when
	 * there is no recording. It returns the value the click listener hands back to the adapter. It
	 * returns false while recording, when the VIP dialog opens, or when the recording file is
	 * missing.
	 */
	public final boolean selectEffect(final VoiceEffect item) {
		// The button shows record_effects_completed only while a recording is running.
		if (recordButton.getText().equals(
			getString(R.string.record_effects_completed))) {
			ToastUtils.showLongToast("recording");
			return false;
		}

		advancedView.resetSeekBars();

		// When NetWork reports type 0 and a recording exists, the no-network toast is shown and
		// the pick is accepted without rendering.
		if (NetWork.getAPNType() == 0 && recordName != null) {
			ToastUtils.showToastRes(R.string.no_network);
			return true;
		}

		// A free, ad-supported, non-original effect over a real recording locks further picks
		// until showTrialAd or the VIP dialog unlocks them.
		if (!AdManager.getInstance().isShowEffectNeedVip(item.name) &&
			!item.vipOnly &&
			AdManager.getInstance().isNeedShowAD() &&
			!item.name.equals(getString(R.string.voice_effect_title_original)) &&
			recordName != null) {
			canSelectEffect = false;
		}

		// This is an exact class match, so subclasses of TunableVoiceEffect take the else branch
		// with tempo and pitch both set to 50.
		if (item.getClass().equals(TunableVoiceEffect.class)) {
			TunableVoiceEffect proEffect = (TunableVoiceEffect) item;
			manager.applyEffectParams(
				proEffect.name,
				proEffect.iconRes,
				proEffect.tempo,
				proEffect.pitch,
				item.audioPath,
				item.adRequired
			);
		} else {
			manager.applyEffectParams(
				item.name,
				item.iconRes,
				50,
				50,
				item.audioPath,
				item.adRequired
			);
		}

		advancedView.setItem(manager.originalEffect);

		// VIP-only effects stop here. The dialog's close listener sets canSelectEffect back to
		// true.
		if (item.vipOnly && AdManager.getInstance().isNeedShowAD()) {
			AnalyticsUtils.logEvent("2004011", "变声器点击会员音效弹窗弹出");
			NeedVipDialog vipDialog = new NeedVipDialog(
				this,
				"2004012",
				"点击去解锁按钮"
			);
			vipDialog.setListener(new VoiceEffectsVipDialogListener(this));
			vipDialog.show();
			return false;
		}

		player.stop();
		ToastUtils.showToast(getString(R.string.synthesizing));

		// Confirms the recording still exists on disk. Without a recording, the echo and reverse
		// branches use the effect's own sample instead.
		if (recordName != null) {
			String audioPath = AudioFileManager.getRecodeFilePathWithExtension(recordName);
			File audioFile = new File(audioPath);
			if (!audioFile.exists()) {
				ToastUtils.cancelToast();
				ToastUtils.showToastRes(R.string.file_not_find);
				return false;
			}
		}

		// mixedFilePath is cleared, so share reports that synthesis is running until new output
		// plays.
		item.extra = recordPath;
		mixedFilePath = null;

		// Dispatches on the exact class. Tunable effects go to processAudio; flagged effects go to
		// echo, reverse or synthesis. Items of any other class get no rendering here but still
		// return true.
		if (item.getClass().equals(TunableVoiceEffect.class)) {
			TunableVoiceEffect proEffect = (TunableVoiceEffect) item;
			effectTitle = proEffect.name;
			manager.processAudio(proEffect.tempo, proEffect.pitch, recordName, proEffect,
				new AudioProcessListener(this));
		} else if (item.getClass().equals(FlaggedVoiceEffect.class)) {
			FlaggedVoiceEffect vipEffect = (FlaggedVoiceEffect) item;
			if (vipEffect.name.equals(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_echo))) {
				new TunableVoiceEffect(
					item.name, item.iconRes, item.audioPath, false, item.adRequired, 20, 50);

				String sourcePath;
				String mp3FileName = "echo_";

				// Output name examples: recording "rec1" gives echo_rec1.wav. With no recording
				// and a cached sample ".../demo.mp3", the result is echo_demo.mp3, which keeps the
				// file name only up to its first dot.
				if (recordName == null || recordName.isEmpty()) {
					File sourceFile = FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), item.audioPath);
					sourcePath = sourceFile.getAbsolutePath();
					String fileName = sourcePath.trim();
					mp3FileName += fileName.substring(fileName.lastIndexOf("/") + 1).split("\\.")[0] + ".mp3";
				} else {
					mp3FileName += recordName + ".wav";
					sourcePath = RECODE_DIR + recordName + ".wav";
				}

				// The command is split on single spaces into arguments, so neither path may
				// contain a space.
				String ffmpegCommand = "ffmpeg -i " + sourcePath + " -map 0 -c:v copy " +
					"-af aecho=0.6:0.3:200:0.5 " + RECODE_DIR + mp3FileName;

				Log.e("TAG", "reverseAudio: " + sourcePath);
				File reversedFile = new File(RECODE_DIR + mp3FileName);
				// An existing output is reused: it plays directly and ffmpeg is not run again.
				if (!reversedFile.exists()) {
					String[] cmdArray = ffmpegCommand.split(" ");
					RxFFmpegInvoke.getInstance().runCommandRxJava(cmdArray)
						.subscribe(new FfmpegTrimSubscriber(this, RECODE_DIR, mp3FileName));
				} else {
					mixedFilePath = RECODE_DIR + mp3FileName;
					ToastUtils.cancelToast();
					playEffect(RECODE_DIR + mp3FileName);
				}
			} else if (vipEffect.name.equals(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_backwards))) {
				String sourcePath;
				String mp3FileName = "reverse_";

				if (recordName == null || recordName.isEmpty()) {
					File sourceFile = FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), item.audioPath);
					sourcePath = sourceFile.getAbsolutePath();
					String fileName = sourcePath.trim();
					mp3FileName += fileName.substring(fileName.lastIndexOf("/") + 1).split("\\.")[0] + ".mp3";
				} else {
					mp3FileName += recordName + ".wav";
					sourcePath = RECODE_DIR + recordName + ".wav";
				}

				String ffmpegCommand = "ffmpeg -i " + sourcePath +
					" -vf reverse -af areverse " +
					"-preset superfast " + RECODE_DIR + mp3FileName;

				Log.e("TAG", "reverseAudio: " + RECODE_DIR + mp3FileName);
				File reversedFile = new File(RECODE_DIR + mp3FileName);
				if (!reversedFile.exists()) {
					String[] cmdArray = ffmpegCommand.split(" ");
					RxFFmpegInvoke.getInstance().runCommandRxJava(cmdArray)
						.subscribe(new FfmpegExportSubscriber(this, RECODE_DIR, mp3FileName));
				} else {
					mixedFilePath = RECODE_DIR + mp3FileName;
					ToastUtils.cancelToast();
					playEffect(RECODE_DIR + mp3FileName);
				}
			} else {
				// All other flagged effects go to speech synthesis with neutral tempo and pitch of
				// 50. The callback plays the result or shows the failure message.
				manager.synthesizeProfessionVoice(
					50,
					50,
					recordName,
					vipEffect,
					new VoiceEffectsTaskCallback(this)
				);
			}
		}

		return true;
	}

	// Accessors used by the effect callbacks.
	public static String setRecordPath(VoiceEffectsActivity activity, String path) {
		activity.recordPath = path;
		return path;
	}

	public static void playProcessedEffect(VoiceEffectsActivity activity, String path) {
		activity.playEffect(path);
	}

	/**
	 * Unlocks effect picks first. It opens the ad activity with request code 111 only when no ad
	 * is already open, the effect title does not need VIP, and ads are enabled. onActivityResult
	 * handles the return.
	 */
	public void showTrialAd() {
		canSelectEffect = true;
		if (adShown) {
			return;
		}

		if (!AdManager.getInstance().isShowEffectNeedVip(effectTitle) &&
			AdManager.getInstance().isNeedShowAD()) {
			Intent intent = new Intent(this, VoiceEffectsAdActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", effectTitle);
			bundle.putString("positionId", "3008");
			bundle.putString("description", "变声器板块试听音效");
			intent.putExtras(bundle);
			startActivityForResult(intent, 111);
			adShown = true;
		}
	}

	/**
	 * Without both the audio and storage permissions, asks the manager to request them, with a
	 * message routed back to handleMessage. Otherwise it starts recording capped at 60000 ms or
	 * stops the running recording. The button label it sets is the state that onClick and
	 * selectEffect read.
	 */
	public final void toggleRecording() {
		RxPermissions permissionChecker = new RxPermissions(this);
		boolean hasAudioPermission = permissionChecker.hasPermission("android.permission.RECORD_AUDIO") &&
			permissionChecker.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");

		if (!hasAudioPermission) {
			manager.requestRecordPermission(Message.obtain(this));
		} else if (!recordController.isRecording()) {
			recordButton.setText(R.string.record_effects_completed);
			recordButton.setColorNormal(getResources().getColor(R.color.clickComplete));
			showRecButton.setColorNormal(getResources().getColor(R.color.clickComplete));
			recordController.setMaxRecordTime(60000L);
			recordController.onStartRecord();
			waveImage.setVisibility(View.VISIBLE);
		} else {
			recordButton.setText(R.string.again_record_effects);
			recordButton.setColorNormal(getResources().getColor(R.color.recordVoice));
			elapsedSeconds = 0;
			timeText.setText(TimeFormatUtils.formatDuration(0));
			recordController.onStopRecord();
			waveImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Stops playback before finishing so audio does not outlive the screen.
		if (player != null) {
			player.stop();
		}
		finish();
	}

	@Override
	public void onClick(View view) {
		// Background position 0 means no background. Every list entry must be a BasicVoiceEffect,
		// since it is cast here on every click.
		int id = view.getId();
		int selectedPosition = backgroundAdapter.selectedPosition;
		BasicVoiceEffect backgroundEffect = (BasicVoiceEffect)
			manager.backgroundEffects.get(selectedPosition);

		switch (id) {
			case R.id.btn_female:
				// defaultEffect.adRequired doubles as the voice flag: true for male, false for female.
				// onSaveButtonClick uses it to pick the list for the duplicate-name check.
				manager.originalEffect.adRequired = false;
				AnalyticsUtils.logEvent("2004005", "点击女声音效按钮");
				maleRecycler.setVisibility(View.GONE);
				femaleRecycler.setVisibility(View.VISIBLE);
				femaleButton.setBackgroundResource(R.drawable.bg_border_radius_17_theme);
				maleButton.setBackgroundResource(0);
				break;

			case R.id.btn_male:
				manager.originalEffect.adRequired = true;
				AnalyticsUtils.logEvent("2004004", "点击男声音效按钮");
				maleRecycler.setVisibility(View.VISIBLE);
				femaleRecycler.setVisibility(View.GONE);
				maleButton.setBackgroundResource(R.drawable.bg_border_radius_17_theme);
				femaleButton.setBackgroundResource(0);
				break;

			// The button's label decides the step. "Begin" clears old files and starts recording,
			// "completed" stops it, and "again" returns to begin. After "begin" or "again", all
			// three grids reset to position 0; the "completed" branch returns before that.
			case R.id.bcb_effects_record:
				if (recordButton.getText().equals(
					getString(R.string.begin_effect))) {
					AudioFileManager.clearProcessFile();
					player.stop();
					elapsedSeconds = 0;
					timeText.setText(TimeFormatUtils.formatDuration(0));
					recordController.initRecorder();
					AudioFileManager.clearRecodeFile();
					toggleRecording();
				} else if (recordButton.getText().equals(
					getString(R.string.record_effects_completed))) {
					// Marks the fresh recording as the original effect, so its playback completion
					// shows no trial ad.
					effectTitle = getString(R.string.float_origin_effect);
					toggleRecording();
					showRecButton.setColorNormal(getResources().getColor(R.color.colorNoRecord));
					return;
				} else if (recordButton.getText().equals(
					getString(R.string.again_record_effects))) {
					timeText.setText(R.string.cleae_time_count);
					player.stop();
					recordButton.setText(R.string.begin_effect);
					recordButton.setColorNormal(getResources().getColor(R.color.colorTheme));
				} else {
					return;
				}

				maleAdapter.setSelectedPosition(0);
				femaleAdapter.setSelectedPosition(0);
				backgroundAdapter.setSelectedPosition(0);
				break;

			case R.id.btn_share:
				AnalyticsUtils.logEvent("2004010", "变声器点击分享按钮");
				String outputPath = mixedFilePath;

				if (recordName == null) {
					ToastUtils.showToastRes(R.string.record_first);
					return;
				}

				// With a background, the shared file is the mix named from mixedFilePath's base
				// name and the background name. An existing mix is shared directly; otherwise it
				// is mixed first and shared from the callback.
				if (selectedPosition != 0) {
					outputPath = AudioFileManager.getBackgroundMixFilePath(
						FileUtils.getFileNameWithoutExtension(mixedFilePath),
						backgroundEffect.name
					) + AudioFileManager.getDefAudioExtension();

					if (FileUtils.fileExists(outputPath)) {
						new ShareVoiceDialog(this, outputPath).show();
						return;
					}

					this.mixAudio(backgroundEffect.name, backgroundEffect.audioPath, new MixCallback() {
						@Override
						public void onSuccess(String path) {
							Log.e("TAG", "send not exist: " + path);
							new ShareVoiceDialog(VoiceEffectsActivity.this, path).show();
						}
					});
				} else {
					// Without a background, a null path means nothing has been rendered yet. The
					// prompt asks the user to choose an effect if the title equals the original
					// effect name, and otherwise says synthesis is running.
					if (outputPath == null) {
						int promptStringId = effectTitle.equals(
							MainApplication.getInstance().getString(R.string.voice_effect_title_original)) ?
							R.string.choose_effect : R.string.synthesizing;
						ToastUtils.showToastRes(promptStringId);
						return;
					}

					Log.e("TAG", "send exist: " + outputPath);
					new ShareVoiceDialog(this, outputPath).show();
				}
				break;

			case R.id.btn_save:
				AnalyticsUtils.logEvent("2004009", "变声器点击保存按钮");
				if (recordName == null) {
					ToastUtils.showToastRes(R.string.record_first);
					return;
				}

				// Without a background, saves mixedFilePath to favourites and falls back to the
				// raw recording when nothing was rendered. A favourite with the same name blocks
				// the save.
				if (selectedPosition == 0) {
					String savePath = AudioFileManager.getFavoriteFilePath() +
						"/" + FileUtils.getFileNameWithoutExtension(mixedFilePath) +
						AudioFileManager.getDefAudioExtension();

					if (FileUtils.fileExists(savePath)) {
						ToastUtils.showToastRes(R.string.voice_effectd_mix_file_is_already_exist);
					} else {
						if (mixedFilePath == null) {
							mixedFilePath = AudioFileManager.getRecodeFilePathWithExtension(recordPath);
						}
						AudioFileManager.saveAudioToFavorite(mixedFilePath);
					}
				} else {
					// With a background, the favourite is named after the mix. The mix is built
					// first, then saved from the callback.
					String favoritePath = AudioFileManager.getFavoriteFilePath(
						AudioFileManager.getBackgroundMixFile(
							FileUtils.getFileNameWithoutExtension(mixedFilePath),
							backgroundEffect.name
						) + AudioFileManager.getDefAudioExtension()
					);

					if (FileUtils.fileExists(favoritePath)) {
						ToastUtils.showToastRes(R.string.voice_effectd_mix_file_is_already_exist);
					} else {
						this.mixAudio(backgroundEffect.name, backgroundEffect.audioPath, new MixCallback() {
							@Override
							public void onSuccess(String path) {
								AudioFileManager.saveAudioToFavorite(path);
							}
						});
					}
				}
				break;
		}
	}

	/**
	 * Mixes mixedFilePath with a background on the shared TaskExecutor. backgroundKey names the
	 * output, and backgroundTitle is the asset path copied to cache, since callers pass the name
	 * and then audioPath. The callback fires only for a non-null result path; failures show the
	 * exception message.
	 */
	public void mixAudio(String backgroundKey, String backgroundTitle, final MixCallback callback) {
		String backgroundPath = FileUtils.copyAssetToCache(getBaseContext(), backgroundTitle).getAbsolutePath();
		String dirPath = FileUtils.getFileNameWithoutExtension(mixedFilePath);
		String outputPath = AudioFileManager.getBackgroundMixFilePath(dirPath, backgroundKey);
		Log.e("TAG", "createMixAudio: " + outputPath + "****" + mixedFilePath + "****" + backgroundPath);

		TaskStatus audioMixTask = new AudioMixTask(outputPath, mixedFilePath, backgroundPath);
		audioMixTask.setCallback(new TaskCallback() {
			@Override
			public void onFailed(Exception e) {
				ToastUtils.cancelToast();
				ToastUtils.showLongToast(e.getMessage());
			}

			@Override
			public void onSuccess(Object result) {
				String path = (String) result;
				if (path != null) {
					ToastUtils.cancelToast();
					callback.onSuccess(path);
				}
			}
		});

		TaskExecutor.getInstance().addTask(audioMixTask);
		// The toast is shown after queuing and cancelled in either result branch.
		ToastUtils.showToast(getString(R.string.processing));
	}

	/**
	 * Returns the recording controls to the "again" state and stops the recorder.
	 */
	public void resetRecordState() {
		elapsedSeconds = 0;
		showRecButton.setColorNormal(getResources().getColor(R.color.colorNoRecord));
		timeText.setText(TimeFormatUtils.formatDuration(0));
		recordButton.setText(R.string.again_record_effects);
		recordButton.setColorNormal(getResources().getColor(R.color.recordVoice));
		recordController.onStopRecord();
	}

	public void onPermissionRequired() {
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 1:
				getString(R.string.mine_recode_request_permission);
				onPermissionRequired();
				break;

			case 2:
				maleAdapter.setEffects(manager.refreshMaleEffects());
				break;

			case 3:
				femaleAdapter.setEffects(manager.refreshFemaleEffects());
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Once the user info request calls back, both voice grids re-bind their items. The null
		// checks keep the callback harmless if an adapter is missing.
		NetWork.requestUserInfo(new ActionCallback() {
			@Override
			public void onAction() {
				if (maleAdapter != null) {
					maleAdapter.notifyDataSetChanged();
				}
				if (femaleAdapter != null) {
					femaleAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Stops any running background stream and starts loading the new one. The load listener set in
	 * initViews starts playback using the soundId stored here.
	 */
	public void loadBackgroundSound(String soundPath) {
		if (streamId != 0) {
			soundPool.stop(streamId);
			streamId = 0;
		}
		soundId = soundPool.load(soundPath, 1);
	}

	@Override
	public void onVolumeChange(int volume) {
	}

	/**
	 * Each pitch change re-renders the recording with the edited originalEffect. The result plays
	 * unless a recording is under way, in which case only a toast appears.
	 */
	@Override
	public void onPitchChange(int pitch) {
		TunableVoiceEffect effect = manager.originalEffect;
		effect.pitch = pitch;

		manager.processAudio(
			effect.tempo,
			effect.pitch,
			recordPath,
			effect,
			new AudioProcesser.OnProcessCompletedListener() {
				@Override
				public void onComleted(String path) {
					if (VoiceEffectsActivity.this.recordButton.getText().equals(getString(R.string.record_effects_completed))) {
						ToastUtils.showLongToast("recording");
					} else {
						playEffect(path);
					}
				}
			}
		);
	}

	@Override
	public void onTempoChange(int tempo) {
		// Same re-render as onPitchChange, driven by tempo instead.
		TunableVoiceEffect effect = manager.originalEffect;
		effect.tempo = tempo;

		manager.processAudio(
			effect.tempo,
			effect.pitch,
			recordPath,
			effect,
			new AudioProcesser.OnProcessCompletedListener() {
				@Override
				public void onComleted(String path) {
					if (VoiceEffectsActivity.this.recordButton.getText().equals(getString(R.string.record_effects_completed))) {
						ToastUtils.showLongToast("recording");
					} else {
						playEffect(path);
					}
				}
			}
		);
	}

	/**
	 * Starts the chosen background, if any, then plays filePath, or the raw recording when
	 * filePath is null. Storing the path in mixedFilePath makes this the file that share, save and
	 * mixAudio use.
	 */
	public final void playEffect(String filePath) {
		stopBackground();
		int selectedPosition = backgroundAdapter.selectedPosition;

		if (selectedPosition != 0) {
			String backgroundPath = FileUtils.copyAssetToCache(getBaseContext(),
				manager.backgroundEffects.get(selectedPosition).audioPath).getAbsolutePath();
			Log.e("TAG", "playBackground: " + backgroundPath);
			loadBackgroundSound(backgroundPath);
		}

		if (filePath == null) {
			filePath = AudioFileManager.getRecodeFilePathWithExtension(recordName);
		}
		mixedFilePath = filePath;
		player.play(mixedFilePath);
	}

	/**
	 * Stops the stream without clearing streamId; loadBackgroundSound and releaseSoundPool clear
	 * it.
	 */
	public void stopBackground() {
		if (streamId != 0) {
			soundPool.stop(streamId);
		}
	}

	public void releaseSoundPool() {
		stopBackground();
		if (soundPool != null) {
			soundPool.release();
			streamId = 0;
		}
	}

	@Override
	public void onLeftClick(View view) {
		onBackPressed();
	}

	@Override
	public void onRightClick(View view) {
		AnalyticsUtils.logEvent("2004008", "点击变声器使用教程按钮");
		new TutorialDialog(this).show();
	}

	@Override
	public void onDestroy() {
		// Stops recording, frees both players and deletes the processed and recorded files, so no
		// audio from this screen is kept.
		super.onDestroy();
		if (recordController != null) {
			recordController.onStopRecord();
		}
		player.release();
		releaseSoundPool();
		AudioFileManager.clearProcessFile();
		AudioFileManager.clearRecodeFile();
	}

	@Override
	public void onSaveButtonClick(View view) {
		if (manager.originalEffect == null) {
			ToastUtils.showToastRes(R.string.choose_effect);
			return;
		}

		ArrayList<TunableVoiceEffect> effects = manager.loadSavedEffects(
			"saveMaleAdjustment",
			"sams"
		);

		if (effects != null) {
			ArrayList<TunableVoiceEffect> femaleEffects = manager.loadSavedEffects(
				"saveFemaleAdjustment",
				"safs"
			);
			if (femaleEffects != null) {
				effects.addAll(femaleEffects);
			}
		} else {
			effects = manager.loadSavedEffects(
				"saveFemaleAdjustment",
				"safs"
			);
		}

		int count = 1;
		String defaultName;

		if (effects == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(manager.originalEffect.name);
			defaultName = sb.append(count).toString();
		} else {
			while (manager.containsName(manager.originalEffect.name + count, effects)) {
				count++;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(manager.originalEffect.name);
			defaultName = sb.append(count).toString();
		}

		// For example, "RobotVoiceEcho12" has 16 characters and becomes "RobotVoiceEcho1"; a name
		// of exactly 15 characters is unchanged.
		defaultName = defaultName.length() >= 15 ?
			defaultName.substring(0, 15) : defaultName;

		final AdjustmentNameDialog dialog = new AdjustmentNameDialog(this, defaultName);
		dialog.setListener(new AdjustmentNameDialog.NameConfirmListener() {
			@Override
			public void onConfirm(String name) {
				TunableVoiceEffect effect = manager.originalEffect;
				effect.name = name;
				// adRequired picks the list checked for a duplicate name, as the male and female
				// buttons set it.
				if (!manager.containsName(name,
					effect.adRequired ? manager.maleEffectList : manager.femaleEffectList)) {
					manager.saveEffectAndNotify(effect, Message.obtain(VoiceEffectsActivity.this));
				} else {
					ToastUtils.showToastRes(R.string.name_repeated);
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("effects", "onActivityResult request:" + requestCode + ", resultCode:" + resultCode + "\n");

		Dialog dialog;
		switch (requestCode) {
			case 111:
				adShown = false;
				NeedVipDialog vipDialog = new NeedVipDialog(
					this,
					"2004012",
					"点击去解锁按钮"
				);
				vipDialog.setListener(new NeedVipDialog.CloseListener() {
					@Override
					public void onClose() {
						AnalyticsUtils.logEvent("2004016", "领会员弹窗关闭按钮");
					}
				});
				dialog = vipDialog;
				break;

			case 112:
				dialog = emptyDialog;
				break;

			default:
				return;
		}

		dialog.show();
	}

	/**
	 * Receives the path of a finished background mix.
	 */
	public interface MixCallback {
		void onSuccess(String mixedPath);
	}

	/** Follows the recorder: once the recording is a WAV it becomes the current one and plays. */
	public static class PopupListener implements WaveLineRecoder.OnRecordStateChangeListener {
		private final VoiceEffectsActivity activity;

		public PopupListener(VoiceEffectsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStartRecord() {
		}

		@Override
		public void onStopRecord(File file) {
		}

		@Override
		public void onConvertToWavSucceed(String wavPath) {
			// Hands off to the UI thread before touching activity fields and the player.
			activity.runOnUiThread(() -> {
				activity.recordName = activity.recordController.getRecordFileName();
				setRecordPath(activity, activity.recordName);
				playProcessedEffect(activity, wavPath);
			});
		}
	}

	/** Plays the output of a tempo and pitch effect. */
	public static class AudioProcessListener implements AudioProcesser.OnProcessCompletedListener {
		private final VoiceEffectsActivity activity;

		public AudioProcessListener(VoiceEffectsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onComleted(String outputFilePath) {
			activity.runOnUiThread(() -> {
				ToastUtils.cancelToast();
				playProcessedEffect(activity, outputFilePath);
			});
		}
	}

	/** Plays the output of a speech effect, or shows why it failed. */
	public static class VoiceEffectsTaskCallback implements TaskCallback<String> {
		private final VoiceEffectsActivity activity;

		public VoiceEffectsTaskCallback(VoiceEffectsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String path) {
			activity.runOnUiThread(() -> {
				ToastUtils.cancelToast();
				playProcessedEffect(activity, path);
			});
		}

		@Override
		public void onFailed(Exception e) {
			activity.runOnUiThread(() -> {
				ToastUtils.cancelToast();
				ToastUtils.showLongToast(e.getMessage());
			});
		}
	}

	/** Plays what an ffmpeg command (echo) wrote to dir + name. */
	public static class FfmpegTrimSubscriber extends RxFFmpegSubscriber {
		protected final VoiceEffectsActivity activity;
		protected final String dir;
		protected final String name;

		public FfmpegTrimSubscriber(VoiceEffectsActivity activity, String dir, String name) {
			this.activity = activity;
			this.dir = dir;
			this.name = name;
		}

		@Override
		public void onFinish() {
			// The output is stored as current before it plays.
			activity.mixedFilePath = dir + name;
			ToastUtils.cancelToast();
			playProcessedEffect(activity, dir + name);
		}

		@Override
		public void onProgress(int progress, long progressTime) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(String message) {
			// On error, only the message is shown and mixedFilePath is left as selectEffect
			// cleared it.
			ToastUtils.cancelToast();
			ToastUtils.showLongToast(message);
		}
	}

	/** Plays what an ffmpeg command (reverse) wrote to dir + name. */
	public static class FfmpegExportSubscriber extends FfmpegTrimSubscriber {
		/**
		 * Adds nothing to FfmpegTrimSubscriber; the reverse route uses it with the same finish and
		 * error handling.
		 */
		public FfmpegExportSubscriber(VoiceEffectsActivity activity, String dir, String name) {
			super(activity, dir, name);
		}
	}

	/** Closing the VIP dialog lets effects be picked again. */
	public static class VoiceEffectsVipDialogListener implements NeedVipDialog.CloseListener {
		private final VoiceEffectsActivity activity;

		public VoiceEffectsVipDialogListener(VoiceEffectsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClose() {
			activity.canSelectEffect = true;
		}
	}
}
