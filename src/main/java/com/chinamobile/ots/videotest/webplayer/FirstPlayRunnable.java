package com.chinamobile.ots.videotest.webplayer;

/**
 * Runs once per URL test at the first play: keeps the start delay as the test's first-play figure
 * (lastDelay) and in the URL's play list that the final KPI reports.
 */
class FirstPlayRunnable implements Runnable {
	private final WebVideoTester tester;

	FirstPlayRunnable(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public void run() {
		if (tester.playDelays.size() > 0) {
			tester.lastDelay = tester.playDelays.get(0);
			tester.urlPlayList.add(tester.lastDelay);
		}
	}
}
