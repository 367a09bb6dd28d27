package com.chinamobile.ots.videotest.webplayer;

/**
 * Ends the whole run after stopTask: once the current URL test has finished, clearTest on the main
 * thread.
 */
class StopTaskRunnable implements Runnable {
	private final WebVideoTester tester;

	StopTaskRunnable(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public void run() {
		try {
			while (!tester.isSingleUrlTestFinish) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			return;
		}
		tester.mainHandler.post(tester::clearTest);
	}
}
