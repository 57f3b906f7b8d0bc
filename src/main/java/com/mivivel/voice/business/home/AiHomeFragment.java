/*
 * Home screen fragment that routes taps on its feature tiles to feature activities, gating each
 * one behind VIP status, rewarded ads or a free-trial allowance. onClick reads AccountStore,
 * ConfigInfo and SessionUtils to decide whether to open the feature, open the pay dialog, or show
 * an AdsDialog through showCommonAdsDialog. That dialog starts RewardedVideoAdsActivity with a
 * request code and an expected result value. onActivityResult matches that pair, dismisses the
 * stored dialog, increments the unlock count and opens the chosen feature. commonAdsDialog is the
 * state shared between these steps, so a result always acts on the most recently built dialog. On
 * resume the fragment requests user info, and when it becomes visible it posts a page-switch
 * event.
 */
package com.mivivel.voice.business.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.ad.RewardedVideoAdsActivity;
import com.mivivel.voice.business.aivoice.AiTextToSpeechActivity;
import com.mivivel.voice.business.aivoice.AiTextToSpeechGuideActivity;
import com.mivivel.voice.business.aivoice.AiVoiceChangerActivity;
import com.mivivel.voice.business.aivoice.AiVoiceChangerPlusGuideActivity;
import com.mivivel.voice.business.dialog.PayEnterDialogActivity;
import com.mivivel.voice.business.effects.VoiceEffectsActivity;
import com.mivivel.voice.business.favorite.FavoriteActivity;
import com.mivivel.voice.business.guide.AIVoiceAfterPayGuideActivity;
import com.mivivel.voice.business.guide.AIVoiceBeforePayGuideActivity;
import com.mivivel.voice.business.solnevia.SolneViaActivity;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.business.synthesize.SynthesizeActivity;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;

import app.dialog.AdsDialog;

import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.mivivel.voice.business.main.event.PageSwitchEvent;

import app.glide.GlideRequestOptions;




import popup.GuidePopup;

public class AiHomeFragment extends BaseFragment implements View.OnClickListener {
    // 变声器
    private ImageView magic_change_iv;
    // AI变声
    private View voice_changer_plus_iv;
    // 自制音效
    private View home_effects_rl;
    // 我的合成
    private View home_synthesize_rl;
    // 我的收藏
    private View home_favorite_rl;
    // 用户引导页
    private ImageView voice_changer_user_giude_iv;
    //文字转语音 plus
    private View text_to_speech_plus_gf;
    //通用广告
    private AdsDialog commonAdsDialog;
    // 引导控制器
    private Controller AiHomeController;

    // 跳转购买页
    private int PAY_LAUNCH_PAGE_CODE = 30000001;
    // 广告播完失败
    private int REWARD_AD_FAILED_CODE = 50000001;

    // 广告播完去AI变声
    private int AD_REWARD_AI_VOICE_REQUESTCODE = 1001001001;
    /**
     * Each reward feature has a request code and a set-result value. The set-result value is sent
     * to the ad activity under the THIS_FINISH_SET_RESULT extra, and onActivityResult treats that
     * value, returned with the matching request code, as a finished ad for that feature.
     */
    private int AD_REWARD_AI_VOICE_SET_RESULT = 100111;

    // 广告播完去自制音效
    private int AD_REWARD_VOICE_EFFECTS_REQUESTCODE = 1002002002;
    private int AD_REWARD_VOICE_EFFECTS_SET_RESULT = 100222;

    // 广告播完去我的合成
    private int AD_REWARD_SYNTHESIZE_REQUESTCODE = 1003003003;
    private int AD_REWARD_SYNTHESIZE_SET_RESULT = 100333;

    // 广告播完去Plus
    private int AD_REWARD_PLUS_REQUESTCODE = 1004004004;
    private int AD_REWARD_PLUS_SET_RESULT = 100444;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home_ai);
        // Views are looked up and listeners attached here, after setContentView, so findViewById
        // has a layout to search.
        initView();
    }

    private void initView() {
        magic_change_iv = findViewById(R.id.magic_change_iv);
        voice_changer_plus_iv = findViewById(R.id.voice_changer_plus_iv);
        home_effects_rl = findViewById(R.id.home_effects_rl);
        home_synthesize_rl = findViewById(R.id.home_synthesize_rl);
        home_favorite_rl = findViewById(R.id.home_favorite_rl);
        voice_changer_user_giude_iv = findViewById(R.id.voice_changer_user_giude_iv);
        text_to_speech_plus_gf = findViewById(R.id.text_to_speech_plus_gf);

        voice_changer_plus_iv.setOnClickListener(this);
        home_effects_rl.setOnClickListener(this);
        home_synthesize_rl.setOnClickListener(this);
        home_favorite_rl.setOnClickListener(this);
        voice_changer_user_giude_iv.setOnClickListener(this);
        text_to_speech_plus_gf.setOnClickListener(this);
        magic_change_iv.setOnClickListener(this);
        // SIZE_ORIGINAL on both axes makes Glide keep the drawable's own dimensions instead of
        // scaling it to magic_change_iv.
        Glide.with(this).load(R.drawable.voice_changer_plus_icon).apply(new GlideRequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(magic_change_iv);
        //是否可以进入魔换首页
        guideSolneViaPage();
    }

    /**
     * 是否可以进入魔换首页
     */
    private void guideSolneViaPage() {
        // Runs on every onCreate through initView; the session flag alone decides whether the
        // before-pay guide activity opens.
        if (SessionUtils.isSolneViaGuidanceFirstLaunch()) {
            //是否可以跳转魔换首页
            AIVoiceBeforePayGuideActivity.launch(getActivity());
        }
    }

    /**
     * 弹出引导窗，确认后进入AI变声付费后引导页
     */
    private void frmo() {
        GuidePopup popup = new GuidePopup(getActivity());
        popup.setListener(new GuidePopup.Listener() {
            @Override
            public void onConfirm() {
                // getActivity() is read when the user confirms, not when the popup is built, so it
                // reflects the fragment's host at that moment.
                AIVoiceAfterPayGuideActivity.launch(getActivity());
            }
        });
        popup.display();
    }

    /**
     * Builds a new AdsDialog on every call and stores it in commonAdsDialog, replacing any earlier
     * one. AdRequestCode and SetResult carry the feature chosen in onClick through the ad activity
     * and back to onActivityResult. falg is forwarded unchanged to the dialog; onClick passes
     * false once the unlock count has reached the configured ad number and true while it is below.
     */
    private void showCommonAdsDialog(boolean falg, int AdRequestCode, int SetResult) {
        commonAdsDialog = new AdsDialog(getActivity(), new AdsDialog.AdsListener() {
            @Override
            public void onWatchAds() {
                // Only a limit-reached toast is shown; no ad is started from this callback.
                ToastUtils.showMessage(getString(R.string.reached_the_limit));
            }

            @Override
            public void onCloseCurrent() {
                // The ad activity is started from the fragment rather than the activity, so its
                // result comes back to this fragment's onActivityResult with AdRequestCode.
                Intent intent = new Intent(getContext(), RewardedVideoAdsActivity.class);
                intent.putExtra("THIS_FINISH_SET_RESULT", SetResult);
                startActivityForResult(intent, AdRequestCode);
            }

            @Override
            public void onCloseAll() {
                UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(getActivity());
            }
        }, falg);

        // Prevents a second show() call if the dialog is already on screen.
        if (!commonAdsDialog.isShowing()) {
            commonAdsDialog.show();
        }
    }

    /**
     * Dispatches on the request code. In each reward branch, the feature opens and the unlock
     * count rises by one only when the ad activity returned the matching set-result and the dialog
     * that started it is still showing. For example, with an unlock count of 2, a finished AI
     * voice ad dismisses the dialog, launches AiVoiceChangerActivity and stores a count of 3.
     * REWARD_AD_FAILED_CODE shows the ad-loading failure toast, and any other result code does
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 广告播完去AI变声
        if (requestCode == AD_REWARD_AI_VOICE_REQUESTCODE) {
            if (resultCode == AD_REWARD_AI_VOICE_SET_RESULT) {
                if (commonAdsDialog != null && commonAdsDialog.isShowing()) {
                    commonAdsDialog.dismiss();
                    AiVoiceChangerActivity.launchAiVoiceChangerActivity(getActivity());
                    SessionUtils.setFunctionUnlockCount(SessionUtils.getFunctionUnlockCount() + 1);
                }
            } else if (resultCode == REWARD_AD_FAILED_CODE) {
                ToastUtils.showMessage(getString(R.string.ad_loading_failure));
            }
        }
        // 跳转购买页
        else if (requestCode == PAY_LAUNCH_PAGE_CODE) {
            // This branch only closes the ads dialog, and only when the result is RESULT_OK and
            // the account now reports VIP; no feature is opened.
            if (resultCode == Activity.RESULT_OK) {
                if (AccountStore.isVip()) {
                    if (commonAdsDialog != null && commonAdsDialog.isShowing()) {
                        commonAdsDialog.dismiss();
                    }
                }
            }
        }
        // 广告播完去自制音效
        else if (requestCode == AD_REWARD_VOICE_EFFECTS_REQUESTCODE) {
            if (resultCode == AD_REWARD_VOICE_EFFECTS_SET_RESULT) {
                if (commonAdsDialog != null && commonAdsDialog.isShowing()) {
                    commonAdsDialog.dismiss();
                    SessionUtils.setFunctionUnlockCount(SessionUtils.getFunctionUnlockCount() + 1);
                    Intent intent_Effects = new Intent(getActivity(), VoiceEffectsActivity.class);
                    startActivity(intent_Effects);
                }
            } else if (resultCode == REWARD_AD_FAILED_CODE) {
                ToastUtils.showMessage(getString(R.string.ad_loading_failure));
            }
        }
        // 广告播完去我的合成
        else if (requestCode == AD_REWARD_SYNTHESIZE_REQUESTCODE) {
            if (resultCode == AD_REWARD_SYNTHESIZE_SET_RESULT) {
                if (commonAdsDialog != null && commonAdsDialog.isShowing()) {
                    commonAdsDialog.dismiss();
                    SessionUtils.setFunctionUnlockCount(SessionUtils.getFunctionUnlockCount() + 1);
                    Intent intent_text_to_speech = new Intent(getActivity(), SynthesizeActivity.class);
                    startActivity(intent_text_to_speech);
                }
            } else if (resultCode == REWARD_AD_FAILED_CODE) {
                ToastUtils.showMessage(getString(R.string.ad_loading_failure));
            }
        }
        // 广告播完去AI文字转语音
        else if (requestCode == AD_REWARD_PLUS_REQUESTCODE) {
            if (resultCode == AD_REWARD_PLUS_SET_RESULT) {
                if (commonAdsDialog != null && commonAdsDialog.isShowing()) {
                    commonAdsDialog.dismiss();
                    SessionUtils.setFunctionUnlockCount(SessionUtils.getFunctionUnlockCount() + 1);
                    AiTextToSpeechActivity.launchAiTextToSpeechActivity(getActivity());
                }
            } else if (resultCode == REWARD_AD_FAILED_CODE) {
                ToastUtils.showMessage(getString(R.string.ad_loading_failure));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every case other than the tutorial and magic_change_iv follows the same order: VIP and
        // ad-number check first, then the free-trial allowance, then the pay dialog for non-VIPs.
        switch (view.getId()) {
            case R.id.magic_change_iv:
                SolneViaActivity.launchSolneViaActivity(getActivity());
                break;
            case R.id.voice_changer_plus_iv: //变声器plus
                // The event is tracked before the fast double-click check, so a rapid second tap
                // is still tracked but not acted on.
                TalkingDataUtils.trackMemberEvent("101004", "\u70b9\u51fbAI\u53d8\u58f0\u5668", "\u7528\u6237\u70b9\u51fbvoice changer plus");
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                int adsCount1 = SessionUtils.getFunctionUnlockCount();
                // 需要看广告 And 没有会员
                if (AccountStore.isVip() == false && ConfigInfo.getInstance().getFunctionAdsNumber() != 0) {
                    // 不需要看广告
                    if (SessionUtils.getSoundState(1001) == 2) {
                        // A stored sound state of 2 for key 1001 opens the feature without showing
                        // the ad dialog.
                        AiVoiceChangerActivity.launchAiVoiceChangerActivity(getActivity());
                        return;
                    }
                    // 看广告
                    if (adsCount1 >= ConfigInfo.getInstance().getFunctionAdsNumber()) {
                        // For example, with a configured ad number of 3, an unlock count of 3
                        // passes false here, while a count of 2 takes the else branch and passes
                        // true.
                        showCommonAdsDialog(false, AD_REWARD_AI_VOICE_REQUESTCODE, AD_REWARD_AI_VOICE_SET_RESULT);
                    } else {
                        showCommonAdsDialog(true, AD_REWARD_AI_VOICE_REQUESTCODE, AD_REWARD_AI_VOICE_SET_RESULT);
                    }
                } else {
                    // This branch is reached by VIP users, or by anyone when the configured ad
                    // number is 0. The trial flag is reset before any trial decision, so it is
                    // true only when the sound-state path below sets it.
                    SessionUtils.setFreeTrial(false);   //在进入具体的功能页面之前都要首先验证是否有试用机会
                    int freeUsageCount = SessionUtils.getFreeUsageCount();
                    if (AccountStore.isVip() == false && ConfigInfo.getInstance().getFreeTriallTimes() != 0) {
                        if (SessionUtils.getSoundState(1001) == 2) {
                            SessionUtils.setFreeTrial(true);   //成功标记变量
                            AiVoiceChangerActivity.launchAiVoiceChangerActivity(getActivity());
                            return;
                        } else {
                            //免费被用完后直接跳转支付页面 否则判断是否可以进去此功能
                            if (freeUsageCount <= ConfigInfo.getInstance().getFreeTriallTimes()) {
                                // The check uses <=, so with a trial limit of 3 a usage count of 3
                                // still enters, while a count of 4 falls through to the pay
                                // dialog.
                                SessionUtils.useFreeTrial();
                                AiVoiceChangerActivity.launchAiVoiceChangerActivity(getActivity());
                                return;
                            }
                        }
                    }
                    // A non-VIP user whose trial is used up, or whose trial limit is configured as
                    // 0, gets the pay dialog; VIP users fall through and open the feature.
                    if (AccountStore.isVip() == false) {
                        PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                        return;
                    }
                    AiVoiceChangerActivity.launchAiVoiceChangerActivity(getActivity());
                }
                break;
            case R.id.voice_changer_user_giude_iv:
                // 用户引导界面
                Intent intent_giude = new Intent(getActivity(), UsingTutorialActivity.class);
                startActivity(intent_giude);
                break;
            case R.id.home_effects_rl:
                TalkingDataUtils.trackPurchase("\u70b9\u51fb\u81ea\u5236\u53d8\u58f0\u5668", "\u7528\u6237\u70b9\u51fbself-made meme");
                TalkingDataUtils.trackMemberEvent("101002", "\u70b9\u51fb\u666e\u901a\u53d8\u58f0\u5668", "\u7528\u6237\u70b9\u51fbvoice changer");
                // Uses the same gating as the AI voice changer case, but without the sound-state
                // bypass or the fast double-click guard.
                int adsCount2 = SessionUtils.getFunctionUnlockCount();
                // 需要看广告 And 没有会员
                if (AccountStore.isVip() == false && ConfigInfo.getInstance().getFunctionAdsNumber() != 0) {
                    if (adsCount2 >= ConfigInfo.getInstance().getFunctionAdsNumber()) {
                        showCommonAdsDialog(false, AD_REWARD_VOICE_EFFECTS_REQUESTCODE, AD_REWARD_VOICE_EFFECTS_SET_RESULT);
                    } else {
                        // Called only while the unlock count is still below the configured number,
                        // just before the dialog opens.
                        SessionUtils.canEnterFunctionPage("VoiceEffectsActivity");
                        showCommonAdsDialog(true, AD_REWARD_VOICE_EFFECTS_REQUESTCODE, AD_REWARD_VOICE_EFFECTS_SET_RESULT);
                    }
                } else {
                    SessionUtils.setFreeTrial(false);   //在进入具体的功能页面之前都要首先验证是否有试用机会
                    int freeUsageCount = SessionUtils.getFreeUsageCount();
                    if (AccountStore.isVip() == false && ConfigInfo.getInstance().getFreeTriallTimes() != 0) {
                        //免费被用完后直接跳转支付页面 否则判断是否可以进去此功能
                        if (freeUsageCount <= ConfigInfo.getInstance().getFreeTriallTimes()) {
                            SessionUtils.useFreeTrial();
                            Intent intent_text_to_speech = new Intent(getActivity(), VoiceEffectsActivity.class);
                            startActivity(intent_text_to_speech);
                            return;
                        }
                    }
                    if (AccountStore.isVip() == false) {
                        PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                        return;
                    }
                    Intent intent_Effects = new Intent(getActivity(), VoiceEffectsActivity.class);
                    startActivity(intent_Effects);
                }
                break;
            case R.id.home_synthesize_rl:
                TalkingDataUtils.trackPurchase("\u70b9\u51fb\u6587\u5b57\u8f6c\u8bed\u97f3", "\u7528\u6237\u70b9\u51fbtext to speech");
                TalkingDataUtils.trackMemberEvent("101003", "\u70b9\u51fb\u6587\u5b57\u8f6c\u8bed\u97f3", "\u7528\u6237\u70b9\u51fbtext to speech");
                // Same flow as the effects case, but targets SynthesizeActivity and makes no
                // canEnterFunctionPage call.
                int adsCount3 = SessionUtils.getFunctionUnlockCount();
                // 需要看广告 And 没有会员
                if (AccountStore.isVip() == false && ConfigInfo.getInstance().getFunctionAdsNumber() != 0) {
                    if (adsCount3 >= ConfigInfo.getInstance().getFunctionAdsNumber()) {
                        showCommonAdsDialog(false, AD_REWARD_SYNTHESIZE_REQUESTCODE, AD_REWARD_SYNTHESIZE_SET_RESULT);
                    } else {
                        showCommonAdsDialog(true, AD_REWARD_SYNTHESIZE_REQUESTCODE, AD_REWARD_SYNTHESIZE_SET_RESULT);
                    }
                } else {
                    SessionUtils.setFreeTrial(false);   //在进入具体的功能页面之前都要首先验证是否有试用机会
                    int freeUsageCount = SessionUtils.getFreeUsageCount();
                    if (AccountStore.isVip() == false && ConfigInfo.getInstance().getFreeTriallTimes() != 0) {
                        //免费被用完后直接跳转支付页面 否则判断是否可以进去此功能
                        if (freeUsageCount <= ConfigInfo.getInstance().getFreeTriallTimes()) {
                            SessionUtils.useFreeTrial();
                            Intent intent_text_to_speech = new Intent(getActivity(), SynthesizeActivity.class);
                            startActivity(intent_text_to_speech);
                            return;
                        }
                    }
                    if (AccountStore.isVip() == false) {
                        PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                        return;
                    }
                    Intent intent_text_to_speech = new Intent(getActivity(), SynthesizeActivity.class);
                    startActivity(intent_text_to_speech);
                }
                break;
            // There is no ad gating here, only the trial and VIP checks. The braces keep
            // freeUsageCount and intent_favorite local to this case, because unbraced cases share
            // one switch scope.
            case R.id.home_favorite_rl: {
                TalkingDataUtils.trackPurchase("\u70b9\u51fb\u6211\u7684\u6536\u85cf", "\u7528\u6237\u70b9\u51fbmy collection");
                TalkingDataUtils.trackMemberEvent("101006", "\u70b9\u51fb\u6211\u7684\u6536\u85cf", "\u7528\u6237\u70b9\u51fbmy collection");
                SessionUtils.setFreeTrial(false);   //在进入具体的功能页面之前都要首先验证是否有试用机会
                int freeUsageCount = SessionUtils.getFreeUsageCount();
                if (AccountStore.isVip() == false && ConfigInfo.getInstance().getFreeTriallTimes() != 0) {
                    //免费被用完后直接跳转支付页面 否则判断是否可以进去此功能
                    if (freeUsageCount <= ConfigInfo.getInstance().getFreeTriallTimes()) {
                        SessionUtils.useFreeTrial();
                        Intent intent_favorite = new Intent(getActivity(), FavoriteActivity.class);
                        startActivity(intent_favorite);
                        return;
                    }
                }
                if (AccountStore.isVip() == false) {
                    PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                    return;
                }
                Intent intent_favorite = new Intent(getActivity(), FavoriteActivity.class);
                startActivity(intent_favorite);
                break;
            }
            case R.id.text_to_speech_plus_gf:
                TalkingDataUtils.trackMemberEvent("101005", "\u70b9\u51fbAI\u6587\u5b57\u8f6c\u8bed\u97f3", "\u7528\u6237\u70b9\u51fbtext to speech plus");
                int adsCount4 = SessionUtils.getFunctionUnlockCount();
                // 需要看广告 And 没有会员
                if (AccountStore.isVip() == false && ConfigInfo.getInstance().getFunctionAdsNumber() != 0) {
                    // 不需要看广告
                    if (SessionUtils.getSoundState(SessionUtils.defaultCode) == 2) {
                        AiTextToSpeechActivity.launchAiTextToSpeechActivity(getActivity());
                        return;
                    }
                    // 看广告
                    if (adsCount4 >= ConfigInfo.getInstance().getFunctionAdsNumber()) {
                        showCommonAdsDialog(false, AD_REWARD_PLUS_REQUESTCODE, AD_REWARD_PLUS_SET_RESULT);
                    } else {
                        showCommonAdsDialog(true, AD_REWARD_PLUS_REQUESTCODE, AD_REWARD_PLUS_SET_RESULT);
                    }
                } else {
                    SessionUtils.setFreeTrial(false);   //在进入具体的功能页面之前都要首先验证是否有试用机会
                    int freeUsageCount = SessionUtils.getFreeUsageCount();
                    if (AccountStore.isVip() == false && ConfigInfo.getInstance().getFreeTriallTimes() != 0) {
                        if (SessionUtils.getSoundState(SessionUtils.defaultCode) == 2) {
                            AiTextToSpeechActivity.launchAiTextToSpeechActivity(getActivity());
                            SessionUtils.setFreeTrial(true);   //成功标记变量
                            return;
                        } else {
                            //免费被用完后直接跳转支付页面 否则判断是否可以进去此功能
                            if (freeUsageCount <= ConfigInfo.getInstance().getFreeTriallTimes()) {
                                SessionUtils.useFreeTrial();
                                AiTextToSpeechActivity.launchAiTextToSpeechActivity(getActivity());
                                return;
                            }
                        }
                    }
                    // The fast double-click guard sits after the trial paths here, so trial
                    // launches above are not debounced.
                    if (ClickUtils.isFastDoubleClick()) {
                        return;
                    }

                    // Reached by VIP users, or by non-VIP users with no trial left or a trial
                    // limit of 0. When the guide setting is 4, the guide was already marked as
                    // shown, or the user is VIP, the guide is skipped: non-VIP users get the pay
                    // dialog and VIP users open the feature. Otherwise the guide activity opens.
                    if (ConfigInfo.getInstance().getAiTextToVoiceGuide() == 4 || SessionUtils.isAiTextToSpeech() || AccountStore.isVip()) {

                        if (AccountStore.isVip() == false) {
                            PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                        } else {
                            AiTextToSpeechActivity.launchAiTextToSpeechActivity(getActivity());
                        }
                    } else {
                        AiTextToSpeechGuideActivity.launchAiTextToSpeechGuideActivity(getActivity());
                        // The flag is stored after the guide is launched, and it is one of the
                        // values the condition above tests on later taps.
                        SessionUtils.setAiTextToSpeech(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // User info is refreshed on every resume; the callback is empty, so nothing happens here
        // when the request completes.
        NetWork.requestUserInfo(() -> {
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The event is posted only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            EventBus.getDefault().post(new PageSwitchEvent("1"));
        }
    }

    /**
     * The body is empty, so calling it has no effect.
     */
    public void refreshDataSetChanged() {
    }

    /**
     * ai变声plus页引导
     */
    private void initGuide() {
        // VIP users never see this guide.
        if (AccountStore.isVip()) {
            return;
        }
        // 点击高亮区域不做处理
        HighlightOptions options = new HighlightOptions.Builder().setOnClickListener(view -> {
        }).build();

        // A single page that highlights voice_changer_plus_iv as a rectangle, with the
        // ai_voice_changer_plus_home_guide layout drawn over it.
        GuidePage guideBuilder = GuidePage.newInstance().addHighLight(voice_changer_plus_iv, HighLight.Shape.RECTANGLE, 0, 0, options);
        guideBuilder.setLayoutRes(R.layout.ai_voice_changer_plus_home_guide);
        guideBuilder.setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(View view, Controller controller) {
                // The controller is kept in a field so the click handler below can remove the guide.
                AiHomeController = controller;
                TalkingDataUtils.trackNonMemberEvent("107001", "\u8fdb\u5165AI\u53d8\u58f0\u5f15\u5bfc", "\u7528\u6237\u8fdb\u5165AI\u53d8\u58f0\u5f15\u5bfc\u529f\u80fd");
                // A tap anywhere on the inflated guide layout opens the plus guide activity and
                // removes the overlay. The null check matters because the controller field is set
                // only after the layout has been inflated.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TalkingDataUtils.trackNonMemberEvent("107002", "\u70b9\u51fbAI\u53d8\u58f0\u5165\u53e3", "\u7528\u6237\u70b9\u51fb\u9996\u9875AI\u53d8\u58f0");
                        AiVoiceChangerPlusGuideActivity.launchAiVoiceChangerPlusGuideActivity(getActivity());
                        if (null != AiHomeController) {
                            AiHomeController.remove();
                        }
                    }
                });
            }
        });
        // Lets a tap outside the highlighted area dismiss the guide.
        guideBuilder.setEverywhereCancelable(true);

        // The label, alwaysShow(false) and the single page are passed straight to NewbieGuide.
        NewbieGuide.with(getActivity()).setLabel("relative").alwaysShow(false).addGuidePage(guideBuilder).show();
    }


}
