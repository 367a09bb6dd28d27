package com.chinamobile.ots.videotest.webplayer;

import java.util.TimerTask;

/**
 * Fires once channelpagetimeout seconds after a page load began.
 */
class PageTimeoutTask extends TimerTask {
	private final WebVideoTester tester;

	PageTimeoutTask(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public void run() {
		tester.mainHandler.post(tester::checkPageLoadTimeout);
	}
}
