/*
 * Screen where the user enters text, by typing, tapping one of three suggestion cards or
 * dictating, to be voiced with the item passed in the launch intent. Dictated text goes from the
 * recognizer callbacks through appendText, which stops at MAX_CHARACTERS; a TextWatcher trims
 * anything past that limit and refreshes the counter after every change. The generate button
 * checks VIP status and non-empty text, then opens the generating screen, posts a SolneViaEvent,
 * passes the text and item to CelebrityGenerator and closes this screen. Keyboard callbacks shift
 * the input area up when the keyboard covers it, and touches outside the focused EditText hide the
 * keyboard. The recognizer and keyboard listener are stopped, released and removed in onDestroy.
 */
package com.mivivel.voice.business.solnevia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.lihang.ShadowLayout
import com.mivivel.voice.MainApplication
import com.mivivel.voice.R
import com.mivivel.voice.base.BaseActivity
import com.mivivel.voice.base.LoadingMessageHandler
import com.mivivel.voice.base.Message
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean
import com.mivivel.voice.business.payment.PaymentGeneratingActivity
import com.mivivel.voice.utils.KeyboardVisibilityHelper
import com.mivivel.voice.utils.PermissionUtils
import com.mivivel.voice.utils.TalkingDataUtils
import com.mivivel.voice.utils.ToastUtils

import account.AccountStore
import app.solnevia.RecordPermissionPresenter
import org.greenrobot.eventbus.EventBus
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.mivivel.voice.business.solnevia.event.SolneViaEvent
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import rxpermissions.RxPermissions
import voice.generation.CelebrityGenerator
import com.mivivel.voice.business.solnevia.utils.SpeechRecognizerWrapper

import java.util.Locale

/**
 * The activity registers itself as the click listener, the keyboard listener and the recognition
 * listener, so all those callbacks below run on this instance.
 */
class SolneViaInputActivity : BaseActivity() ,View.OnClickListener , KeyboardVisibilityHelper.OnKeyboardVisibilityListener,LoadingMessageHandler,SpeechRecognizerWrapper.RecognitionListener{
    private var TAG = "测试生成 等待页面"
    private lateinit var startRecognizedText: ImageView
    /**
     * Stays null when the intent has no extra; the title and image are then not shown, and null is
     * passed to requestSoundChange.
     */
    private var curCelebrityAndCloneBean: CelebrityAndCloneBean? = null
    private lateinit var editText: EditText
    private lateinit var statusText: TextView
    private lateinit var recognizerWrapper: SpeechRecognizerWrapper
    private lateinit var mPresenter: RecordPermissionPresenter

    private lateinit var keyboardVisibilityUtils: KeyboardVisibilityHelper

    private lateinit var guessView1: ShadowLayout
    private lateinit var guessContext1: TextView
    private lateinit var guessView2: ShadowLayout
    private lateinit var guessContext2: TextView
    private lateinit var guessView3: ShadowLayout
    private lateinit var guessContext3: TextView
    private lateinit var selectItemImg: ImageView
    private lateinit var selectItemNameTv: TextView
    private lateinit var closeIv: ImageView
    private lateinit var deleteTvIv: ImageView
    private lateinit var inputCountTextView: TextView
    private lateinit var selectVoiceRl: View
    private lateinit var linearLayout: LinearLayout
    private lateinit var rootLayout: View
    /**
     * Last keyboard state reported by the helper; callbacks compare against it to tell a real show
     * or hide from a repeated report.
     */
    private var isKeyboardVisible = false
    /**
     * Set once the upward shift has been applied for the current keyboard showing, so later
     * reports with the same visibility do not measure again.
     */
    private var isInputBoxPinned = false // 跟踪输入框是否已被固定

    /**
     * Only what == 1 is handled, by routing the permission request string to showMessage; other
     * codes are ignored.
     */
    override fun handleMessage(message: Message) {
        when (message.what) {
            1 -> {
                showMessage(getString(R.string.mine_recode_request_permission))
            }
        }
    }

    /**
     * A null token, as from a view not attached to a window, is skipped rather than passed to the
     * input manager.
     */
    private fun HideSoftInput(token: IBinder?) {
        if (token != null) {
            val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    companion object {
        private const val CELEBRITY_AND_CLONE_TA_DATA = "celebrity_and_clone_ta_data"
        /**
         * Enforced twice: appendText caps dictated text, and the TextWatcher trims any other input
         * that goes past it.
         */
        private const val MAX_CHARACTERS = 300

        @JvmStatic
        fun launchSolneViaInputActivity(activity: Activity, celebrityAndCloneBean: CelebrityAndCloneBean){
            val intent = Intent(activity, SolneViaInputActivity::class.java)
            intent.putExtra(CELEBRITY_AND_CLONE_TA_DATA, celebrityAndCloneBean)
            activity.startActivity(intent)
        }
    }

    /**
     * initView must run before the item is applied, because it binds guessContext1, selectItemImg
     * and selectItemNameTv. recognizerWrapper is created last, after the TextWatcher that uses it
     * is attached; the watcher touches it only when the text passes 300 characters, which cannot
     * happen before this method returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .init()

        setContentView(R.layout.activity_magic_voice_input)
        mPresenter = RecordPermissionPresenter(this, RxPermissions(this))
        if (intent != null && intent.getSerializableExtra(CELEBRITY_AND_CLONE_TA_DATA) != null){
            curCelebrityAndCloneBean = intent.getSerializableExtra(CELEBRITY_AND_CLONE_TA_DATA) as CelebrityAndCloneBean
        }
        initView()

        // 初始化键盘可见性监听工具类
        rootLayout = findViewById(R.id.root_layout)
        // The helper keeps a layout listener, which onDestroy removes.
        keyboardVisibilityUtils = KeyboardVisibilityHelper(this, this)

        curCelebrityAndCloneBean?.let {
            // Only the first suggestion card gets text built from the item title; cards two and
            // three keep their layout text.
            guessContext1.setText(getString(R.string.Hello_it_is, it.title))
            com.bumptech.glide.Glide.with(this)
                .load(it.imgUrl)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(100)))
                .into(selectItemImg)
            selectItemNameTv.setText(it.title)
        }
        recognizerWrapper = SpeechRecognizerWrapper(this, this)
    }

    /**
     * stopRecognition does nothing when no session is running, so backing out while idle just
     * closes the screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        stopRecognition()
    }

    private fun initView() {
        startRecognizedText = findViewById(R.id.start_recognized_text)
        startRecognizedText.setOnClickListener(this::onClick)
        editText = findViewById(R.id.et_edit_input)
        statusText = findViewById(R.id.statusText)
        guessContext1 = findViewById(R.id.guess_context1)
        guessContext2 = findViewById(R.id.guess_context2)
        guessContext3 = findViewById(R.id.guess_context3)
        closeIv = findViewById(R.id.close_iv)
        guessView1 = findViewById(R.id.guess_view1)
        guessView2 = findViewById(R.id.guess_view2)
        guessView3 = findViewById(R.id.guess_view3)
        selectItemImg = findViewById(R.id.select_item_img)
        selectItemNameTv = findViewById(R.id.select_item_name_tv)
        deleteTvIv = findViewById(R.id.delete_tv_iv)
        inputCountTextView = findViewById(R.id.tv_text_count)
        guessView1.setOnClickListener(this::onClick)
        guessView2.setOnClickListener(this::onClick)
        guessView3.setOnClickListener(this::onClick)
        closeIv.setOnClickListener(this::onClick)
        deleteTvIv.setOnClickListener(this::onClick)
        // Locale.UK is passed so the count and the limit are formatted the same way whatever the
        // device locale.
        inputCountTextView.text = String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count_300), 0, MAX_CHARACTERS)
        linearLayout = findViewById(R.id.linear_layout)
        selectVoiceRl = findViewById(R.id.select_voice_rl)
        selectVoiceRl.setOnClickListener(this::onClick)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 可  选：处理输入前的状态
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 可选：处理文本变化中的状态
            }

            // Deleting from the Editable here calls this method again, so each pass removes the
            // character before the cursor and the re-entry repeats until the length is back at
            // 300. Typing one character at the end of a full field gives length 301 with the
            // cursor at 301, so delete(300, 301) removes just that character.
            override fun afterTextChanged(s: Editable) {
                // The counter is refreshed on every change, including when the field is emptied.
                if (s.isNotEmpty()) {
                    if (s.length > MAX_CHARACTERS) {
                        recognizerWrapper.stopRecognition()
                        // 如果输入框文字超出最大字数限制，则删除光标前的字符
                        s.delete(editText.selectionStart - 1, editText.selectionEnd)
                        ToastUtils.showMessage(getString(R.string.input_exceeds))
                        recognizerWrapper.stopRecognition()
                        startRecognizedText.setImageResource(R.drawable.ic_speek_rigth)
                    }
                }
                inputCountTextView.text = String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count_300), s.length, MAX_CHARACTERS)
            }
        })
    }

    /**
     * A null view is ignored; each branch is chosen by view id, and unknown ids fall through to
     * the empty else.
     */
    override fun onClick(v: View?) {
        v ?: return
        when(v.id){
            R.id.close_iv -> {
                stopRecognition()
                finish()
            }
            R.id.delete_tv_iv -> {
                // Clearing the field runs the TextWatcher, which resets the counter to zero.
                editText.setText("")
            }
            R.id.guess_view1 -> {
                // Suggestion text replaces the current text rather than being appended.
                editText.setText(guessContext1.text.toString())
            }
            R.id.guess_view2 -> {
                editText.setText(guessContext2.text.toString())
            }
            R.id.guess_view3 -> {
                editText.setText(guessContext3.text.toString())
            }
            // Non-VIP users go to the payment screen and stay here; empty text shows a toast.
            // Otherwise the generating screen is launched, then the event is posted, then the text
            // and item are handed to the generator, and only after that is recognition stopped and
            // this screen finished.
            R.id.select_voice_rl -> {
                if (!AccountStore.isVip()){
                    PaymentGeneratingActivity.launchPaymentGeneratingActivity(this)
                    return
                }
                val editContext = editText.text.toString()
                if (TextUtils.isEmpty(editContext)){
                    ToastUtils.showMessage(getString(R.string.please_enter_text))
                    return
                }
                SolneViaGeneratingActivity.launchSolneViaGeneratingActivity(this)
                EventBus.getDefault().post(SolneViaEvent(2))
                CelebrityGenerator.getInstance().requestSoundChange(editContext, curCelebrityAndCloneBean)
                stopRecognition()
                TalkingDataUtils.trackMemberEvent( "1010009","点击Generate按钮","用户点击Generate按钮")
                finish()
            }
            R.id.start_recognized_text -> {
                // A fresh RxPermissions is built for the check; without audio permission the
                // presenter is asked to request it and no recognition starts.
                if (!PermissionUtils.hasAudioPermission(RxPermissions(this))) {
                    mPresenter.requestPermission(Message.obtain(this))
                    return
                }
                // The button toggles: idle starts a session, which clears the field, and shows the
                // animated drawable; a running session is stopped and the static icon restored.
                if (!recognizerWrapper.isRecognizing()){
                    startRecognition()
                    Glide.with(this)
                        .load(R.drawable.big_sound_effect_dh) // 设置动图的资源路径，可以是本地资源或网络URL
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .override(Int.MIN_VALUE, Int.MIN_VALUE)
                        .into(startRecognizedText)
                    TalkingDataUtils.trackMemberEvent("10100010", "点击语音识别转文本到输入框", "用户点击语音识别转文本到输入框到达字数限制时自动停止")
                } else {
                    stopRecognition()
                    startRecognizedText.setImageResource(R.drawable.ic_speek_rigth)
                    TalkingDataUtils.trackMemberEvent("10100110", "点击语音识别转文本到输入框停止操作", "用户点击语音识别转文本停止")
                }
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Only ACTION_DOWN is examined; the event is always passed on afterwards, so the tapped view
     * still gets the touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isHideInput(v, ev)) {
                // isHideInput returns true only for a non-null EditText, so v is never null here.
                HideSoftInput(v!!.windowToken)
                v.clearFocus()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The comparisons are strict, so a touch on the exact edge counts as outside. For an EditText
     * at window position (0, 200) sized 1080 by 150, a tap at y = 400 is outside and returns true,
     * while y = 300 is inside and returns false. A null or non-EditText focus returns false, so
     * the keyboard is left alone.
     */
    private fun isHideInput(v: View?, ev: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)

            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(ev.x > left && ev.x < right && ev.y > top && ev.y < bottom)
        }
        return false
    }

    /**
     * VIP status is checked again on every resume, so coming back from the payment screen as a VIP
     * shows the microphone button.
     */
    override fun onResume() {
        super.onResume()
        showRecognized()
        MainApplication.getInstance().setCurrentActivity(this)
    }

    private fun showRecognized(){
        startRecognizedText.visibility = if (AccountStore.isVip()) View.VISIBLE else View.GONE
    }

    fun showMessage(message: String) {
    }

    /**
     * Recognition is stopped before the wrapper is released, and the keyboard helper's layout
     * listener is removed so it does not call back into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopRecognition()
        recognizerWrapper.release()
        keyboardVisibilityUtils.removeLayoutListener()
    }

    // ---------- 回调函数区开始 ----------
    override fun onRecognitionStarted() {
        // 识别开始的回调
        updateStatusText("正在聆听...")
    }

    override fun onRecognitionError(error: String) {
        // 显示错误信息
        showToast(error)
        updateStatusText(error)
    }

    /**
     * Recognized text is added after whatever is already in the field, subject to the limit in
     * appendText.
     */
    override fun onRecognitionResult(text: String) {
        // 将识别到的文字追加到输入框
        appendText(text)
    }

    /**
     * Resets the icon whenever the recognizer reports a stop, including stops it starts itself.
     */
    override fun onRecognitionStopped() {
        updateStatusText("已停止")
        startRecognizedText.setImageResource(R.drawable.ic_speek_rigth)
    }

    /**
     * Does nothing while a session is running; otherwise the field is cleared first, so each new
     * session starts from empty text.
     */
    private fun startRecognition() {
        if (recognizerWrapper.isRecognizing()) {
            return
        }
        editText.setText("")
        recognizerWrapper.startRecognition()
        Glide.with(this)
            .load(R.drawable.big_sound_effect_dh)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .override(Int.MIN_VALUE, Int.MIN_VALUE)
            .into(startRecognizedText)
    }

    /**
     * Does nothing when idle, so callers such as close, back and onDestroy may call it at any
     * time.
     */
    private fun stopRecognition() {
        if (!recognizerWrapper.isRecognizing()) {
            return
        }
        recognizerWrapper.stopRecognition()
        startRecognizedText.setImageResource(R.drawable.ic_speek_rigth)
    }


    /**
     * With 290 characters present and a 20-character result, remainingChar is 10, the first 10
     * characters are appended and recognition stops. With 300 present, remainingChar is 0, nothing
     * is appended and recognition still stops.
     */
    private fun appendText(text: String) {
        val currentLength = editText.text.length // 获取已存在文字的长度
        // 检查是否超过最大字数
        if (currentLength + text.length > MAX_CHARACTERS) {
            // 计算剩余可以输入的字符数
            val remainingChar = MAX_CHARACTERS - currentLength
            if (remainingChar > 0) {
                // 追加剩余可以输入的字符
                editText.append(text.substring(0, remainingChar))
            }
            stopRecognition()
        } else {
            // 如果字符数未超过限制，直接追加
            editText.append(text)
        }
    }

    private fun updateStatusText(text: String) {
        statusText.text = text
    }

    private fun showToast(message: String) {
    }

    /**
     * The measurement is posted to rootLayout so it runs after layout has placed the views. With a
     * root height of 2400 and a keyboard of 900, the keyboard top is 1500; a layout at y 1800 with
     * height 300 ends at 2100, the overlap is 600, and the layout moves up 200.
     */
    override fun onKeyboardVisibilityChanged(isVisible: Boolean, keyboardHeight: Int) {
        if (isVisible != isKeyboardVisible) {
            // 键盘状态真正发生变化时才调整位置
            isKeyboardVisible = isVisible
            // Cleared on every real change; it is set again only inside the posted block, and only
            // when an overlap is found.
            isInputBoxPinned = false

            if (isVisible) {
                // 键盘弹出：上移输入区域
                rootLayout.post {
                    val location = IntArray(2)
                    linearLayout.getLocationOnScreen(location)
                    val linearLayoutY = location[1]
                    val linearLayoutHeight = linearLayout.height
                    val rootViewHeight = rootLayout.rootView.height
                    val keyboardTopY = rootViewHeight - keyboardHeight
                    val linearLayoutBottomY = linearLayoutY + linearLayoutHeight

                    if (linearLayoutBottomY > keyboardTopY) {
                        val translationYPx = linearLayoutBottomY - keyboardTopY
                        // 400px is taken off the overlap. A 500px overlap gives a 100px upward
                        // shift, and an overlap of 400px or less gives no shift.
                        val additionalOffsetPx = if (translationYPx > 400) translationYPx - 400 else 0

                        // 添加日志
                        Log.d("KeyboardLayout", "键盘高度: ${keyboardHeight}px")
                        Log.d("KeyboardLayout", "LinearLayout Y位置: ${linearLayoutY}px, 高度: ${linearLayoutHeight}px")
                        Log.d("KeyboardLayout", "键盘顶部Y坐标: ${keyboardTopY}px")
                        Log.d("KeyboardLayout", "原始需要移动: ${translationYPx}px")
                        Log.d("KeyboardLayout", "修正后需要移动: ${additionalOffsetPx}px")

                        linearLayout.translationY = -additionalOffsetPx.toFloat()
                        isInputBoxPinned = true
                    } else {
                        linearLayout.translationY = 0f
                    }
                }
            } else {
                // 键盘隐藏：重置位置
                linearLayout.translationY = 0f
                // With the keyboard gone the shift is removed, so the next showing measures from
                // the unshifted position.
                isInputBoxPinned = false
            }
        } else if (isVisible && !isInputBoxPinned) {
            // 键盘可见性状态未改变，但输入框未固定（处理高度差异情况）
            rootLayout.post {
                val location = IntArray(2)
                linearLayout.getLocationOnScreen(location)
                val linearLayoutY = location[1]
                val linearLayoutHeight = linearLayout.height
                val rootViewHeight = rootLayout.rootView.height
                val keyboardTopY = rootViewHeight - keyboardHeight
                val linearLayoutBottomY = linearLayoutY + linearLayoutHeight

                if (linearLayoutBottomY > keyboardTopY) {
                    val translationYPx = linearLayoutBottomY - keyboardTopY
                    val additionalOffsetPx = if (translationYPx > 400) translationYPx - 400 else 0
                    linearLayout.translationY = -additionalOffsetPx.toFloat()
                    isInputBoxPinned = true

                    // 添加日志
                    Log.d("KeyboardLayout", "键盘高度: ${keyboardHeight}px")
                    Log.d("KeyboardLayout", "LinearLayout Y位置: ${linearLayoutY}px, 高度: ${linearLayoutHeight}px")
                    Log.d("KeyboardLayout", "键盘顶部Y坐标: ${keyboardTopY}px")
                    Log.d("KeyboardLayout", "原始需要移动: ${translationYPx}px")
                    Log.d("KeyboardLayout", "修正后需要移动: ${additionalOffsetPx}px")
                } else {
                    linearLayout.translationY = 0f
                }
            }
        }
    }

}
