/*
 * Shows the chat tutorial layout, and the title bar's left button finishes the screen.
 */
package com.mivivel.voice.business.usingtutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;

public class ChatTutorialActivity extends BaseActivity {

	private TitleBar action_bar_ex;

	/**
	 * Starts this screen from the given activity with no extras. Because the context is an
	 * activity, startActivity needs no new-task flag.
	 */
	public static void launchChatTutorialActivity(Activity context) {
		Intent intent = new Intent(context, ChatTutorialActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_tutorial);

		action_bar_ex = findViewById(R.id.action_bar_ex);
		action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
			@Override
			public void onLeftClick(TitleBar titleBar) {
				finish();
			}
		});
	}

}
