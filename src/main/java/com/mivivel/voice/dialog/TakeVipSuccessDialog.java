/*
 * Creates a LoadingDialog for the given activity; it sets no layout of its own and its click
 * handler is empty.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.view.View;

import com.mivivel.voice.base.LoadingDialog;

public class TakeVipSuccessDialog extends LoadingDialog implements View.OnClickListener{

    public TakeVipSuccessDialog(Activity context) {
        super(context);
    }

    @Override
    public void onClick(View v) {

    }

}
