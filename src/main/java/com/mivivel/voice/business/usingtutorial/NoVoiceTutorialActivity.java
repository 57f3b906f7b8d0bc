/*
 * Shows the no-voice tutorial layout and closes when the title bar's left button is tapped.
 */
package com.mivivel.voice.business.usingtutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;

public class NoVoiceTutorialActivity extends BaseActivity {

	private TitleBar action_bar_ex;

	/**
	 * Must run after setContentView, because it looks up the title bar in the inflated layout.
	 */
	private void initBarClick() {
		action_bar_ex = findViewById(R.id.action_bar_ex);
		action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
			@Override
			public void onLeftClick(TitleBar titleBar) {
				finish();
			}
		});
	}

	/**
	 * Static launcher that starts this screen from the given activity without extras.
	 */
	public static void launchNoVoiceTutorialActivity(Activity context) {
		Intent intent = new Intent(context, NoVoiceTutorialActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_no_voice_tutorial);

		initBarClick();
	}

}
