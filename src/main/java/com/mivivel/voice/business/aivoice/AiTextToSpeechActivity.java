/*
 * Screen where the user types up to 200 characters, picks a language from a three-column grid and
 * a voice style from a two-column grid, then taps generate to open
 * AiTextToSpeechGenerationActivity with those choices. ConfigRepository loads both lists
 * asynchronously, and the first entry of each is preselected and kept as the current choice. For
 * non-VIP users the generate tap is gated by a session unlock counter compared with the configured
 * FunctionAdsNumber. The gate can show an AdsDialog, which leads to a rewarded video or the
 * purchase page, and both report back through onActivityResult. EventBus events either close the
 * screen or clear the input and reload the lists. The bus is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.mivivel.voice.business.aivoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.ad.RewardedVideoAdsActivity;
import com.mivivel.voice.business.aivoice.adapter.SelectGenderLanguageAdapter;
import com.mivivel.voice.business.aivoice.adapter.TextToSpeechStyleAdapter;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.bean.SoundLanBean;
import com.mivivel.voice.net.bean.SoundStyleBean;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.TtsSynthesizer;

import account.AccountStore;
import app.dialog.AdsDialog;
import com.mivivel.voice.business.solnevia.view.GridSpacingItemDecoration;
import com.mivivel.voice.business.aivoice.event.AiVoiceChangerEvent;
import com.mivivel.voice.business.aivoice.event.ClearTextEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import repository.ConfigRepository;
import rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import com.blankj.utilcode.util.StringUtils;

public class AiTextToSpeechActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private RecyclerView language_rl;

    private TitleBar action_bar_ex;

    protected ConfigRepository mPresenter;

    private EditText synthesizeEditText;

    private TextView inputCountTextView;

    private TextView delete_tv_iv;

    private SelectGenderLanguageAdapter selectGenderLanguageAdapter;

    private RecyclerView select_gender_sex_rv;

    private int mSexType = 1;

    private TextToSpeechStyleAdapter textToSpeechStyleAdapter;

    private RelativeLayout generate_ll;

    private AdsDialog commonAdsDialog;

    /**
     * Set false each time a generation is launched and set true after a rewarded ad counts. While
     * false and below the ad limit, the next generate tap shows the ads dialog instead.
     */
    private boolean isUserSate = true;

    /**
     * Request code for the purchase page opened from the ads dialog.
     */
    private int PAY_LAUNCH_PAGE_CODE = 30000004;

    private int AD_REWARD_REQUESTCODE = 1001001003;

    /**
     * Result code handed to the rewarded video activity as THIS_FINISH_SET_RESULT.
     * onActivityResult only counts an unlock when this exact code comes back.
     */
    private int AD_REWARD_SET_RESULT = 1003;

    private List<SoundLanBean> genderList;

    private List<SoundStyleBean> soundStyleBeanList;

    /**
     * Current language and style, null until their lists load; generate launches nothing while
     * either is null.
     */
    private SoundLanBean curSoundLanBean;

    private SoundStyleBean soundStyleBean;

    private void HideSoftInput(IBinder token) {
        // getWindowToken can return null for a view that is not attached, so nothing is hidden
        // then.
        if (token != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Returns the duration in milliseconds, or 0 if the file can't be read
    public static long getVideoOrAudioDuration(String videoLocalPath) {
        int duration;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {

            mediaPlayer.setDataSource(videoLocalPath);
            // prepare is synchronous and blocks the calling thread until the source is read.
            mediaPlayer.prepare();

            duration = mediaPlayer.getDuration();
            if (duration != 0) {
                int totalSeconds = duration / 1000;
                int minutes = totalSeconds / 60;
                int seconds = totalSeconds % 60;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // Runs on both the normal path and the return 0 path, so the player is freed either
            // way.
            mediaPlayer.release();
        }
        return duration;
    }

    private void initData() {
        // The two requests are independent. Each callback marks its first item selected and stores
        // it as current, so generate works without a tap.
        mPresenter.soundLan(() -> {
            genderList = mPresenter.getLanguagesOrNull();
            if (genderList != null && genderList.size() != 0) {
                genderList.get(0).setSelect(true);
                curSoundLanBean = genderList.get(0);
                selectGenderLanguageAdapter.setNewData(genderList);
            }
        });

        mPresenter.soundStyle(() -> {
            soundStyleBeanList = mPresenter.getStylesOrNull();
            if (soundStyleBeanList != null && soundStyleBeanList.size() != 0) {
                soundStyleBeanList.get(0).setSelect(true);
                soundStyleBean = soundStyleBeanList.get(0);
                textToSpeechStyleAdapter.setNewData(soundStyleBeanList);
            }
        });
    }

    private void initGenderLanguageAdapter() {
        genderList = new ArrayList<>();
        selectGenderLanguageAdapter = new SelectGenderLanguageAdapter(this);
        // Three columns laid out vertically.
        language_rl.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));

        language_rl.addItemDecoration(new GridSpacingItemDecoration(this, R.dimen.dp_4));

        language_rl.setAdapter(selectGenderLanguageAdapter);
        selectGenderLanguageAdapter.setClickListener(new SelectGenderLanguageAdapter.LanguageSelectListener() {
            @Override
            public void onLanguageSelected(SoundLanBean baseChooseDataItem, int position) {

                // Reads the item from the adapter data by position; the callback's own item
                // argument is not used.
                curSoundLanBean = selectGenderLanguageAdapter.getData().get(position);

                // Clears every other flag so exactly one item is selected, then redraws the whole
                // list.
                for (int index = 0; index < selectGenderLanguageAdapter.getData().size(); index++) {
                    if (index == position) {
                        selectGenderLanguageAdapter.getData().get(position).setSelect(true);
                    } else {
                        selectGenderLanguageAdapter.getData().get(index).setSelect(false);
                    }
                }
                selectGenderLanguageAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initGenderStyleAdapter() {
        soundStyleBeanList = new ArrayList<>();
        textToSpeechStyleAdapter = new TextToSpeechStyleAdapter(this);
        select_gender_sex_rv.setLayoutManager(new GridLayoutManager(this, 2));

        select_gender_sex_rv.addItemDecoration(new GridSpacingItemDecoration(this, R.dimen.dp_15));

        select_gender_sex_rv.setAdapter(textToSpeechStyleAdapter);
        textToSpeechStyleAdapter.setClickListener(new TextToSpeechStyleAdapter.StyleSelectListener() {
            @Override
            public void onStyleSelected(SoundStyleBean soundStyleBean, int position) {
                // Qualified with the outer instance because the parameter shadows the field of the
                // same name.
                AiTextToSpeechActivity.this.soundStyleBean = textToSpeechStyleAdapter.getData().get(position);
                for (int index = 0; index < textToSpeechStyleAdapter.getData().size(); index++) {
                    if (index == position) {
                        textToSpeechStyleAdapter.getData().get(position).setSelect(true);
                    } else {
                        textToSpeechStyleAdapter.getData().get(index).setSelect(false);
                    }
                }
                textToSpeechStyleAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        language_rl = findViewById(R.id.language_rl);
        action_bar_ex = findViewById(R.id.action_bar_ex);

        inputCountTextView = findViewById(R.id.tv_text_count);

        delete_tv_iv = findViewById(R.id.delete_tv_iv);

        synthesizeEditText = findViewById(R.id.et_edit);

        generate_ll = findViewById(R.id.generate_ll);

        select_gender_sex_rv = findViewById(R.id.select_gender_sex_rv);

        synthesizeEditText.addTextChangedListener(this);

        generate_ll.setOnClickListener(this);

        delete_tv_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synthesizeEditText.setText("");
                // setText("") makes afterTextChanged run with length 0, which skips the counter,
                // so the counter is reset here to 0 of 200.
                inputCountTextView.setText(String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count), 0, 200));

            }
        });

        action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {

            @Override
            public void onLeftClick(TitleBar titleBar) {
                AiTextToSpeechActivity.this.finish();
            }

        });

        inputCountTextView.setText(String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count), 0, 200));
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * on-screen rectangle. The comparisons are strict, so with left 100 and width 200, x must be
     * between 100 and 300 exclusive to count as inside.
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            boolean isInEt = ev.getX() > left
                    && ev.getX() < right
                    && ev.getY() > top
                    && ev.getY() < bottom;
            return !isInEt;
        }
        return false;
    }

    public static void launchAiTextToSpeechActivity(Activity activity) {
        Intent intent = new Intent(activity, AiTextToSpeechActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty text leaves the counter alone; the callers that clear the field reset it
        // themselves.
        if (editable.length() > 0) {
            if (editable.length() > 200) {
                // Removes the character before the cursor. Editing the Editable here calls this
                // watcher again, so a paste that reaches 203 characters is trimmed one character
                // per call, and the toast repeats, until 200 remain. Typing a 201st character at
                // the end gives delete(200, 201).
                editable.delete(synthesizeEditText.getSelectionStart() - 1, synthesizeEditText.getSelectionEnd());
                ToastUtils.showMessage(getString(R.string.input_exceeds));
            }
            inputCountTextView.setText(String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count), editable.length(), 200));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void aiTextToSpeechEvent(AiVoiceChangerEvent event) {
        if (event != null) {
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is still passed to super, so the tap also
        // reaches the view underneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AD_REWARD_REQUESTCODE) {
            // Any other result, including a cancelled ad, shows the ad failure toast.
            if (resultCode == AD_REWARD_SET_RESULT) {
                if (commonAdsDialog != null && commonAdsDialog.isShowing()) {
                    commonAdsDialog.dismiss();
                    // The unlock counts only while the dialog is still showing. It raises the
                    // session count by one and sets isUserSate to true, which allows one more
                    // generation.
                    SessionUtils.setFunctionUnlockCount(SessionUtils.getFunctionUnlockCount() + 1);
                    isUserSate = true;
                }
            } else {
                ToastUtils.showMessage(getString(R.string.ad_loading_failure));
            }
        } else if (requestCode == PAY_LAUNCH_PAGE_CODE) {
            // Returning from the purchase page closes the dialog only if the result is RESULT_OK
            // and the account is now VIP.
            if (resultCode == RESULT_OK && AccountStore.isVip()) {
                if (commonAdsDialog != null && commonAdsDialog.isShowing()) {
                    commonAdsDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.generate_ll) {
            if (synthesizeEditText.getText().toString().length() <= 0) {
                ToastUtils.showMessage(getString(R.string.please_enter_text));
                return;
            }

            if (ClickUtils.isFastDoubleClick()) {
                return;
            }

            String textInput = synthesizeEditText.getText().toString();
            int sessionAdsCount = SessionUtils.getFunctionUnlockCount();

            // Example with FunctionAdsNumber 3. With count below 3 and isUserSate true, generation
            // runs and isUserSate becomes false; the next tap shows the dialog with true. With
            // count exactly 3, generation runs directly. With count above 3, the dialog opens with
            // false.
            if (!AccountStore.isVip() && ConfigInfo.getInstance().getFunctionAdsNumber() != 0) {
                if (sessionAdsCount >= ConfigInfo.getInstance().getFunctionAdsNumber()) {
                    if (sessionAdsCount == ConfigInfo.getInstance().getFunctionAdsNumber()) {
                        isUserSate = false;
                        if (curSoundLanBean != null && soundStyleBean != null) {
                            AiTextToSpeechGenerationActivity.launchAiTextToSpeechGenerationActivity(this, curSoundLanBean, soundStyleBean, textInput);
                        }
                        return;
                    }

                    showCommonAdsDialog(false, AD_REWARD_REQUESTCODE, AD_REWARD_SET_RESULT);

                    return;
                }

                if (!isUserSate) {
                    showCommonAdsDialog(true, AD_REWARD_REQUESTCODE, AD_REWARD_SET_RESULT);

                    return;
                }
            }

            // When no ad number is configured, a non-VIP user can generate only during the free
            // trial.
            if (!AccountStore.isVip() && ConfigInfo.getInstance().getFunctionAdsNumber() == 0) {
                if (!SessionUtils.isFreeTrial()) {
                    ToastUtils.showMessage(getString(R.string.available_only_vip));
                    return;
                }
            }

            // Uses up the current unlock, so the next non-VIP tap below the limit asks for an ad.
            isUserSate = false;

            if (curSoundLanBean != null && soundStyleBean != null) {
                AiTextToSpeechGenerationActivity.launchAiTextToSpeechGenerationActivity(this, curSoundLanBean, soundStyleBean, textInput);
            }


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_text_to_speech);

        // Must be built before initData and onResume use it.
        mPresenter = new ConfigRepository(this, new RxPermissions(this));

        initView();

        initGenderLanguageAdapter();

        initGenderStyleAdapter();

        initData();

        // The check avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // When the stored sound state for the default code is 2, the generation screen opens at
        // once with the flag set and isUserSate is consumed.
        if (SessionUtils.getSoundState(SessionUtils.defaultCode) == 2){
            isUserSate = false;
            AiTextToSpeechGenerationActivity.launchAiTextToSpeechGenerationActivity(this, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TtsSynthesizer.getInstance().release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // Refreshes user info on every resume, so VIP status read by the generate gate is
            // reloaded after returning from other screens.
            mPresenter.loadUserInfo();
        }
    }

    /**
     * isVisitorUnlockingSate is passed to AdsDialog; it is true below the limit and false above
     * it.
     */
    private void showCommonAdsDialog(boolean isVisitorUnlockingSate, int tagReqCode, int tagResultCode) {

        commonAdsDialog = new AdsDialog(this, new AdsDialog.AdsListener() {
            @Override
            public void onWatchAds() {
                // This listener only shows the limit message and does not start an ad.
                ToastUtils.showMessage(getString(R.string.reached_the_limit));
            }

            @Override
            public void onCloseCurrent() {
                Intent intent = new Intent(AiTextToSpeechActivity.this, RewardedVideoAdsActivity.class);
                // Tells the ad activity which result code to return; onActivityResult matches it
                // against AD_REWARD_SET_RESULT.
                intent.putExtra("THIS_FINISH_SET_RESULT", tagResultCode);
                startActivityForResult(intent, tagReqCode);
            }

            @Override
            public void onCloseAll() {
                Intent intent = new Intent(AiTextToSpeechActivity.this, UserAdvertisingMapActivity.class);
                startActivityForResult(intent, PAY_LAUNCH_PAGE_CODE);
            }
        }, isVisitorUnlockingSate);
        // A new dialog is built on each call, so this check is on the fresh instance.
        if (!commonAdsDialog.isShowing()) {
            commonAdsDialog.show();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void aiTextToSpeechEvent(ClearTextEvent event) {
        if (event != null) {
            synthesizeEditText.setText("");
            inputCountTextView.setText(String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count), 0, 200));
            // Reloads both lists, which resets the selection and the current language and style to
            // the first entries.
            initData();
        }
    }
}
