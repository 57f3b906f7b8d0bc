/*
 * Runs a record-then-transform voice screen: the user records a short take, auditions it, picks a
 * voice style from a list, and hands the recording and the style to
 * AiVoiceChangerGenerationActivity. onCreate wires the views, an AudioPlayer for the take, a
 * WaveLineRecoder whose callbacks start and stop a one-second Handler counter, and a style list
 * filled from a RecordRepository callback. timerNumber is shared state: it counts up while
 * recording, is saved into curTotalRecordingTime when the take ends, and counts down during
 * audition. The generate button checks VIP status, the ad quota from ConfigInfo and the unlock
 * count from SessionUtils, then either launches generation or opens an AdsDialog whose results
 * arrive in onActivityResult. The players, the SoundPool and the EventBus registration are torn
 * down in onDestroy.
 */
package com.mivivel.voice.business.aivoice

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.mivivel.voice.MainApplication
import com.mivivel.voice.R
import com.mivivel.voice.base.BaseActivity
import com.mivivel.voice.base.LoadingMessageHandler
import com.mivivel.voice.base.Message
import com.mivivel.voice.business.ad.RewardedVideoAdsActivity
import com.mivivel.voice.business.aivoice.adapter.AiSelectVoiceAdapter
import com.mivivel.voice.business.audio.AudioFileManager
import com.mivivel.voice.business.audio.AudioPlayer
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity
import com.mivivel.voice.data.ConfigInfo
import com.mivivel.voice.net.bean.SoundStyleBean
import com.mivivel.voice.utils.SessionUtils
import com.mivivel.voice.utils.FileUtils
import com.mivivel.voice.utils.PermissionUtils
import com.mivivel.voice.utils.TimeFormatUtils
import com.mivivel.voice.utils.ToastUtils
import com.mivivel.voice.utils.UIUtils
import account.AccountStore
import app.dialog.AdsDialog
import app.dialog.UsageTutorialDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.mivivel.voice.business.aivoice.event.AiVoiceChangerEvent
import com.mivivel.voice.widget.recode.WaveLineRecoder
import repository.RecordRepository
import rxpermissions.RxPermissions
import player.SMediaPlayer
import sound.SoundManager
import callback.SoundLoadCallback
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * 文 件 名: AiVoiceChangerActivity
 * 功能描述: Ai变声
 */
class AiVoiceChangerActivity : BaseActivity(), View.OnClickListener,LoadingMessageHandler {

    /**
     * Status label whose text and background switch between the REC, recording and
     * recording-completed states as a take progresses.
     */
    private lateinit var rcbREC: TextView
    private lateinit var cloud_generate_tv: TextView
    private lateinit var action_bar_ex: TitleBar
    private lateinit var timeTextView: TextView
    private lateinit var startAuditionIv: ImageView
    private lateinit var retryRecordIv: ImageView
    private lateinit var clickRecordingProgressLl: RelativeLayout
    private lateinit var clickToAuditionRecordLl: RelativeLayout
    private lateinit var clickStartRecordLl: LinearLayout
    private lateinit var clickStartRecordIv: ImageView
    private var canSelectProfession = true
    private var canPlay = true
    private lateinit var clickToCompleteIv: ImageView
    private lateinit var ai_select_rl: RecyclerView
    /**
     * Nullable because it is only created in initAiSelectAdapter, which onCreate calls after
     * initView.
     */
    private var aiSelectVoiceAdapter: AiSelectVoiceAdapter? = null
    /**
     * Created in initPlay with the no-argument constructor, so it posts to the thread running
     * onCreate, the main thread; both the recording counter and the audition countdown run on it.
     */
    private lateinit var mHandler: Handler
    /**
     * Asset-relative path named by the default_voice string; initPlay copies that asset into the
     * cache and keeps the copy's absolute path in defaultFilePath.
     */
    private lateinit var defaultFileName: File
    private lateinit var mWaveLineRecoder: WaveLineRecoder
    private var mSMediaPlayer: SMediaPlayer? = null
    private var mTimeTextRunnable: Runnable? = null
    /**
     * Seconds counter shared by two runnables: mTimeTextRunnable counts it up while recording and
     * timeTextRunnable counts it down during audition. Example: an 8-second take leaves it at 8,
     * audition shows 7, 6 … 0 and stops at -1, and onCompleted sets it back to 8.
     */
    private var timerNumber = 0
    private var timeTextRunnable: Runnable? = null
    /**
     * Style handed to generation; set to the first loaded style in onCreate and replaced on each
     * row selection. It stays null when no styles load, which blocks generation with a toast.
     */
    private var curSoundStyleBean: SoundStyleBean? = null
    private var recodeFileName: String? = null
    private lateinit var defaultFilePath: String
    private var player: AudioPlayer? = null
    private var soundStyleBeanList: List<SoundStyleBean>? = null
    /**
     * soundPoolID is the sample id returned by load and soundPoolStreamID is the playing stream; a
     * stream id of 0 means there is nothing to stop.
     */
    private var soundPool: SoundPool? = null
    private var soundPoolID = 0
    private var soundPoolStreamID = 0

    // 限制时长
    protected var limitRecordTime = 15
    /**
     * Flipped by each press of the audition button and by playWva when it interrupts a playing
     * take; onCompleted clears it so the next press starts playback again.
     */
    private var isAudition = false
    /**
     * Length of the finished take in whole seconds, copied from timerNumber when recording stops;
     * passed to generation and used to restore the time display and the countdown after audition.
     */
    private var curTotalRecordingTime = 0

    protected var initialFileName: String? = null

    //用户预览的配音数据
    protected var currentSelectedAudioFile: String? = null

    //re_record-录制, audition-试听
    private var mOperateType = "re_record"

    /**
     * Created in onCreate; used for the record permission request, loading the style list and
     * reloading user info on each resume.
     */
    private var mPresenter: RecordRepository? = null
    /**
     * The left button stops the take's playback before finishing; the right button opens the usage
     * tutorial dialog.
     */
    private fun initActionBar() {
        action_bar_ex = findViewById(R.id.action_bar_ex)
        action_bar_ex.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar?) {
                player?.stop()
                finish()
            }

            override fun onRightClick(titleBar: TitleBar?) {
                UsageTutorialDialog(this@AiVoiceChangerActivity).show()
            }
        })
    }

    private fun initAiSelectAdapter() {
        aiSelectVoiceAdapter = AiSelectVoiceAdapter(this)
        aiSelectVoiceAdapter?.setClickListener(object : AiSelectVoiceAdapter.VoiceSelectListener {
            // Marks only the tapped row as selected and stores it as curSoundStyleBean, reading
            // the adapter's own list so that position indexes the rows as shown.
            override fun onItemSelected(bean: SoundStyleBean, position: Int) {
                val adapterData = aiSelectVoiceAdapter!!.getData()
                curSoundStyleBean = adapterData[position]
                for (i in adapterData.indices) {
                    if (position == i) adapterData[i].isSelect = true
                    else adapterData[i].isSelect = false
                    aiSelectVoiceAdapter?.notifyDataSetChanged()
                }
            }

            // Plays the style's sample through playWva, which first stops a take that is being
            // auditioned.
            override fun onListenClicked(bean: SoundStyleBean, position: Int) {
                playWva(bean)
            }
        })
        ai_select_rl.setAdapter(aiSelectVoiceAdapter)
        ai_select_rl.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
    }

    /**
     * Besides the AudioPlayer, this creates mHandler, the cached default voice and the SoundPool,
     * and builds the recorder, so it has to run before any timer is posted or audio is played.
     */
    private fun initPlay() {
        player = AudioPlayer()
        player!!.setPlayerListener(object : AudioPlayer.OnAudioPlayerListener {
            // Switches to the audition panel and starts the countdown only if none is posted yet,
            // so a restart during playback does not stack a second runnable.
            override fun onStart() {
                UIUtils.gone(clickStartRecordLl, clickRecordingProgressLl)
                clickToAuditionRecordLl.setVisibility(View.VISIBLE)
                startAuditionIv.setImageResource(R.drawable.stop_audition_icon)
                if (timeTextRunnable == null) {
                    timeTextRunnable = object : Runnable {
                        override fun run() {
                            // Decrements before checking, so the display reaches 0 and the
                            // runnable stops reposting on the tick that reaches -1.
                            timerNumber--
                            if (timerNumber < 0) return
                            timeTextView.text = TimeFormatUtils.formatDuration(timerNumber.toLong())
                            mHandler.postDelayed(this, 1000)
                        }
                    }
                    mHandler.postDelayed(timeTextRunnable, 0)
                }
            }

            // Restores the full take length to the display and to timerNumber, removes the
            // countdown and clears isAudition; the audition panel is only forced visible when the
            // last action was an audition.
            override fun onCompleted(looping: Boolean) {
                canPlay = true
                if (mOperateType == "audition") {
                    UIUtils.gone(clickStartRecordLl, clickRecordingProgressLl)
                    clickToAuditionRecordLl.setVisibility(View.VISIBLE)
                }
                startAuditionIv.setImageResource(R.drawable.start_audition_icon)
                timeTextView.text = TimeFormatUtils.formatDuration(curTotalRecordingTime.toLong())
                mHandler.removeCallbacks(timeTextRunnable)
                timeTextRunnable = null
                timerNumber = curTotalRecordingTime
                soundPoolStop()
                isAudition = false
            }
        })
        defaultFileName = File(StringUtils.getString(R.string.default_voice))
        // The copy gives a real file path, which playAudio falls back to when nothing has been
        // recorded.
        defaultFilePath = FileUtils.copyAssetToCache(
            MainApplication.getInstance()
                .getBaseContext(),
            defaultFileName.getPath()
        )
            .absolutePath
        mHandler = Handler()

        // Up to 100 streams on the music stream. Playback starts from the load-complete listener
        // because SoundPool.load returns before the sample is ready; it plays soundPoolID at half
        // volume with a loop count of 20.
        if (soundPool == null) {
            soundPool = SoundPool(100, AudioManager.STREAM_MUSIC, 0)
            soundPool!!.setOnLoadCompleteListener { soundPool, soundID, status ->
                soundPoolStreamID = soundPool.play(soundPoolID, 0.5f, 0.5f, 1, 20, 1f)
            }
        }
        initWaveLineRecoder()
    }

    /**
     * Every control shares this activity as its click listener, dispatched by id in onClick;
     * initPlay runs after the lookups because its listeners use these views.
     */
    private fun initView() {
        ai_select_rl = findViewById(R.id.ai_select_rl)
        cloud_generate_tv = findViewById(R.id.cloud_generate_tv)
        clickStartRecordIv = findViewById(R.id.click_start_record_iv)
        clickStartRecordLl = findViewById(R.id.click_start_record_ll)
        clickRecordingProgressLl = findViewById(R.id.recording_progress_ll)
        clickToCompleteIv = findViewById(R.id.click_to_complete_iv)
        clickToAuditionRecordLl = findViewById(R.id.click_to_audition_record_ll)
        startAuditionIv = findViewById(R.id.start_audition_iv)
        retryRecordIv = findViewById(R.id.retry_record_iv)
        rcbREC = findViewById(R.id.showREC)
        timeTextView = findViewById(R.id.voice_effects_time_tv)
        timeTextView.setText(R.string.cleae_time_count)
        cloud_generate_tv.setOnClickListener(this)
        clickStartRecordIv.setOnClickListener(this)
        startAuditionIv.setOnClickListener(this)
        retryRecordIv.setOnClickListener(this)
        clickToCompleteIv.setOnClickListener(this)
        initPlay()
    }

    //生成音频数据
    private fun initWaveLineRecoder() {
        mWaveLineRecoder = WaveLineRecoder(this)
        mWaveLineRecoder.setOnRecordStateChangeListener(object :
            WaveLineRecoder.OnRecordStateChangeListener {
            override fun onStartRecord() {
                //录音开始
                startRecodeCount()
            }

            override fun onStopRecord(file: File?) {
                //录音文件地址已经生
                recodeFileName = mWaveLineRecoder.getRecordFileName()
                initialFileName = recodeFileName
            }

            // Only after WAV conversion does the counter stop and the generate button become
            // enabled, and currentSelectedAudioFile then points at the path AudioFileManager
            // builds with the file extension.
            override fun onConvertToWavSucceed(wavPath: String?) {
                //录音结束
                stopRecodeCount()
                currentSelectedAudioFile =
                    AudioFileManager.getRecodeFilePathWithExtension(mWaveLineRecoder.getRecordFileName())
            }
        })
    }

    /**
     * 用户点击取消录音按钮
     */
    private fun onCancelRecodButtonClick() {
        //关闭录音框UI
        resetRecordStatus()
        //取消录音任务
        mWaveLineRecoder.cancelRecord()
        //删除原始数据
        AudioFileManager.clearRecodeFile()
    }

    /**
     * 用户点击开始录音按钮
     */
    //点击录制
    private fun onStartRecodeButtonClick() {

        // Toggles on the recorder's state: a call while idle starts a take and shows the progress
        // panel, a call while recording stops it. The stop branch saves timerNumber as the take
        // length and shows it before onStopRecord.
        if (!mWaveLineRecoder.isRecording) {
            rcbREC.setBackgroundResource(R.drawable.bg_f84949_12)
            rcbREC.setText(getString(R.string.recording))
            // The recorder's own cap is 60 seconds, but with limitRecordTime at 15 the counter in
            // startRecodeCount stops the take first.
            mWaveLineRecoder.setMaxRecordTime(60000L)
            mWaveLineRecoder.initRecorder()
            mWaveLineRecoder.onStartRecord()
            UIUtils.gone(clickStartRecordLl, clickToAuditionRecordLl)
            clickRecordingProgressLl.setVisibility(View.VISIBLE)
        } else {
            curTotalRecordingTime = timerNumber
            UIUtils.gone(clickStartRecordLl, clickRecordingProgressLl)
            clickToAuditionRecordLl.setVisibility(View.VISIBLE)
            mWaveLineRecoder.onStopRecord()
            timeTextView.setText(TimeFormatUtils.formatDuration(timerNumber.toLong()))
        }
    }

    private fun playAudio() {
        // Falls back to the cached default voice when no take exists; the fallback is stored in
        // currentSelectedAudioFile, so the generate button then sees a file even without a
        // recording.
        if (currentSelectedAudioFile == null) currentSelectedAudioFile = defaultFilePath
        player!!.play(currentSelectedAudioFile)
    }

    /**
     * 播放wav文件
     */
    private fun playWva(bean: SoundStyleBean) {
        // If the take is playing, it is stopped and isAudition is flipped so the audition button's
        // state matches, keeping the sample from overlapping the take.
        if (player != null && player!!.isPlaying) {
            isAudition = !isAudition
            //停止播放通知
            startAuditionIv.setImageResource(R.drawable.start_audition_icon)
            player!!.stop()
        }
        // SoundManager is set up on each call with no looping, no caching and release after
        // completion; the prepared player is kept in mSMediaPlayer so recording, audition and
        // reset can stop it.
        SoundManager.getInstance()
            .setLooping(false)
            .setCacheEnabled(false)
            .setReleaseOnComplete(true)
            .load(bean.getSoundUrl(), object : SoundLoadCallback {
                override fun onProgress(sMediaPlayer: SMediaPlayer?, progress: Int) {}
                override fun onPrepared(sMediaPlayer: SMediaPlayer) {
                    mSMediaPlayer = sMediaPlayer
                    sMediaPlayer.start()
                }

                override fun onCompletion(sMediaPlayer: SMediaPlayer?) {}
                override fun onError(e: Exception?) {}
            })
    }

    /**
     * 重置录音按钮
     */
    private fun resetRecordStatus() {
        // Stops the take's playback and zeroes both counters and the display, so the next
        // recording starts counting from 0.
        player!!.stop()
        timerNumber = 0
        curTotalRecordingTime = 0
        timeTextView.text = TimeFormatUtils.formatDuration(0)
    }

    /**
     * 重置录音布局
     */

    private fun restRecordView() {
        // Returns to the initial record state: generate disabled until a new take converts, the
        // REC label, the start panel visible. Called after launching generation and on retry.
        mOperateType = "re_record"
        cloud_generate_tv.isEnabled = false
        cloud_generate_tv.setBackgroundResource(R.drawable.bg_a7afc4_15)
        rcbREC.setBackgroundResource(R.drawable.bg_499e39_12)
        rcbREC.text = getString(R.string.REC)
        UIUtils.gone(clickToAuditionRecordLl, clickRecordingProgressLl)
        clickStartRecordLl.setVisibility(View.VISIBLE)
        resetRecordStatus()
        mSMediaPlayer?.reset()
    }

    //看广告的Dialog;
    private var commonAdsDialog: AdsDialog? = null
    private fun showCommonAdsDialog(
        showBottomLl: Boolean, requestCode: Int,
        resultCode: Int
    ) {
        // onWatchAds only shows the limit toast, onCloseCurrent opens RewardedVideoAdsActivity and
        // passes the expected result code in THIS_FINISH_SET_RESULT, and onCloseAll opens the
        // payment screen; both screens report back through onActivityResult.
        commonAdsDialog = AdsDialog(this, object : AdsDialog.AdsListener {
            override fun onWatchAds() {
                ToastUtils.showMessage(getString(R.string.reached_the_limit))
            }

            override fun onCloseCurrent() {
                val intent =
                    Intent(this@AiVoiceChangerActivity, RewardedVideoAdsActivity::class.java)
                intent.putExtra("THIS_FINISH_SET_RESULT", resultCode)
                startActivityForResult(intent, requestCode)
            }

            override fun onCloseAll() {
                val intent =
                    Intent(this@AiVoiceChangerActivity, UserAdvertisingMapActivity::class.java)
                startActivityForResult(intent, PAY_LAUNCH_PAGE_CODE)
            }
        }, showBottomLl)
        // A new dialog is built on each call and replaces the reference; it is shown only if not
        // already visible.
        if (!commonAdsDialog!!.isShowing()) commonAdsDialog!!.show()
    }

    /**
     * 开始计时
     */
    private fun startRecodeCount() {
        // Starts from 0 and posts immediately, so the first tick shows 1 second. With
        // limitRecordTime at 15, the tick that would reach 16 steps back to 15 and calls
        // forceStopRecord instead of reposting, so a take lasts about 15 seconds.
        timerNumber = 0
        // The guard keeps a second start from stacking runnables; stopRecodeCount nulls the field
        // so the next take can post again.
        if (mTimeTextRunnable == null) {
            mTimeTextRunnable = object : Runnable {
                override fun run() {
                    timerNumber++
                    if (timerNumber > limitRecordTime) {
                        timerNumber--
                        forceStopRecord()
                    } else {
                        timeTextView.text = TimeFormatUtils.formatDuration(timerNumber.toLong())
                        mHandler.postDelayed(this, 1000)
                    }
                }
            }
            mHandler.postDelayed(mTimeTextRunnable, 0)
        }
    }

    /**
     * 停止计时
     */
    private fun stopRecodeCount() {
        // Runs from the recorder's WAV-converted callback: the final count becomes
        // curTotalRecordingTime, the counter is removed, and generate is enabled with its active
        // background.
        curTotalRecordingTime = timerNumber
        mHandler.removeCallbacks(mTimeTextRunnable)
        mTimeTextRunnable = null
        cloud_generate_tv.isEnabled = true
        cloud_generate_tv.setBackgroundResource(R.drawable.bg_5885ff_6958ff_15)
    }

    /**
     * Any non-null AiVoiceChangerEvent posted on EventBus closes this screen; it is delivered on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun aiVoiceChangerEvent(event: AiVoiceChangerEvent?) {
        if (event != null) {
            finish()
        }
    }

    /**
     * The stop driven by the timer: it shows the audition panel and the completed label, then
     * stops the recorder; curTotalRecordingTime is set by stopRecodeCount from the WAV-converted
     * callback.
     */
    fun forceStopRecord() {
        UIUtils.gone(clickStartRecordLl, clickRecordingProgressLl)
        clickToAuditionRecordLl.setVisibility(View.VISIBLE)
        rcbREC.setBackgroundResource(R.drawable.bg_f84949_12)
        rcbREC.setText(getString(R.string.recording_completed))
        mWaveLineRecoder.onStopRecord()
    }

    private var TAG = "测试点击"

    //询问是否可以使用功能
    private var isCanUse = true

    /**
     * Request code for the payment screen opened from the ads dialog; a RESULT_OK return closes
     * the dialog only if the account is now VIP.
     */
    private var PAY_LAUNCH_PAGE_CODE = 300000020
    /**
     * Request code for the rewarded ad, paired with AD_REWARD_AI_VOICE_SET_RESULT, which the ad
     * screen receives as the result it should return.
     */
    private var AD_REWARD_AI_VOICE_REQUESTCODE = 1006006006

    companion object {

        //  广告回传的 code
        private const val AD_REWARD_AI_VOICE_SET_RESULT = 100600006
        /**
         * JvmStatic lets Java callers use this as a plain static method.
         */
        @JvmStatic
        fun launchAiVoiceChangerActivity(activity: Activity) {
            activity.startActivity(Intent(activity, AiVoiceChangerActivity::class.java))
        }
    }

    /**
     * A message with what 1 maps to the record-permission text; other codes are ignored.
     */
    override fun handleMessage(message: Message) {
        when (message.what) {
            1 -> showMessage(getString(R.string.mine_recode_request_permission))//权限问题
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A reward counts only when the result equals AD_REWARD_AI_VOICE_SET_RESULT and the ads
        // dialog is still showing: the dialog closes, isCanUse opens one generation, and the
        // unlock count grows by 1. Any other result on this request code shows the ad-loading
        // failure toast.
        if (requestCode == AD_REWARD_AI_VOICE_REQUESTCODE) {
            if (resultCode == AD_REWARD_AI_VOICE_SET_RESULT) {
                if (commonAdsDialog != null && commonAdsDialog!!.isShowing()) {
                    commonAdsDialog!!.dismiss()
                    isCanUse = true
                    SessionUtils.setFunctionUnlockCount(SessionUtils.getFunctionUnlockCount() + 1)
                }
            } else {
                ToastUtils.showMessage(getString(R.string.ad_loading_failure))
            }
        } else if (requestCode == PAY_LAUNCH_PAGE_CODE) {
            if (resultCode == Activity.RESULT_OK && AccountStore.isVip()) {
                if (commonAdsDialog != null && commonAdsDialog!!.isShowing()) commonAdsDialog!!.dismiss()
            }
        }
    }

    /**
     * Stops the recorder, the players and the SoundPool, and deletes the process and record files,
     * so leaving with back discards the take.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (player != null) {
            player!!.stop()
            player!!.release()
        }
        mWaveLineRecoder.onStopRecord()
        mSMediaPlayer?.reset()
        soundPoolRelease()
        AudioFileManager.clearProcessFile()
        AudioFileManager.clearRecodeFile()
        finish()
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.click_start_record_iv -> {
                // Stops any style sample, then requires audio permission; without it the presenter
                // requests it and this click does nothing more.
                mSMediaPlayer?.reset()
                if (!PermissionUtils.hasAudioPermission(RxPermissions(this))) {
                    mPresenter?.requestRecordPermission(Message.obtain(this))
                    return
                }
                canSelectProfession = true
                // Clears the previous processed and raw files and cancels any take before
                // onStartRecodeButtonClick chooses, by isRecording, whether to start or stop.
                AudioFileManager.clearProcessFile()
                onCancelRecodButtonClick()
                onStartRecodeButtonClick()
            }
            R.id.click_to_complete_iv -> {
                // Enables generate right away and stops the take through the same toggle used to
                // start it.
                cloud_generate_tv.isEnabled = true
                cloud_generate_tv.setBackgroundResource(R.drawable.bg_5885ff_6958ff_15)
                rcbREC.text = getString(R.string.recording_completed)
                onStartRecodeButtonClick()
            }
            R.id.cloud_generate_tv -> {

                // Local copies let the null check smart-cast the mutable fields.
                val currentSelectedAudioFilePath = currentSelectedAudioFile
                val soundStyleBean = curSoundStyleBean
                if (currentSelectedAudioFilePath == null || soundStyleBean == null) {
                    ToastUtils.showToastRes(R.string.voice_effects_toast_first_do)
                } else {
                    //获取广告的次数
                    val adCount = SessionUtils.getFunctionUnlockCount()
                    // With N = getFunctionAdsNumber(), VIPs and N == 0 skip this block. Example
                    // with N = 3: count 1 and isCanUse true falls through and generates, clearing
                    // isCanUse; the next press shows the ads dialog with its bottom row; a reward
                    // raises the count to 2 and opens one more use. At count 3 it generates
                    // directly; above 3 each press shows the dialog without the bottom row.
                    if (!AccountStore.isVip() && ConfigInfo.getInstance().getFunctionAdsNumber() != 0) {
                        if (adCount >= ConfigInfo.getInstance().getFunctionAdsNumber()) {
                            if (adCount == ConfigInfo.getInstance().getFunctionAdsNumber()) {
                                isCanUse = false
                                AiVoiceChangerGenerationActivity.launchSpeechGenerationActivity(
                                    this,
                                    currentSelectedAudioFilePath,
                                    soundStyleBean,
                                    curTotalRecordingTime
                                )
                                restRecordView()
                            } else {
                                showCommonAdsDialog(
                                    false, AD_REWARD_AI_VOICE_REQUESTCODE,
                                    AD_REWARD_AI_VOICE_SET_RESULT
                                )
                            }
                            return
                        }
                        if (!isCanUse) {
                            showCommonAdsDialog(
                                true, AD_REWARD_AI_VOICE_REQUESTCODE,
                                AD_REWARD_AI_VOICE_SET_RESULT
                            )
                            return
                        }
                    }
                    // Each generation uses up the opened use, VIP or not, though VIPs never reach
                    // the check above.
                    isCanUse = false
                    // With N == 0, non-VIP users without a free trial get only the VIP toast;
                    // everyone else generates, and the form resets.
                    if (!AccountStore.isVip() && ConfigInfo.getInstance()
                            .getFunctionAdsNumber() == 0 && !SessionUtils.isFreeTrial()
                    ) {
                        ToastUtils.showMessage(getString(R.string.available_only_vip))
                    } else {
                        AiVoiceChangerGenerationActivity.launchSpeechGenerationActivity(
                            this,
                            currentSelectedAudioFilePath,
                            soundStyleBean,
                            curTotalRecordingTime
                        )
                        restRecordView()
                    }
                }
            }
            R.id.retry_record_iv -> restRecordView()
            // Starting resets any style sample and plays the take or the default voice; stopping
            // halts the player. mOperateType becomes audition so onCompleted keeps the audition
            // panel visible.
            R.id.start_audition_iv -> {
                isAudition = !isAudition
                mOperateType = "audition"
                if (isAudition) {
                    mSMediaPlayer?.reset()
                    startAuditionIv.setImageResource(R.drawable.stop_audition_icon)
                    playAudio()
                } else {
                    startAuditionIv.setImageResource(R.drawable.start_audition_icon)
                    player?.stop()
                }
            }
        }
    }

    /**
     * initView builds the player, handler and recorder before the action bar and adapter are set
     * up; the style request then fills the adapter in its callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_voice_changer)
        mPresenter = RecordRepository(this, RxPermissions(this))
        initView()
        initActionBar()
        initAiSelectAdapter()
        initWaveLineRecoder();
        mPresenter?.soundStyle {
            soundStyleBeanList = mPresenter?.getStylesOrNull()
            // A missing or empty list leaves the adapter empty and curSoundStyleBean null;
            // otherwise the first style is preselected.
            if (soundStyleBeanList == null || soundStyleBeanList!!.size == 0) return@soundStyle
            soundStyleBeanList!![0]!!.isSelect = true
            curSoundStyleBean = soundStyleBeanList!![0]
            aiSelectVoiceAdapter?.setNewData(soundStyleBeanList)
        }
        // The registration is guarded against registering twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault()
            .register(this)
        //检测是否为未完成状态
        if (SessionUtils.getSoundState(1001) == 2) {
            //进行跳转
            isCanUse = false
            // When getSoundState(1001) returns 2, the generation screen is reopened with its
            // boolean flag set and isCanUse is cleared.
            AiVoiceChangerGenerationActivity.launchSpeechGenerationActivity(this, true)
        }
    }

    /**
     * Tears down what initPlay and onCreate set up, including the shared SoundManager instance and
     * the EventBus registration that aiVoiceChangerEvent relies on.
     */
    override fun onDestroy() {
        super.onDestroy()
        mWaveLineRecoder.onStopRecord()
        player!!.release()
        mSMediaPlayer?.reset()
        soundPoolRelease()
        SoundManager.getInstance().release()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads user info on every return to the foreground, for example after the payment or ad
        // screens.
        mPresenter?.loadUserInfo()
    }

    fun showMessage(msg: String){

    }

    /**
     * Stops any current stream before loading; playback itself starts in the load-complete
     * listener set in initPlay, which plays the new soundPoolID.
     */
    fun soundPoolPlay(str: String) {
        if (soundPoolStreamID != 0) {
            soundPool!!.stop(soundPoolStreamID)
            soundPoolStreamID = 0
        }
        soundPoolID = soundPool!!.load(str, 1)
    }

    /**
     * After release the stream id is zeroed, so a later soundPoolStop skips the released pool.
     */
    fun soundPoolRelease() {
        soundPoolStop()
        if (soundPool != null) {
            soundPool!!.release()
            soundPoolStreamID = 0
        }
    }

    /**
     * Stops the current stream but keeps its id; onCompleted and soundPoolRelease call this.
     */
    fun soundPoolStop() {
        if (soundPoolStreamID != 0) {
            soundPool!!.stop(soundPoolStreamID)
        }
    }
}
