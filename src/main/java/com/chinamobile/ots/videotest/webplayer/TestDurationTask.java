package com.chinamobile.ots.videotest.webplayer;

import java.util.TimerTask;

/**
 * Fires once when a URL test has run its testtime: the test ends.
 */
class TestDurationTask extends TimerTask {
	private final WebVideoTester tester;

	TestDurationTask(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public void run() {
		tester.mainHandler.post(tester::finishTest);
	}
}
