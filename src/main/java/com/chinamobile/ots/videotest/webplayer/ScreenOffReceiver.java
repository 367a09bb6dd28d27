package com.chinamobile.ots.videotest.webplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.chinamobile.ots.capacity.WebVideoTestFragment;

/**
 * The screen went off during a test: the reason is kept (pauseType 1, reported as -1108) and the
 * test ends.
 */
class ScreenOffReceiver extends BroadcastReceiver {
	private final WebVideoTester tester;

	ScreenOffReceiver(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		WebVideoTestFragment.pauseType = 1;
		tester.finishTest();
	}
}
