package com.chinamobile.ots.videotest.webplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.capacity.WebVideoTestFragment;

/**
 * A call rang or was taken during a test: the reason is kept (pauseType 2, reported as -1107) and
 * the test ends.
 */
class PhoneStateReceiver extends BroadcastReceiver {
	private final WebVideoTester tester;

	PhoneStateReceiver(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			WebVideoTestFragment.pauseType = 2;
			tester.finishTest();
		}
	}
}
