/*
 * Records a voice sample for cloning while showing a sample text to read, runs speech recognition
 * on the same session, and passes the recorded file plus the recognized text to
 * CloneDetailsActivity. onCreate builds the presenter, wires the views and recorder through
 * initView and initPlay, then fills the sample text once the resource configs arrive. A start tap
 * clears old files, starts the recorder and the recognizer, and a handler runnable counts seconds
 * up to limitRecordTime before forcing a stop. When the WAV conversion callback fires, the count
 * stops and the file path is stored. timerNumber is shared by that record count-up and the
 * playback countdown, so only one of them should run at a time.
 */
package com.mivivel.voice.business.solnevia

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.solnevia.ResourceConfigPresenter
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.lihang.ShadowLayout
import com.mivivel.voice.MainApplication
import com.mivivel.voice.R
import com.mivivel.voice.base.BaseActivity
import com.mivivel.voice.base.LoadingMessageHandler
import com.mivivel.voice.base.Message
import com.mivivel.voice.business.audio.AudioFileManager
import com.mivivel.voice.business.audio.AudioPlayer
import com.mivivel.voice.business.solnevia.bean.ResourceConfigBean
import com.mivivel.voice.data.ConfigInfo
import com.mivivel.voice.utils.FileUtils
import com.mivivel.voice.utils.PermissionUtils
import com.mivivel.voice.utils.TalkingDataUtils
import com.mivivel.voice.utils.TimeFormatUtils
import com.mivivel.voice.utils.ToastUtils
import com.mivivel.voice.utils.UIUtils
import com.bumptech.glide.request.RequestOptions
import com.mivivel.voice.widget.recode.WaveLineRecoder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.mivivel.voice.business.solnevia.utils.SpeechRecognizerWrapper
import rxpermissions.RxPermissions
import java.io.File
import java.util.Locale
import java.util.Random

/**
 * 克隆录音页面
 */
class CloneRecordActivity : BaseActivity(), View.OnClickListener, LoadingMessageHandler, SpeechRecognizerWrapper.RecognitionListener {
    private var player: AudioPlayer? = null
    private lateinit var defaultFileName: File
    //完成按钮
    private lateinit var doneTv:TextView
    //克隆页面的读文本
    private lateinit var exampleTexTv:TextView
    /**
     * Name reported by the recorder when it stops; it is copied into initialFileName.
     */
    private var recodeFileName: String? = null
    @JvmField
    protected var initialFileName: String? = null
    @JvmField
    protected var currentSelectedAudioFile: String? = null
    /**
     * Playback countdown runnable; while it is non-null, a second onStart does not post another
     * one.
     */
    private var timeTextRunnable: Runnable? = null
    /**
     * Recording count-up runnable; it is nulled in stopRecodeCount so the next recording can post
     * a fresh one.
     */
    private var mTimeTextRunnable: Runnable? = null
    /**
     * Seconds counter shared by recording (counts up from 0) and playback (counts down from
     * curTotalRecordingTime).
     */
    private var timerNumber: Int = 0
    private lateinit var timeTextView: TextView
    private lateinit var cancelTv: ShadowLayout
    private var resourceConfigBeanList: List<ResourceConfigBean>? = null
    private lateinit var changeTextView: ShadowLayout //换一批按钮
    private var canPlay: Boolean = true
    /**
     * Length of the last finished recording in seconds; Done requires at least 10.
     */
    private var curTotalRecordingTime = 0

    private lateinit var exampleTextTv: TextView
    private var isAudition = false
    private lateinit var recordTipTv: TextView
    private lateinit var waveLineRecoder: WaveLineRecoder
    private lateinit var defaultFilePath: String
    @JvmField
    protected var limitRecordTime = 15

    private lateinit var rootLayout: View

    private lateinit var clickStartRecordIv: ImageView
    private lateinit var clickToCompleteIv: ShadowLayout
    private lateinit var retryRecordIv: ImageView
    private lateinit var recognizerWrapper: SpeechRecognizerWrapper
    private lateinit var record_text: TextView
    private lateinit var tapToStopIv:ImageView
    private var isStoppingRecognition = false


    private lateinit var presenter: ResourceConfigPresenter

    companion object {
        @JvmStatic
        fun launchCloneRecordActivity(activity: Activity) {
            activity.startActivity(Intent(activity, CloneRecordActivity::class.java))
        }
    }

    /**
     * 换一批按钮随机换文字
     */
    private fun changeToRandomText() {
        // A null or empty list leaves the current text unchanged; otherwise one entry is picked
        // uniformly, e.g. size 4 gives an index from 0 to 3.
        if (resourceConfigBeanList != null && resourceConfigBeanList!!.size > 0) {
            val random = Random()
            val index = random.nextInt(resourceConfigBeanList!!.size)
            val context: String = resourceConfigBeanList!![index].context
            exampleTexTv.text = context
        }
    }

    private lateinit var handler: Handler
    private var soundPool: SoundPool? = null
    private var soundPoolStreamID = 0
    private var soundPoolID = 0
    private fun initPlay() {
        player = AudioPlayer()
        player?.setPlayerListener(object: AudioPlayer.OnAudioPlayerListener {
            override fun onStart() {
                UIUtils.gone(clickStartRecordIv, clickToCompleteIv)
                retryRecordIv.setVisibility(View.VISIBLE)
                if (timeTextRunnable == null) {
                    // Counts down once per second from the recorded length. With
                    // curTotalRecordingTime 12, the first run at 0 ms shows 11 and the run at 11 s
                    // shows 0. At 12 s the counter is -1, so the run returns without reposting and
                    // the countdown ends.
                    timeTextRunnable = object : Runnable {
                        override fun run() {
                            timerNumber = timerNumber - 1
                            if (timerNumber < 0) return
                            timeTextView.setText(TimeFormatUtils.formatDuration(timerNumber.toLong()))
                            handler.postDelayed(this, 1000)
                        }
                    }
                    handler.postDelayed(timeTextRunnable!!, 0)
                }
            }

            override fun onCompleted(canceled: Boolean) {
                // Restores the display and counter to the full recorded length, so a later
                // playback counts down from the same value again.
                canPlay = true
                timeTextView.setText(TimeFormatUtils.formatDuration(curTotalRecordingTime.toLong()))
                handler.removeCallbacks(timeTextRunnable)
                timeTextRunnable = null
                timerNumber = curTotalRecordingTime
                soundPoolStop()
                isAudition = false
            }
        })
        defaultFileName = File(StringUtils.getString(R.string.default_voice))
        // The asset named by the default_voice string is copied into the cache, so the player gets
        // a real file path instead of an asset name.
        defaultFilePath = FileUtils.copyAssetToCache(MainApplication.getInstance().baseContext, defaultFileName .getPath()).absolutePath
        handler = Handler()
        if (soundPool == null) {
            soundPool = SoundPool(100, AudioManager.STREAM_MUSIC, 0)
            // When a sample finishes loading, it is played at half volume on both channels with
            // loop 20, and the stream ID is kept for soundPoolStop.
            soundPool!!.setOnLoadCompleteListener { soundPool, sampleId, status -> soundPoolStreamID = soundPool.play(soundPoolID, 0.5f, 0.5f, 1, 20, 1.0f) }
        }
        initWaveLineRecoder()
    }

    private fun initView() {
        recordTipTv = findViewById(R.id.record_tip_tv)
        changeTextView = findViewById(R.id.change_text_view)
        exampleTextTv = findViewById(R.id.example_text_tv)
        timeTextView = findViewById(R.id.voice_effects_time_tv)
        cancelTv = findViewById(R.id.cancel_tv)
        rootLayout = findViewById(R.id.root_layout)

        //录音功能部分
        clickStartRecordIv = findViewById(R.id.click_start_record_iv)
        clickToCompleteIv = findViewById(R.id.click_to_complete_iv)
        retryRecordIv = findViewById(R.id.retry_record_iv)
        doneTv = findViewById(R.id.done_tv)
        // exampleTexTv and exampleTextTv both bind example_text_tv, so the text set by
        // changeToRandomText is the text read on Done.
        exampleTexTv = findViewById(R.id.example_text_tv)
        record_text = findViewById(R.id.record_text)


        changeTextView.setOnClickListener(this)
        clickStartRecordIv.setOnClickListener(this)
        clickToCompleteIv.setOnClickListener(this)
        retryRecordIv.setOnClickListener(this)
        doneTv.setOnClickListener(this)
        cancelTv.setOnClickListener(this)

        tapToStopIv = findViewById(R.id.tap_to_stop_iv)

        //录音功能部分

        // 录音时长上限取自配置
        limitRecordTime = ConfigInfo.getInstance().cloneRecordTime
        // 您可以试着读以下的文字
        recordTipTv.setText(String.format(Locale.UK, StringUtils.getString(R.string.You_can_read_the), limitRecordTime))
        timeTextView.setText(R.string.cleae_time_count)

        // 初始化播放器
        initPlay()

        // This activity is both the context and the listener, so recognized text arrives in
        // onRecognitionResult.
        recognizerWrapper = SpeechRecognizerWrapper(this, this)

        Glide.with(this)
            .load(R.drawable.samll_sound_effect_dh)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .override(Int.MIN_VALUE, Int.MIN_VALUE).into(tapToStopIv)
    }

    private fun initWaveLineRecoder() {
        waveLineRecoder = WaveLineRecoder(this)
        waveLineRecoder.setOnRecordStateChangeListener(object: WaveLineRecoder.OnRecordStateChangeListener {
            override fun onStartRecord() {
                startRecodeCount()
            }

            override fun onStopRecord(file: File?) {
                // Stopping only records the file name; the playable path is set later in
                // onConvertToWavSucceed.
                recodeFileName = waveLineRecoder.getRecordFileName()
                initialFileName = recodeFileName
            }

            // The conversion callback may arrive off the main thread, so view updates and the
            // handler are moved to the UI thread.
            override fun onConvertToWavSucceed(wavPath: String?) = runOnUiThread {
                stopRecodeCount()
                // The stored path comes from the recorder's file name plus the extension
                // AudioFileManager adds, not from the wavPath argument.
                currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(waveLineRecoder.getRecordFileName())
            }
        })
    }

    /**
     * 取消录音处理
     */
    private fun onCancelRecodButtonClick() {
        // Stops playback and zeroes both counters before the recorder is cancelled and its file
        // deleted.
        resetRecordStatus()
        waveLineRecoder.cancelRecord()
        AudioFileManager.clearRecodeFile()
    }

    /**
     * 开始/停止录音按钮处理
     */
    private fun onStartRecodeButtonClick() {
        if (!waveLineRecoder.isRecording) {
            // The recorder's own cap is 60 s; the count-up runnable calls forceStopRecord earlier
            // whenever limitRecordTime is smaller.
            waveLineRecoder.setMaxRecordTime((60 * 1000).toLong())
            waveLineRecoder.initRecorder()
            waveLineRecoder.onStartRecord()
            UIUtils.gone(clickStartRecordIv, retryRecordIv)
            clickToCompleteIv.setVisibility(View.VISIBLE)
            doneTv.setEnabled(false)
            // Recognition starts with the recorder so the recognized text matches this take;
            // startRecognition clears the previous text.
            startRecognition()
        } else {
            // The length is taken before the recorder stops; stopRecodeCount sets it again from
            // the same counter when conversion succeeds.
            curTotalRecordingTime = timerNumber
            UIUtils.gone(clickStartRecordIv, clickToCompleteIv)
            retryRecordIv.setVisibility(View.VISIBLE)
            waveLineRecoder.onStopRecord()
            timeTextView.setText(TimeFormatUtils.formatDuration(timerNumber.toLong()))
            doneTv.setEnabled(true)
        }
    }

    /**
     * 播放音频
     */
    private fun playAudio() {
        if (currentSelectedAudioFile == null) {
            currentSelectedAudioFile = defaultFilePath
        }
        player?.play(currentSelectedAudioFile!!)
    }

    /**
     * 重置录音状态
     */
    private fun resetRecordStatus() {
        player?.stop()
        timerNumber = 0
        curTotalRecordingTime = timerNumber
        timeTextView.setText(TimeFormatUtils.formatDuration(timerNumber.toLong()))
    }

    /**
     * Puts the buttons back in their pre-recording state and then clears the timers.
     */
    private fun restRecordView() {
        doneTv.setEnabled(false)
        UIUtils.gone(clickToCompleteIv, retryRecordIv)
        clickStartRecordIv.setVisibility(View.VISIBLE)
        resetRecordStatus()
    }

    private fun startRecodeCount() {
        timerNumber = 0
        if (mTimeTextRunnable == null) {
            // Counts up once per second, starting with an immediate run. With limitRecordTime 15,
            // runs at 0 s through 14 s show 1 to 15. The run at 15 s reaches 16, steps back to 15
            // and stops the recording instead of reposting.
            mTimeTextRunnable = object : Runnable {
                override fun run() {
                    timerNumber = timerNumber + 1
                    if (timerNumber > limitRecordTime) {
                        timerNumber = timerNumber - 1
                        forceStopRecord()
                    } else {
                        timeTextView.setText(TimeFormatUtils.formatDuration(timerNumber.toLong()))
                        handler.postDelayed(this, 1000)
                    }
                }
            }
            handler.postDelayed(mTimeTextRunnable!!, 0)
        }
    }

    private fun stopRecodeCount() {
        curTotalRecordingTime = timerNumber
        handler.removeCallbacks(mTimeTextRunnable)
        mTimeTextRunnable = null
        doneTv.setEnabled(true)
        // Ends recognition once the audio is final, so no more text is appended after the
        // recording.
        stopRecognition("1")
    }

    /**
     * Stops on reaching the time limit without the user's tap; the length and the Done button are
     * then set in stopRecodeCount once conversion succeeds.
     */
    fun forceStopRecord() {
        UIUtils.gone(clickStartRecordIv, clickToCompleteIv)
        retryRecordIv.setVisibility(View.VISIBLE)
        waveLineRecoder.onStopRecord()
    }

    fun showMessage(message: String) {

    }

    override fun handleMessage(message: Message) {
        // Only what == 1 is handled here.
        if (message.what == 1) {
            showMessage(getString(R.string.mine_recode_request_permission))
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed already finishes the activity; the player, temporary files and
        // recognizer are then released.
        super.onBackPressed()
        if (player != null) {
            player!!.stop()
            player!!.release()
        }
        AudioFileManager.clearProcessFile()
        AudioFileManager.clearRecodeFile()
        stopRecognition("6")
        this.finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.change_text_view -> {
                changeToRandomText()
            }
            R.id.click_to_complete_iv -> {
                doneTv.setEnabled(true)
                // The recorder is running at this point, so this call takes the stop branch.
                onStartRecodeButtonClick()
                TalkingDataUtils.trackMemberEvent("1090091", "clone点击结束录音", "clone-进入录音状态页面点击结束录音")
            }
            R.id.retry_record_iv -> {
                // A retry deletes the processed and recorded files and resets the timers before a
                // new recording starts.
                AudioFileManager.clearProcessFile()
                onCancelRecodButtonClick()
                onStartRecodeButtonClick()
                TalkingDataUtils.trackMemberEvent("1090092", "clone点击重置录音", "clone-进入录音状态页面点击重置录音")
            }
            R.id.click_start_record_iv -> {
                // Without audio permission, the presenter asks for it and nothing is recorded; the
                // user has to tap again after granting it.
                if (!PermissionUtils.hasAudioPermission(RxPermissions(this))) {
                    presenter.requestRecordPermission(Message.obtain(this))
                } else {
                    AudioFileManager.clearProcessFile()
                    onCancelRecodButtonClick()
                    onStartRecodeButtonClick()
                    TalkingDataUtils.trackMemberEvent("1090090", "clone点击开始录音", "clone-进入录音状态页面点击开始录音")
                }
            }
            R.id.done_tv -> {
                // Recognition is stopped before validation, so a Done tap that fails the checks
                // still ends it.
                stopRecognition("2")
                // curTotalRecordingTime is in seconds, so a 9-second take is rejected and 10 is
                // accepted.
                if (curTotalRecordingTime < 10) {
                    ToastUtils.showMessage(getString(R.string.The_clone_requires))
                    return
                }

                val cloneText = record_text.text.toString()
                // An empty recognized text is taken to mean no voice was heard, and the screen
                // stays open.
                if (TextUtils.isEmpty(cloneText)) {
                    ToastUtils.showMessage(getString(R.string.No_human_voice))
                    return
                }
                val exampleText = exampleTextTv.text.toString()
                // The background is made transparent just before the 100 ms delayed launch of the
                // details screen.
                rootLayout.setBackgroundColor(Color.parseColor("#00000000"))

                // 延迟跳转
                Handler(Looper.getMainLooper()).postDelayed({
                    CloneDetailsActivity.launchCloneDetailsActivity(this, currentSelectedAudioFile, exampleText, cloneText)
                    finish()
                }, 100)
                TalkingDataUtils.trackMemberEvent("109002", "点击录音页面的Done", "clone-点击录音页面的Done")
            }
            R.id.cancel_tv -> {
                stopRecognition("3")
                TalkingDataUtils.trackMemberEvent("109004", "点击录音页面的Cancel按钮", "clone-点击录音页面的Cancel按钮")
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this).init()

        setContentView(R.layout.activity_clone_record)

        // 获取不同的配置
        presenter = ResourceConfigPresenter(this, RxPermissions(this))

        initView()

        // The sample text is filled only once the configs arrive, so the text view keeps its
        // layout text until then.
        presenter.requestResourceConfig {
            resourceConfigBeanList = presenter.resourceConfigs
            changeToRandomText()
        }
        // initPlay already ran initWaveLineRecoder from initView; this call replaces
        // waveLineRecoder with a new instance and listener.
        initWaveLineRecoder()
        // 进入录音状态页面
        TalkingDataUtils.trackMemberEvent("109001", "clone进入录音状态页面", "clone-进入录音状态页面")
    }

    override fun onDestroy() {
        super.onDestroy()
        // waveLineRecoder is lateinit, so this check keeps onDestroy from throwing if creation
        // failed before it was set.
        if (::waveLineRecoder.isInitialized) {
            waveLineRecoder.onStopRecord()
        }
        player!!.release()
        soundPoolRelease()
        stopRecognition("5")
    }

    override fun onRecognitionStarted() { }

    override fun onRecognitionStopped() {
        // Clearing the flag on stop or error allows the next stopRecognition call to run.
        isStoppingRecognition = false
    }

    override fun onRecognitionError(error: String) {
        isStoppingRecognition = false
    }

    override fun onRecognitionResult(result: String) {
        val curText = record_text.text.toString()
        // Results are appended, so several partial results build up into one text for the take.
        record_text.setText(curText + result)
    }

    private fun startRecognition() {
        // A second start while recognizing is ignored, and the earlier text is kept.
        if (recognizerWrapper.isRecognizing()) return
        record_text.text = ""
        recognizerWrapper.startRecognition()
    }

    private fun stopRecognition(type : String) {
        // The flag stops repeated calls from different paths (conversion, Done, back, destroy)
        // from stopping the recognizer twice. It is cleared at once when nothing is running, and
        // otherwise by the listener callbacks.
        if (isStoppingRecognition) return
        isStoppingRecognition = true
        if (!recognizerWrapper.isRecognizing()) {
            isStoppingRecognition = false
            return
        }
        recognizerWrapper.stopRecognition()
    }

    fun soundPoolStop() {
        // A stream ID of 0 means no sample has been played, so there is nothing to stop.
        if (soundPoolStreamID != 0) {
            soundPool!!.stop(soundPoolStreamID)
        }
    }

    fun soundPoolRelease() {
        soundPoolStop()
        if (soundPool != null) {
            soundPool!!.release()
            // The ID is reset so a later soundPoolStop does not act on the released pool.
            soundPoolStreamID = 0
        }
    }
}
