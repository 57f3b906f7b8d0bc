/*
 * Grid screen for choosing which voice effects appear in the float window. onCreate loads the
 * effects through EffectsRepository and shows the cached list. A tap checks the network and
 * configuration first, then the paywall. If both pass, it toggles the item's downloaded flag,
 * removes the item from or saves it to the float effect set, and redraws the grid.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.dialog.PayEnterDialogActivity;
import com.mivivel.voice.business.effects.FlaggedVoiceEffect;
import com.mivivel.voice.business.effects.VoiceEffect;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;
import app.dialog.PlaceholderDialog;
import app.effects.ui.EffectsListAdapter;
import app.effects.ui.EffectsRepository;

public class FloatViewEffectsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView gvFloatViewEffect;
    private EffectsRepository presenter;
    private TitleBar action_bar_ex;
    private PlaceholderDialog successDialog;
    private EffectsListAdapter adapter;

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("effects", "onActivityResult request:" + requestCode + ", resultCode:" + resultCode + "\n");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_effect);

        presenter = new EffectsRepository(this);
        presenter.initEffects();

        gvFloatViewEffect = findViewById(R.id.gv_float_view_setting_effect);
        adapter = new EffectsListAdapter(presenter.getCachedEffects(), R.layout.item_float_effect);
        gvFloatViewEffect.setAdapter(adapter);
        gvFloatViewEffect.setOnItemClickListener(this);

        initBarClick();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VoiceEffect voiceEffect = adapter.getItem(position);
        // This check runs before the paywall. With no connection (APN type 0) or an invalid
        // config, the user gets a toast and never reaches the payment dialog.
        if (NetWork.getAPNType() == 0 || !ConfigInfo.getInstance().isValidConfigItem()) {
            ToastUtils.showToastRes(R.string.no_network);
            return;
        }

        // Payment is shown only when the user is not VIP, has zero function ads left and is not on
        // a free trial.
        if (!AccountStore.isVip() && ConfigInfo.getInstance().getFunctionAdsNumber() == 0 && !SessionUtils.isFreeTrial()) {
            PayEnterDialogActivity.startPayEnterDialogActivity(this);
        } else if (voiceEffect.isDownloaded()) {
            // An item that is already chosen is removed. Its flag is cleared first so the redraw
            // shows the new state.
            voiceEffect.setDownloaded(false);
            EffectsRepository.removeFloatEffect(voiceEffect);
            adapter.notifyDataSetChanged();
        } else {
            voiceEffect.setDownloaded(true);
            // The boolean tells saveFloatEffect whether the item's class is exactly
            // FlaggedVoiceEffect; subclasses pass false.
            if (voiceEffect.getClass().equals(FlaggedVoiceEffect.class)) {
                EffectsRepository.saveFloatEffect(voiceEffect, true);
            } else {
                EffectsRepository.saveFloatEffect(voiceEffect, false);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
