/*
 * This screen is the parent recharge screen, with the inherited goToMain flag set to true right
 * after the parent's onCreate runs.
 */
package com.mivivel.voice.business.veldeLin;

import android.os.Bundle;

import com.mivivel.voice.business.mine.purchasevip.RechargeActivity;

public class VeldeLinRechargeActivity extends RechargeActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		goToMain = true;
	}
}
