/*
 * Shows the dialog_using_tutorial layout with a confirm button and a "no longer notice" toggle row
 * that is visible only when showNotice is true. Tapping the row flips noLongerNotice and swaps the
 * check icon to match. Confirming calls the TutorialListener if one is set, saves the toggle state
 * through SessionUtils, may start ShareVoiceDialog's auto send, then dismisses. Which constructor
 * is used decides which fields are filled: the key/value one leaves alreadyShown false, and the
 * alreadyShown one leaves the key and value null.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.widget.button.RoundCornerButton;

public class UsageTutorialDialog extends LoadingDialog implements View.OnClickListener {

	public RoundCornerButton confirmButton;

	public RelativeLayout noticeLayout;
	public ImageView checkIcon;

	public boolean noLongerNotice = false;

	public boolean showNotice;

	public TutorialListener listener;

	public boolean alreadyShown;

	public String tutorialKey;

	public String tutorialValue;

	public UsageTutorialDialog(Activity mActivity) {
		super(mActivity);
	}

	public UsageTutorialDialog(Activity mActivity, boolean showNotice, String tutorialKey, String tutorialValue) {
		super(mActivity);
		this.showNotice = showNotice;
		this.tutorialKey = tutorialKey;
		this.tutorialValue = tutorialValue;
	}

	public UsageTutorialDialog(Activity mActivity, boolean showNotice, boolean alreadyShown) {
		super(mActivity);
		this.showNotice = showNotice;
		this.alreadyShown = alreadyShown;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rcb_dialog_down) {
			if (listener != null) {
				listener.onConfirm();
			}
			// The saved value is false unless the user toggled the row, even when that row was
			// hidden.
			SessionUtils.setNoLongerNotice(noLongerNotice);

			// Auto send needs the notice row shown and alreadyShown false; built with the
			// two-boolean constructor, tutorialKey and tutorialValue are null when passed here.
			if (showNotice && !alreadyShown) {
				ShareVoiceDialog.startAutoSend(tutorialKey, tutorialValue);
			}

			dismiss();
		} else if (v.getId() == R.id.rl_no_longer_notice) {
			if (noLongerNotice) {
				noLongerNotice = false;
				checkIcon.setImageResource(R.drawable.dialog_using_tutorial_no_selected);
			} else {
				noLongerNotice = true;
				checkIcon.setImageResource(R.drawable.dialog_using_tutorial_selected);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_using_tutorial);

		confirmButton = findViewById(R.id.rcb_dialog_down);

		noticeLayout = findViewById(R.id.rl_no_longer_notice);
		confirmButton.setOnClickListener(this);
		noticeLayout.setOnClickListener(this);

		checkIcon = findViewById(R.id.iv_dialog_selected);

		if (showNotice) {
			noticeLayout.setVisibility(View.VISIBLE);
		} else {
			noticeLayout.setVisibility(View.GONE);
		}
	}

	public void setOnClickListener(TutorialListener listener) {
		this.listener = listener;
	}

	public interface TutorialListener {
		void onConfirm();
	}
}
