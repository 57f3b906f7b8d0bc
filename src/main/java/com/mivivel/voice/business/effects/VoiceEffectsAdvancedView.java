/*
 * Panel for fine-tuning one selected effect. It inflates its own layout, shows the effect's icon
 * and name, and offers tempo, pitch and volume value bars plus a save button. A bar change is
 * reported only when a drag ends, by matching the bar's id to the right listener callback. The
 * save button reports to the same listener. setItem loads tempo and pitch into their bars, while
 * volume is set only through setVolumeSeekBar. setVoiceEffectsProgessListener must be called
 * before the user can touch the bars or save.
 */
package com.mivivel.voice.business.effects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.widget.seekbar.ShowValueSeekBar;
import com.blankj.utilcode.util.ResourceUtils;

public class VoiceEffectsAdvancedView extends LinearLayout implements ShowValueSeekBar.ProgressListener,View.OnClickListener {
    public TextView saveButton;
    public ShowValueSeekBar tempoSeekBar;
    public ShowValueSeekBar pitchSeekBar;
    public ShowValueSeekBar volumeSeekBar;
    public VoiceEffectsAdvancedView.EffectProgressListener listener;
    public ImageView effectIcon;
    public TextView effectName;

    /**
     * Last effect passed to setItem. Bar changes are sent to the listener and are not written into
     * this object.
     */
    public TunableVoiceEffect selectedEffect;

    public VoiceEffectsAdvancedView(Context context) {
        super(context);
        initViews(context);
    }

    public VoiceEffectsAdvancedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VoiceEffectsAdvancedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Called by every constructor. Inflating with this panel as root attaches the layout under it,
     * and inflate then returns the panel itself, so lookups on view and on this find the same
     * children.
     */
    public final void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_voice_effects_advanced, this);
        saveButton = findViewById(R.id.tv_voice_effects_save);
        saveButton.setOnClickListener(this);
        tempoSeekBar = view.findViewById(R.id.sb_voice_effects_advanced_tempo);
        tempoSeekBar.setSeekBarTitle(R.string.voice_effects_advanced_tempo);
        tempoSeekBar.setProgressListener(this);
        pitchSeekBar = view.findViewById(R.id.sb_voice_effects_advanced_pitch);
        pitchSeekBar.setSeekBarTitle(R.string.voice_effects_advanced_pitch);
        pitchSeekBar.setProgressListener(this);
        volumeSeekBar = view.findViewById(R.id.sb_voice_effects_advanced_volume);
        volumeSeekBar.setSeekBarTitle(R.string.voice_effects_advanced_volume);
        volumeSeekBar.setProgressListener(this);
        effectIcon = findViewById(R.id.iv_selected_effects_icon);
        effectName = findViewById(R.id.tv_selected_effect_name);
    }

    /**
     * Each bar recomputes its width, then the panel schedules a redraw.
     */
    public void resetSeekBars(){
        tempoSeekBar.updateBarWidth();
        pitchSeekBar.updateBarWidth();
        volumeSeekBar.updateBarWidth();
        invalidate();
    }

    /**
     * These three read the bars' current values directly, not selectedEffect.
     */
    public int getPitchVale(){
        return pitchSeekBar.getSeekBarValue();
    }
    public int getTempoValue(){
        return tempoSeekBar.getSeekBarValue();
    }
    public int getVolumeValue(){
        return volumeSeekBar.getSeekBarValue();
    }

    public void setVoiceEffectsProgessListener(VoiceEffectsAdvancedView.EffectProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_voice_effects_save) {
            listener.onSaveButtonClick(v);
        }
    }

    /**
     * Dispatch is by view id, so each bar must keep its layout id. A bar with any other id is
     * ignored.
     */
    @Override
    public void onTrackingStopped(ShowValueSeekBar seekBar) {

        switch (seekBar.getId()) {
            case R.id.sb_voice_effects_advanced_pitch:
                listener.onPitchChange(seekBar.getSeekBarValue());
                break;
            case R.id.sb_voice_effects_advanced_tempo:
                listener.onTempoChange(seekBar.getSeekBarValue());
                break;
            case R.id.sb_voice_effects_advanced_volume:
                listener.onVolumeChange(seekBar.getSeekBarValue());
                break;
            default:
                break;
        }
    }

    /**
     * The effect must be non-null. Only the header and the tempo and pitch bars change, and the
     * volume bar keeps its current value.
     */
    public void setItem(TunableVoiceEffect effect){
        this.selectedEffect = effect;
        effectIcon.setImageDrawable(ResourceUtils.getDrawable(effect.getIconRes()));
        effectName.setText(selectedEffect.getName());
        tempoSeekBar.setProgress(selectedEffect.getTempo(), false);
        pitchSeekBar.setProgress(selectedEffect.getPitch(), false);
    }

    /**
     * These setters pass true as the second setProgress argument, whereas setItem passes false.
     */
    public void setTempoSeekBar(int progress) {
        tempoSeekBar.setProgress(progress, true);
    }

    public void setPitchSeekBar(int progress) {
        pitchSeekBar.setProgress(progress, true);
    }

    public void setVolumeSeekBar(int progress) {
        volumeSeekBar.setProgress(progress, true);
    }

    /**
     * Each callback receives a raw bar value, once per finished drag.
     */
    public interface EffectProgressListener {
        void onSaveButtonClick(View view);
        void onTempoChange(int tempo);
        void onPitchChange(int pitch);
        void onVolumeChange(int volume);
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, so hiding it does not shift the other
     * controls.
     */
    public void setVolumeSeekBarVisibility(boolean visible) {
        if (visible) {
            volumeSeekBar.setVisibility(VISIBLE);
        } else {
            volumeSeekBar.setVisibility(INVISIBLE);
        }
    }
}
