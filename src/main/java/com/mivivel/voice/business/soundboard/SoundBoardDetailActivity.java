/*
 * Shows the sound board detail screen by inflating its layout on creation, with no state or input
 * handling here.
 */
package com.mivivel.voice.business.soundboard;

import android.os.Bundle;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;

public class SoundBoardDetailActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_board_detail);
    }
}
