package com.chinamobile.ots.videotest.webplayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Each second: the progress KPI and the stop check of updateRealTimeInfo, on the main thread. Once
 * the run has stopped the timer ends.
 */
class RealTimeTask extends TimerTask {
	private final WebVideoTester tester;
	private final Timer timer;

	RealTimeTask(WebVideoTester tester, Timer timer) {
		this.tester = tester;
		this.timer = timer;
	}

	@Override
	public void run() {
		if (!tester.isRunning) {
			timer.cancel();
			return;
		}
		tester.mainHandler.post(tester::updateRealTimeInfo);
	}
}
