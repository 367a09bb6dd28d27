package com.chinamobile.ots.videotest.webplayer;

import java.util.TimerTask;

/**
 * Each second of a URL test: traffic, the page's video address and the flux limit (updateFlux).
 */
class FluxTask extends TimerTask {
	private final WebVideoTester tester;

	FluxTask(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public void run() {
		tester.mainHandler.post(tester::updateFlux);
	}
}
