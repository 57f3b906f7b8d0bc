/*
 * Screen that synthesizes the text passed in its intent with a chosen voice category and plays the
 * result. It lets the user change tempo, pitch and volume, share or save the file, and store the
 * settings as a new effect. Tapping an effect resets the sliders and submits a SpeechSynthesisTask
 * for that category. When the wav path comes back, the screen either plays it directly or, for a
 * flagged effect, first runs it through AudioProcesser with the stored tempo and pitch. Slider
 * moves reprocess the wav kept as selectedItem's cover path. processedAudioPath holds the last
 * file played, which share and save act on.
 */
package com.mivivel.voice.business.synthesize.seteffect;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.ActionCallback;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.audio.AudioProcesser;
import com.mivivel.voice.business.dialog.PayEnterDialogActivity;
import com.mivivel.voice.business.effects.EffectsAdapter;
import com.mivivel.voice.business.effects.FlaggedVoiceEffect;
import com.mivivel.voice.business.effects.VoiceEffect;
import com.mivivel.voice.business.effects.VoiceEffectsAdvancedView;
import com.mivivel.voice.business.synthesize.SpeechSynthesisTask;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.AudioUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.widget.button.RoundCornerButton;

import account.AccountStore;
import app.dialog.AdjustmentNameDialog;
import app.dialog.PlaceholderDialog;
import app.dialog.ShareVoiceDialog;
import app.dialog.UsageTutorialDialog;
import synthesize.SynthesizedEffectStore;
import task.TaskExecutor;

public class SynthesizeEffectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, VoiceEffectsAdvancedView.EffectProgressListener {

    /**
     * Supplies the effect list, the default effect, the base name used for PCM file names, name
     * suggestions and checks, and saving of new effects.
     */
    private SynthesizedEffectStore presenter;

    private ImageView ivPlaySoundWave;  //音效合成时，图标是动画
    private TextView tvSelectedEffectName;
    private ImageView ivSelectedEffectIcon;
    private VoiceEffectsAdvancedView advancedView;
    private RoundCornerButton rcbSave;
    private RoundCornerButton rcbShare;
    private RecyclerView synthesizeView;
    private GridView gvSynthesize;
    private PlaceholderDialog successDialog;

    private EffectsAdapter adapter;
    private String[] speakerArray = {"common", "common", "bright", "emotional", "child"};
    private String nowPosition = "0";    //默认在第一个位置
    private String synthesizeStr; //要合成的语句
    /**
     * The effect in use; its cover path is set to the synthesized wav and is the input for every
     * tempo or pitch change.
     */
    private FlaggedVoiceEffect selectedItem; //所选语音实体类
    private AudioPlayer audioPlayer; //语音播放器
    /**
     * Path of the file most recently played, raw or processed; it stays null until the first
     * playback.
     */
    private String processedAudioPath;   //语音处理后的音频路径

    /**
     * Each tap rebuilds selectedItem from the tapped effect. A flagged effect, such as one built
     * in onSaveButtonClick, keeps its tempo and pitch; any other starts at 50 and 50. The
     * selection changes even without a network, but then nothing is synthesized and false is
     * returned.
     */
    private EffectsAdapter.OnEffectClickListener effectListener = new EffectsAdapter.OnEffectClickListener() {
        @Override
        public boolean onEffectClick(RecyclerView parent, View v, int position, VoiceEffect data) {
            advancedView.resetSeekBars();
            audioPlayer.stop();
            AnalyticsUtils.logEvent("2005003", "文字换语音点击每个音效按钮");
            FlaggedVoiceEffect effect = (FlaggedVoiceEffect) data;
            if (effect.isFlagged()) {
                //重置所选格式的音效
                selectedItem = new FlaggedVoiceEffect(data.getName(), data.getIconRes(), data.getAudioPath(),
                        false, false, data.getCategory(), effect.getTempo(),
                        effect.getPitch(), effect.isFlagged());
            } else {
                //重置所选格式的音效
                selectedItem = new FlaggedVoiceEffect(data.getName(), data.getIconRes(), data.getAudioPath(),
                        false, false, data.getCategory(), 50, 50, effect.isFlagged());
            }
            // An APN type of 0 is treated as no connection.
            if (NetWork.getAPNType() == 0) {
                ToastUtils.showToastRes(R.string.no_network);
                return false;
            }
            // The category number doubles as the speaker id and the PCM file-name part; the flag
            // decides in the callback whether the wav is played raw or processed.
            synthesize(String.valueOf(effect.getCategory()), effect.isFlagged());
            if (!effect.isFlagged()) {
                // The sliders show the values the effect will be played with; volume is set to 50
                // in both branches.
                setSynthesizeSeekBar(50, 50, 50,
                        effect.getName(), effect.getIconRes());
            } else {
                setSynthesizeSeekBar(data.getTempo(), data.getPitch(), 50,
                        data.getName(), data.getIconRes());
            }
            return true;
        }
    };

    /*提交语音合成任务*/
    private void synthesize(String selectStr, boolean mKeep) {
        // Without text nothing is submitted and no toast is shown.
        if (synthesizeStr == null || synthesizeStr.length() <= 0) {
            return;
        }
        // Runs in file mode (false), so the task writes a PCM and reports a wav path. While
        // getBaseName returns the same value, a repeated tap on one category finds the earlier PCM
        // and skips the SDK.
        TaskStatus task = new SpeechSynthesisTask(
                presenter.getBaseName(),
                selectStr,
                synthesizeStr,
                false);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String savedFilePath) {
                if (savedFilePath != null) {
                    ToastUtils.cancelToast(); //隐藏正在合成提示
                    selectedItem.setCoverPath(savedFilePath); //存储合成好的音频路径
                    //设置更换语音后播放的路径
                    if (!mKeep) {
                        audioPlay(savedFilePath);
                    } else {
                        processAudio(selectedItem.getTempo(), selectedItem.getPitch(), advancedView.getVolumeValue());
                    }
                }
            }

            @Override
            public void onFailed(Exception ex) {
                ToastUtils.cancelToast();
                ToastUtils.showMessage(ex.getMessage());
            }
        });
        TaskExecutor.getInstance().submit(task);
        // The long toast is cancelled by either callback; without a network it shows the
        // no-network text instead of the synthesizing text.
        if (NetWork.getAPNType() == 0) {
            ToastUtils.showLongToast(getString(R.string.no_network));
        } else {
            ToastUtils.showLongToast(getString(R.string.synthesizing));
        }
    }

    /*播放音频*/
    private void audioPlay(String path) {
        // A voice made after the screen was left is not played.
        if (isFinishing()) {
            return;
        }
        /*计算播放音频的时长，44为wav文件头长度*/
        long durarion = (com.blankj.utilcode.util.FileUtils.getFileLength(path) - 44L) / 32000L;
        Log.e("y", "audio duration: " + durarion);
        audioPlayer.play(path);
        processedAudioPath = path;
    }

    private void initView() {

        // Grid of effects, four per row; taps go to effectListener.
        adapter = new EffectsAdapter(this, presenter.loadEffects(), effectListener);
        synthesizeView = findViewById(R.id.rv_synthesize);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        synthesizeView.setLayoutManager(layoutManager);
        synthesizeView.setAdapter(adapter);
        synthesizeView.setNestedScrollingEnabled(false); //禁用嵌套滚动

        tvSelectedEffectName = findViewById(R.id.tv_selected_effect_name);
        // The initial label and icon are fixed resources, not read from selectedItem.
        tvSelectedEffectName.setText(getString(R.string.voice_effect_profession_title_common_female));
        ivSelectedEffectIcon = findViewById(R.id.iv_selected_effects_icon);
        ivSelectedEffectIcon.setImageResource(R.drawable.ic_synthesize_01);

        ivPlaySoundWave = findViewById(R.id.iv_synthesize_dynamic_icon);
        //用Glide加载，播放动画
        Glide.with(this).load(R.drawable.play_sound_wave)
                .placeholder(R.drawable.play_sound_wave)
                .into(ivPlaySoundWave);

        advancedView = findViewById(R.id.view_synthesize_adjust_attribute);
        advancedView.setVolumeSeekBarVisibility(false); //隐藏音量调节
        advancedView.setVoiceEffectsProgessListener(this); //SeekBar监听器

        rcbSave = findViewById(R.id.rcb_save);
        rcbShare = findViewById(R.id.rcb_share);
        rcbShare.setOnClickListener(this);
        rcbSave.setOnClickListener(this);
    }

    @Override
    public void onTempoChange(int progress) {
        // Only the changed slider value comes from the event; the other two are read back from the
        // view, so each move reprocesses with all current settings.
        processAudio(progress, advancedView.getPitchVale(), advancedView.getVolumeValue());
    }

    @Override
    public void onPitchChange(int progress) {
        processAudio(advancedView.getTempoValue(), progress, advancedView.getVolumeValue());
    }

    @Override
    public void onVolumeChange(int progress) {
        // Maps the 0 to 100 slider onto device volume for stream 4. With a maximum of 15, progress
        // 50 gives (int)(15 * 50 * 0.01) = 7.
        AudioUtils.setVolume((int) (AudioUtils.getMaxVolume() * progress * 0.01), 4);
    }

    /**
     * 处理音频的changeVoice，和播放
     */
    private void processAudio(int speed, int pitch, int audioVolumn) {
        // Nothing to process before an effect is chosen.
        if (selectedItem == null) {
            return;
        }

        // Processing starts from the wav named in selectedItem's cover path; its base name and the
        // effect name go to AudioProcesser, and the result is played when onComleted fires.
        AudioProcesser processer = new AudioProcesser(com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(selectedItem.getCoverPath()), selectedItem.getName());
        processer.setCompletedListener(new AudioProcesser.OnProcessCompletedListener() {
            @Override
            public void onComleted(String path) {
                //播放处理后的音频
                audioPlay(path);
            }
        });
        // Applies the volume first, scaled the same way as in onVolumeChange, before processing
        // starts.
        AudioUtils.setVolume((int) (AudioUtils.getMaxVolume() * audioVolumn * 0.01), 4);
        // Argument order is pitch first, then speed.
        processer.processVoice(pitch, speed);
    }

    /*设置专家滑动条效果*/
    private void setSynthesizeSeekBar(int a, int b, int c, String name, int vestImageId) {
        // Arguments are tempo, pitch and volume in that order. A volume of 0 is replaced by 50 so
        // the volume bar never starts at silence.
        if (c == 0) {
            advancedView.setVolumeSeekBar(50); //防止音量出现0值
        } else {
            advancedView.setVolumeSeekBar(c);
        }
        advancedView.setTempoSeekBar(a);
        advancedView.setPitchSeekBar(b);
        tvSelectedEffectName.setText(name);
        ivSelectedEffectIcon.setImageResource(vestImageId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the dialog is dismissed, the player released and the
        // adapter handed back to the presenter.
        dismiss();
        audioPlayer.release();
        presenter.bindAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rcb_share:
                AnalyticsUtils.logEvent("2005009", "点击分享按钮");
                audioPlayer.stop(); //再次分享之前，必须要先停止播放
                // Non-VIP users with no ad uses left and no free trial are sent to the payment
                // screen instead.
                if (!AccountStore.isVip() && ConfigInfo.getInstance().getFunctionAdsNumber() == 0 && !SessionUtils.isFreeTrial()) {
                    PayEnterDialogActivity.startPayEnterDialogActivity(this);
                    return;
                }
                // Until the first voice has played there is nothing to share yet.
                if (processedAudioPath == null) {
                    ToastUtils.showToastRes(R.string.synthesizing);
                    return;
                }
                ShareVoiceDialog dialog = new ShareVoiceDialog(this, processedAudioPath);
                dialog.show();
                break;
            case R.id.rcb_save:
                AnalyticsUtils.logEvent("2005008", "点击保存音效按钮");
                if (!AccountStore.isVip() && ConfigInfo.getInstance().getFunctionAdsNumber() == 0 && !SessionUtils.isFreeTrial()) {
                    PayEnterDialogActivity.startPayEnterDialogActivity(this);
                    return;
                }
                //判断，若存在就提示，不存在就保存
                if (FileUtils.fileExists(AudioFileManager.getFavoriteFilePath() + "/"
                        + com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(processedAudioPath)
                        + AudioFileManager.getDefAudioExtension())) {
                    ToastUtils.showToastRes(R.string.voice_effectd_mix_file_is_already_exist);
                } else {
                    AudioFileManager.saveAudioToFavorite(processedAudioPath);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synthesize_effect);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(getString(R.string.synthesize_title));
        setRightButton(getString(R.string.effect_manual));
        TextView rightBtn = findViewById(R.id.common_right_text_button);
        rightBtn.setTextColor(Color.parseColor("#3DD598"));

        presenter = new SynthesizedEffectStore();
        // The launching intent must carry extras; if it has no "syn" text, the synthesize call
        // below does nothing.
        Bundle bundle = getIntent().getExtras();
        synthesizeStr = (String) bundle.get("syn");
        //进入后就开始语音合成
        synthesize("0", false);

        audioPlayer = new AudioPlayer();
        // The sound-wave animation is visible only while audio plays.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                ivPlaySoundWave.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(boolean completed) {
                ivPlaySoundWave.setVisibility(View.INVISIBLE);
            }
        });

        // Default selection until the user taps an effect.
        selectedItem = presenter.getDefaultEffect();
        initView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is redrawn when the user info request calls back, and only once the adapter
        // exists.
        NetWork.requestUserInfo(new ActionCallback() {
            @Override
            public void onAction() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        new UsageTutorialDialog(this).show();
    }

    @Override
    public void onSaveButtonClick(View view) {
        // Suggests a name derived from the current effect, which the user may edit.
        String fileName = presenter.generateUniqueName(selectedItem.getName());
        AdjustmentNameDialog dialog = new AdjustmentNameDialog(SynthesizeEffectActivity.this, fileName);
        dialog.setListener(new AdjustmentNameDialog.NameConfirmListener() {
            @Override
            public void onConfirm(String name) {
                // The new effect keeps the current icon and category and stores the slider tempo
                // and pitch. It has an empty audio path and is flagged, so tapping it later
                // reprocesses with these settings.
                FlaggedVoiceEffect voiceEffect = new FlaggedVoiceEffect(
                        name,
                        selectedItem.getIconRes(),
                        "",
                        false,
                        false,
                        selectedItem.getCategory(),
                        advancedView.getTempoValue(),
                        advancedView.getPitchVale(),
                        true);
                //检查一下重命名的名字是否重复
                boolean ifDuplicate = presenter.isNameAvailable(name);
                // A true result from isNameAvailable saves the effect through the presenter with
                // the adapter; false shows the duplicate-name message.
                if (ifDuplicate) {
                    presenter.saveSynthesized(voiceEffect, adapter);
                } else {
                    ToastUtils.showMessage("Duplicate name, please try again.");
                }
            }
        });
        dialog.show();
    }
}
