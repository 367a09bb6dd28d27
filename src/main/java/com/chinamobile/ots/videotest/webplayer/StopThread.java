package com.chinamobile.ots.videotest.webplayer;

/**
 * After a URL test has been stopped: its timers, report, resource record and the end mark
 * (onTestFinish).
 */
class StopThread extends Thread {
	private final WebVideoTester tester;

	StopThread(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public void run() {
		tester.onTestFinish();
	}
}
