/*
 * Runs a scripted tutorial for AI voice changing: it highlights parts of the screen one after
 * another and ends by opening the result guide screen. onCreate binds the views, the title bar and
 * the style list, which the repository callback fills. After 300 ms it shows the first highlight
 * over the record button. Tapping that overlay enables the cloud-generate button and shows the
 * third highlight, and tapping that overlay schedules the launch of the result screen one second
 * later. The retry path of the recorded dialog instead shows the second highlight and runs a
 * per-second counter on mHandler. The isActivityDestroyed flag is shared by back, destroy and the
 * delayed launch, so the result screen opens at most once and never after leaving.
 */
package com.mivivel.voice.business.aivoice

import android.app.Activity
import android.content.Intent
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
import com.bumptech.glide.Glide
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs
import com.mivivel.voice.R
import com.mivivel.voice.base.BaseActivity
import com.mivivel.voice.base.LoadingMessageHandler
import com.mivivel.voice.base.Message
import com.mivivel.voice.business.aivoice.adapter.AiSelectVoiceAdapter
import com.mivivel.voice.net.bean.SoundStyleBean
import com.mivivel.voice.utils.PermissionUtils
import com.mivivel.voice.utils.TalkingDataUtils
import com.mivivel.voice.utils.TimeFormatUtils
import com.mivivel.voice.utils.UIUtils
import repository.RecordRepository
import app.dialog.RecordGuideDialog
import app.dialog.UsageTutorialDialog
import rxpermissions.RxPermissions
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * Acts as the click listener for the five buttons registered in initView, and as the
 * LoadingMessageHandler that receives permission-request messages in handleMessage.
 */
class AiVoiceChangerPlusGuideActivity : BaseActivity(), View.OnClickListener, LoadingMessageHandler {

    private lateinit var startAuditionIv: ImageView //开始试听
    private lateinit var gif_speech_iv: ImageView
    private lateinit var cloud_generate_tv: TextView //云端生成
    private lateinit var clickStartRecordIv: ImageView
    private lateinit var clickStartRecordLl: LinearLayout
    private lateinit var clickRecordingProgressLl: RelativeLayout
    private lateinit var clickToCompleteIv: ImageView//完成录制按钮
    private lateinit var clickToAuditionRecordLl: RelativeLayout
    private lateinit var retryRecordIv: ImageView//重录
    private lateinit var timeTextView: TextView //显示实时时间
    private lateinit var recording_progress_ll: RelativeLayout //发音中添加引导
    private lateinit var rcbREC: TextView
    /**
     * Number of one-second ticks the counter shows before it stops itself.
     */
    private val COUNTDOWN_TIME = 5
    /**
     * Only the countdown runnable increments this, and it resets it to 0 only after reaching
     * COUNTDOWN_TIME; stopCounting leaves the value as it is.
     */
    private var secondsPassed = 0
    private var timerNumber = 0
    /**
     * Set to the first style when the list loads and to the tapped style afterwards, then passed
     * to the result screen; stays null if no styles arrive.
     */
    private var curSoundStyleBean: SoundStyleBean? = null
    private lateinit var ai_select_rl: RecyclerView //选择风格的列表
    private var canSelectProfession = true
    private var canPlay = true
    private var timeTextRunnable: Runnable? = null
    /**
     * Each controller is assigned in its guide's onLayoutInflated, and the overlay click listeners
     * use it to remove that page.
     */
    private lateinit var controller1: Controller
    private lateinit var controller2: Controller
    private lateinit var controller3: Controller
    protected lateinit var initialFileName: String
    protected lateinit var currentSelectedAudioFile: String
    protected var limitRecordTime: Int = 5
    private val isAudition = false
    private var curTotalRecordingTime = 0// 当前正式录音中的时长
    private var mOperateType = "re_record"
    /**
     * Created in onCreate; startCounting and stopCounting post to and cancel on this handler, so
     * the counter can only run after onCreate.
     */
    private lateinit var mHandler: Handler
    private var mTimeTextRunnable: Runnable? = null
    private var recodeFileName: String? = null // 录音文件名称
    private var defaultFileName: File? = null
    private lateinit var mPresenter: RecordRepository
    private lateinit var aiSelectVoiceAdapter: AiSelectVoiceAdapter
    /**
     * Null means no counter exists; startCounting creates it lazily and stopCounting clears it.
     */
    private var countdownRunnable: Runnable? = null
    private var TAG = "测试点击"
    private var isCanUse = true
    private lateinit var action_bar_ex: TitleBar
    private lateinit var ai_voice_changer_plus_guide_result_rl: RelativeLayout
    /**
     * True means the delayed launch may still run. Back, onDestroy and the first launch set it
     * false.
     */
    private var isActivityDestroyed = true
    private var soundStyleBeanList: List<SoundStyleBean>? = null
    private var defaultFilePath: String? = null
    private var soundPool: SoundPool? = null
    private var soundPoolID = 0
    private var soundPoolStreamID = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_voice_changer_plus_guide)
        // RxPermissions is bound to this activity, so the repository's permission requests are
        // tied to this screen.
        mPresenter = RecordRepository(this, RxPermissions(this))
        initView()
        initActionBar()
        initAiSelectAdapter()
        // The callback reads the loaded styles and marks the first as selected, so the list starts
        // with one highlighted item; a null or empty result leaves the adapter and
        // curSoundStyleBean untouched.
        mPresenter.soundStyle {
            soundStyleBeanList = mPresenter.getStylesOrNull()
            val soundStyles = soundStyleBeanList
            if (soundStyles != null && soundStyles.isNotEmpty()) {
                soundStyles[0].isSelect = true
                curSoundStyleBean = soundStyles[0]
                aiSelectVoiceAdapter.setNewData(soundStyles)
            }
        }
        mHandler = Handler()
        // A separate Handler posts the first guide, so stopCounting, which only cancels on
        // mHandler, does not cancel it.
        Handler().postDelayed({
            initGuide1()
        }, 300)
        fromMic()
    }


    override fun onResume() {
        super.onResume()
        // User info is reloaded on every resume, including the first one after onCreate.
        mPresenter?.loadUserInfo()
    }

    /**
     * Only what == 1 is handled, showing the record-permission text; other codes are ignored.
     */
    override fun handleMessage(message: Message) {
        when (message.what) {
            1 -> showMessage(getString(R.string.mine_recode_request_permission))
        }
    }

    /**
     * The flag is checked when the delayed block runs, not when it is posted. Leaving within the
     * second cancels the launch, and clearing the flag first makes a second scheduled call do
     * nothing.
     */
    private fun gotoAiVoiceChangerResultGuideActivity() {
        Handler().postDelayed({
            if (isActivityDestroyed) {
                isActivityDestroyed = false
                AiVoiceChangerResultGuideActivity.launchAiVoiceChangerResultGuideActivity(this, curSoundStyleBean)
                finish()
            }
        }, 1000)
    }


    private fun initActionBar() {
        action_bar_ex = findViewById(R.id.action_bar_ex)
        action_bar_ex.setOnTitleBarListener(object : OnTitleBarListener {
            // finish() leads to onDestroy, which stops the counter and clears the launch flag.
            override fun onLeftClick(titleBar: TitleBar?) {
                finish()
            }

            override fun onRightClick(titleBar: TitleBar?) {
                UsageTutorialDialog(this@AiVoiceChangerPlusGuideActivity).show()
            }
        })
    }

    private fun initAiSelectAdapter() {
        aiSelectVoiceAdapter = AiSelectVoiceAdapter(this)
        aiSelectVoiceAdapter!!.setClickListener(object : AiSelectVoiceAdapter.VoiceSelectListener {
            override fun onItemSelected(bean: SoundStyleBean, position: Int) {
                // The current style is read from the adapter's data at position, not from bean. The loop
                // leaves exactly the tapped item with isSelect set.
                curSoundStyleBean = aiSelectVoiceAdapter.data[position]
                for (i in 0 until aiSelectVoiceAdapter.data.size) {
                    if (position == i) {
                        aiSelectVoiceAdapter.data[position].isSelect = true
                    } else {
                        aiSelectVoiceAdapter.data[i].isSelect = false
                    }
                    aiSelectVoiceAdapter.notifyDataSetChanged()
                }
            }

            override fun onListenClicked(bean: SoundStyleBean, position: Int) {

            }
        })
        // ai_select_rl must already be bound, which is why onCreate calls initView before this
        // method.
        ai_select_rl!!.adapter = aiSelectVoiceAdapter
        ai_select_rl!!.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    //开始录音指导
    private fun initGuide1() {
        val config = HighlightOptions.Builder()
                .setOnClickListener(View.OnClickListener {

                })
                .build()
        val guide = GuidePage.newInstance()
                .addHighLight(clickStartRecordLl, HighLight.Shape.ROUND_RECTANGLE, 50, 10, config)
        guide.setLayoutRes(R.layout.ai_voice_changer_plus_guide1)
        // Outside taps may dismiss this page; the continuation to guide 3 runs only from the
        // overlay's own click listener.
        guide.setEverywhereCancelable(true) //设置点击空白处是否消失
        guide.setOnLayoutInflatedListener(object : OnLayoutInflatedListener {
            override fun onLayoutInflated(view: View, controller: Controller) {
                controller1 = controller
                view.findViewById<TextView>(R.id.context_tv).text = getString(R.string.click_to_record_sound)
                view.setOnClickListener(object : View.OnClickListener {
                    // This path removes guide 1, enables and restyles the cloud-generate button,
                    // then goes straight to guide 3 without showing guide 2.
                    override fun onClick(v: View?) {
                        controller1.remove()
                        cloud_generate_tv.isEnabled = true
                        cloud_generate_tv.setBackgroundResource(R.drawable.bg_5885ff_6958ff_15)
                        initGuide3()
                        TalkingDataUtils.trackNonMemberEvent(
                                "107003", "点击录音",
                                "用户进入AI变声的录音按钮引导")
                    }
                })
            }
        })

        // alwaysShow(true) makes the page appear on every visit instead of only the first time
        // this label is seen.
        NewbieGuide.with(this).setLabel("ai_voice1").alwaysShow(true).addGuidePage(guide).show()
    }

    // 录音进度引导
    private fun initGuide2() {
        // Switches the layout into recording state: the progress row is shown, and the start and
        // audition rows are hidden before that row is highlighted.
        clickRecordingProgressLl?.visibility = View.VISIBLE
        UIUtils.gone(clickStartRecordLl!!, clickToAuditionRecordLl!!)
        val config = HighlightOptions.Builder()
                .setOnClickListener(View.OnClickListener {

                })
                .build()
        val guide = GuidePage.newInstance()
                .addHighLight(recording_progress_ll, HighLight.Shape.ROUND_RECTANGLE, 50, 10, config)
        guide.setLayoutRes(R.layout.ai_voice_changer_plus_guide1)
        // Outside taps do not dismiss this page, and its inflated layout sets no click listener of
        // its own.
        guide.setEverywhereCancelable(false) //设置点击空白处是否消失
        guide.setOnLayoutInflatedListener(object : OnLayoutInflatedListener {
            override fun onLayoutInflated(view: View, controller: Controller) {
                controller2 = controller
                view.findViewById<TextView>(R.id.context_tv).text = getString(R.string.you_say_i_like)
            }
        })

        NewbieGuide.with(this).setLabel("ai_voice2").alwaysShow(true).addGuidePage(guide).show()
    }

    // 云端生成按钮引导
    private fun initGuide3() {
        val config = HighlightOptions.Builder()
                .setOnClickListener(View.OnClickListener {

                })
                .build()
        val guide = GuidePage.newInstance()
                .addHighLight(cloud_generate_tv!!, HighLight.Shape.RECTANGLE, 0, 0, config)
        guide.setLayoutRes(R.layout.ai_voice_changer_plus_guide3)
        guide.setEverywhereCancelable(true) //设置点击空白处是否消失
        guide.setOnLayoutInflatedListener(object : OnLayoutInflatedListener {
            override fun onLayoutInflated(view: View, controller: Controller) {
                controller3 = controller
                view.setOnClickListener(object : View.OnClickListener {
                    // Tapping the overlay logs the event, removes guide 3, shows the result
                    // layout, and then schedules the delayed launch.
                    override fun onClick(v: View?) {
                        TalkingDataUtils.trackNonMemberEvent(
                                "107004", "点击云端生成",
                                "用户进入AI变声的云端生成引导")
                        controller3.remove()
                        ai_voice_changer_plus_guide_result_rl!!.visibility = View.VISIBLE
                        //这里进入下一个变声胜利的界面
                        gotoAiVoiceChangerResultGuideActivity()

                    }
                })
            }
        })
        NewbieGuide.with(this).setLabel("ai_voice3").alwaysShow(true).addGuidePage(guide).show()
    }

    /**
     * Must run before any method that touches these lateinit views, including the adapter setup
     * and the guides.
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
        // Same view id as clickRecordingProgressLl, so both fields refer to one view.
        recording_progress_ll = findViewById(R.id.recording_progress_ll)
        rcbREC = findViewById(R.id.showREC)
        timeTextView = findViewById(R.id.voice_effects_time_tv)
        ai_voice_changer_plus_guide_result_rl = findViewById(R.id.ai_voice_changer_plus_guide_result_rl)
        gif_speech_iv = findViewById(R.id.gif_speech_iv)
        // Resets the time display to its initial text before any counting.
        timeTextView!!.setText(R.string.cleae_time_count) //设置初始时间
        cloud_generate_tv!!.setOnClickListener(this)
        clickStartRecordIv!!.setOnClickListener(this)
        startAuditionIv!!.setOnClickListener(this)
        retryRecordIv!!.setOnClickListener(this)
        clickToCompleteIv!!.setOnClickListener(this)
        //加载动态图标
        Glide.with(this).load(R.drawable.speech_generation_icon).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).override(Int.MIN_VALUE, Int.MIN_VALUE).into(gif_speech_iv!!)
    }

    // 录音完成后的引导弹窗：重录或查看结果
    private fun showAiRecordedGuideDialog(): Unit {
        // Returns the layout to its pre-recording state (start row visible) before the dialog
        // appears.
        UIUtils.gone(clickToAuditionRecordLl, clickRecordingProgressLl)
        clickStartRecordLl.visibility = View.VISIBLE
        RecordGuideDialog(this, object : RecordGuideDialog.RecordGuideListener {
            override fun onSkip() {
                ai_voice_changer_plus_guide_result_rl?.visibility = View.VISIBLE
                gotoAiVoiceChangerResultGuideActivity()

            }

            override fun onRetry() {
                // Without audio permission, the repository requests it with a Message targeting
                // this handler, and retry stops there; the user must tap retry again after
                // granting.
                if (!PermissionUtils.hasAudioPermission(RxPermissions(this@AiVoiceChangerPlusGuideActivity))) {
                    mPresenter.requestRecordPermission(Message.obtain(this@AiVoiceChangerPlusGuideActivity))
                    return
                } else {
                    // With permission, the text is reset and guide 2 is shown before the counter
                    // and recognition start.
                    timeTextView.setText(R.string.cleae_time_count) //设置初始时间
                    initGuide2()
                    startCounting()
                    startSpeechRecognition()
                }
            }
        }).show()
    }

    /**
     * 开始倒计时
     */
    private fun startCounting(): Unit {
        // The runnable is reused if it already exists. Removing it before posting keeps two tick
        // chains from running at once when this is called twice.
        if (countdownRunnable == null) {
            countdownRunnable = object : Runnable {
                override fun run() {
                    // Trace from 0: runs at 0, 1, 2, 3 and 4 s raise the count to 1 through 5. The
                    // run at 5 s finds 5 not below 5, shows 5 again, resets to 0 and stops.
                    if (secondsPassed < COUNTDOWN_TIME) {
                        secondsPassed++
                        timeTextView.setText(TimeFormatUtils.formatDuration(secondsPassed.toLong()))
                        // 每秒回调一次
                        mHandler.postDelayed(this, 1000)
                    } else {
                        timeTextView.setText(TimeFormatUtils.formatDuration(secondsPassed.toLong()))
                        secondsPassed = 0
                        // stopCounting nulls the runnable, so the next startCounting builds a
                        // fresh one.
                        stopRecognition()
                        stopCounting()
                    }
                }
            }
        }
        mHandler.removeCallbacks(countdownRunnable!!)
        mHandler.postDelayed(countdownRunnable!!, 0)
    }

    /**
     * Cancels any pending tick and drops the runnable; when no counter exists, it does nothing.
     */
    private fun stopCounting(): Unit {
        countdownRunnable?.let {
            mHandler.removeCallbacks(it)
            countdownRunnable = null
        }
    }

    fun fromMic() {

    }

    private fun startSpeechRecognition() {


    }

    // 停止语音识别
    private fun stopRecognition() {

    }

    private fun onRecognized(args: SpeechRecognitionEventArgs) {

    }

    private fun onRecognizing(args: SpeechRecognitionEventArgs) {

    }

    fun showMessage(message: String?): Unit {

    }

    companion object {
        /**
         * 跳转Ai变声Plus指导页面
         */
        @JvmStatic
        fun launchAiVoiceChangerPlusGuideActivity(activity: Activity): Unit {
            // Starts the screen with no extras; the activity loads its styles itself.
            activity.startActivity(Intent(activity, AiVoiceChangerPlusGuideActivity::class.java))
        }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
    }

    /**
     * Clearing the flag blocks a pending delayed launch of the result screen from firing after the
     * user backs out.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        stopCounting()
        isActivityDestroyed = false
        finish()
    }

    /**
     * Removing the pending tick keeps the runnable from updating views after destroy, and the flag
     * blocks any pending launch.
     */
    override fun onDestroy() {
        super.onDestroy()
        isActivityDestroyed = false
        stopCounting()
    }

}
