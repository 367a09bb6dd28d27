package com.chinamobile.ots.videotest.webplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The tester's main-thread handler. Message 0 starts the test, 1001 records a buffer start and
 * 1000 the play resuming; threads and timers post the work that must run on the main thread here.
 */
class PlayerHandler extends Handler {
	private final WebVideoTester tester;

	PlayerHandler(WebVideoTester tester, Looper looper) {
		super(looper);
		this.tester = tester;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			tester.initTest();
			break;
		case 1001:
			tester.logBuffering();
			break;
		case 1000:
			tester.appendPlayingLog();
			break;
		default:
			break;
		}
	}
}
