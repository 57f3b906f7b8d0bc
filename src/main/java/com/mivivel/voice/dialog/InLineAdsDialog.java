/*
 * Offers two choices about in-line ads; each tap forwards to the matching listener callback,
 * onUnlockAds or onCloseAll, before the dialog dismisses itself. It is not cancelable, so the back
 * key does not close it.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

public class InLineAdsDialog extends LoadingDialog implements View.OnClickListener{
    private TextView unlock_ads_tv;
    private TextView close_all_tv;
    private onMemberAreAdFreeListener listener;

    public InLineAdsDialog(Activity context, onMemberAreAdFreeListener listener) {
        super(context);
        this.listener = listener;
    }


    /**
     * The theme constructor leaves the listener null, which turns every tap into a no-op and keeps
     * the dialog open.
     */
    public InLineAdsDialog(Activity context, int theme) {
        super(context, theme);
    }


    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();


        if (id == R.id.unlock_ads_tv) {
            listener.onUnlockAds();
        }else if(id == R.id.close_all_tv){
            listener.onCloseAll();
        }

        // Reached for either view, always after its callback.
        dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_in_line_ads);
        setCancelable(false);

        unlock_ads_tv = (TextView) findViewById(R.id.unlock_ads_tv);
        close_all_tv = (TextView) findViewById(R.id.close_all_tv);

        unlock_ads_tv.setOnClickListener(this);
        close_all_tv.setOnClickListener(this);
    }


    public interface onMemberAreAdFreeListener{

        void onUnlockAds();

        void onCloseAll();

    }
}
