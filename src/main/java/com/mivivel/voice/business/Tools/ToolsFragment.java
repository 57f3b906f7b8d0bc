/*
 * Hosts the tools page, where one click handler sends each of six entries to its feature screen.
 * Five entries first require AccountStore.isVip() and open the pay dialog otherwise; only my_voice
 * skips that check. The two AI entries also record a tracking event and ignore fast repeated taps.
 * home_synthesize_rl and text_to_speech_plus_gf both open the text-to-speech screen.
 */
package com.mivivel.voice.business.Tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.Music.MeditationMusicActivity;
import com.mivivel.voice.business.aivoice.AiVoiceChangerActivity;
import com.mivivel.voice.business.dialog.PayEnterDialogActivity;
import com.mivivel.voice.business.effects.VoiceEffectsActivity;
import com.mivivel.voice.business.mine.HomeMineActivity;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.TalkingDataUtils;

import account.AccountStore;

/**
 * @description: 工具页
 */
public class ToolsFragment extends BaseFragment implements View.OnClickListener {
    private View voice_changer_plus_iv;
    private View text_to_speech_plus_gf;
    private View home_effects_rl;
    private View home_synthesize_rl;
    private View meditation_music_rl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tools_layout);
        // initView looks its views up in the layout set just above, so it must run after
        // setContentView.
        initView();
    }

    private void initView() {
        voice_changer_plus_iv = findViewById(R.id.voice_changer_plus_iv);
        text_to_speech_plus_gf = findViewById(R.id.text_to_speech_plus_gf);
        home_effects_rl = findViewById(R.id.home_effects_rl);
        home_synthesize_rl = findViewById(R.id.home_synthesize_rl);
        meditation_music_rl = findViewById(R.id.meditation_music_rl);

        // Each method reference forwards to onClick, which is the same as passing this as the
        // listener.
        voice_changer_plus_iv.setOnClickListener(this::onClick);
        text_to_speech_plus_gf.setOnClickListener(this::onClick);
        home_effects_rl.setOnClickListener(this::onClick);
        home_synthesize_rl.setOnClickListener(this::onClick);
        meditation_music_rl.setOnClickListener(this::onClick);

        findViewById(R.id.my_voice).setOnClickListener(this::onClick);

    }

    @Override
    public void onClick(View v) {
        if (null == v) {
            return;
        }
        switch (v.getId()) {
            case R.id.voice_changer_plus_iv://voice changer plus
                // The tracking event is recorded before the double-tap and VIP checks. It
                // therefore counts every tap, including ones that are then ignored or sent to the
                // pay dialog.
                TalkingDataUtils.trackMemberEvent("101004", "点击AI变声器", "用户点击voice changer plus");
                // A fast repeated tap returns here without opening anything, so one burst of taps
                // cannot start the screen twice.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                // A non-VIP user is shown the pay dialog and the feature screen is not opened.
                if (!AccountStore.isVip()) {
                    PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                    return;
                }
                AiVoiceChangerActivity.launchAiVoiceChangerActivity(getActivity());
                break;
            case R.id.text_to_speech_plus_gf://text to speech plus
                TalkingDataUtils.trackMemberEvent("101005", "点击AI文字转语音", "用户点击text to speech plus");
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                if (!AccountStore.isVip()) {
                    PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                    return;
                }
                TextToSpeechPlusActivity.launchTextToSpeechPlusActivity(getActivity());
                break;
            // Unlike the two entries above, the remaining VIP entries have no tracking event or
            // double-tap guard.
            case R.id.home_effects_rl://音效
                if (!AccountStore.isVip()) {
                    PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                    return;
                }
                startActivity(new Intent(getActivity(), VoiceEffectsActivity.class));
                break;
            case R.id.home_synthesize_rl://AI合成语音
                if (!AccountStore.isVip()) {
                    PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                    return;
                }
                TextToSpeechPlusActivity.launchTextToSpeechPlusActivity(getActivity());
                break;
            case R.id.meditation_music_rl://冥想音乐
                if (!AccountStore.isVip()) {
                    PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                    return;
                }
                MeditationMusicActivity.launchMeditationMusicActivity(getActivity());
                break;
            // The only entry with no VIP check.
            case R.id.my_voice:
                HomeMineActivity.startActivity(getActivity());
                break;
            default:
                break;
        }
    }

}
