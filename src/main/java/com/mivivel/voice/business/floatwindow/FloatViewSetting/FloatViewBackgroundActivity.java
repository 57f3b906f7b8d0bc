/*
 * Grid screen for choosing background sounds for the float window. onCreate loads the backgrounds
 * through EffectsRepository and binds the cached list to the grid. A tap either sends the user to
 * the payment dialog or toggles the item's downloaded flag. It then adds or removes a matching
 * background in the repository and redraws the grid.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.dialog.PayEnterDialogActivity;
import com.mivivel.voice.business.effects.TunableVoiceEffect;
import com.mivivel.voice.business.effects.VoiceEffect;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.SessionUtils;

import account.AccountStore;
import app.effects.ui.EffectsListAdapter;
import app.effects.ui.EffectsRepository;

public class FloatViewBackgroundActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView gvFloatViewBackground;
    private EffectsRepository presenter;
    private EffectsListAdapter adapter;
    private TitleBar action_bar_ex;

    private void initBarClick() {
        action_bar_ex = findViewById(R.id.action_bar_ex);
        action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_background);
        presenter = new EffectsRepository(this);
        presenter.initBackgrounds();

        adapter = new EffectsListAdapter(presenter.getCachedBackgrounds(), R.layout.item_float_effect);
        gvFloatViewBackground = findViewById(R.id.gv_float_view_setting_background);
        gvFloatViewBackground.setAdapter(adapter);
        gvFloatViewBackground.setOnItemClickListener(this);

        initBarClick();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a user who is not VIP, has exactly 0 function ads left and is not on a free trial
        // goes to payment; failing any one of those conditions lets the tap through.
        if (!AccountStore.isVip() && ConfigInfo.getInstance().getFunctionAdsNumber() == 0 && !SessionUtils.isFreeTrial()) {
            PayEnterDialogActivity.startPayEnterDialogActivity(this);
        } else {
            VoiceEffect voiceEffect = adapter.getItem(position);
            VoiceEffect effect = adapter.getItem(position);
            // This is an exact class check, so subclasses of TunableVoiceEffect still take this
            // path; only items whose class is exactly TunableVoiceEffect are ignored.
            if (!effect.getClass().equals(TunableVoiceEffect.class)) {
                // The flag is toggled on the list item itself, while the repository receives a new
                // TunableVoiceEffect built from that item's name, icon and audio path.
                TunableVoiceEffect voiceEffect1 = new TunableVoiceEffect(voiceEffect.getName(), voiceEffect.getIconRes(), voiceEffect.getAudioPath(), false, false, 50, 50);
                if (voiceEffect.isDownloaded()) {
                    voiceEffect.setDownloaded(false);
                    EffectsRepository.removeFloatBackground(voiceEffect1);
                } else {
                    voiceEffect.setDownloaded(true);
                    EffectsRepository.saveFloatBackground(voiceEffect1);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
