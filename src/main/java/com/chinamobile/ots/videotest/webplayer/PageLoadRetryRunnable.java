package com.chinamobile.ots.videotest.webplayer;

import com.chinamobile.ots.videotest.network.AppState;

/**
 * A video page that did not load in time is reloaded, at most MAX_RETRIES times, each given
 * channelpagetimeout seconds; if it still has not loaded, the test ends (pageLoadTimeoutStop).
 */
class PageLoadRetryRunnable implements Runnable {
	private static final int MAX_RETRIES = 3;

	private final WebVideoTester tester;

	PageLoadRetryRunnable(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public void run() {
		try {
			while (tester.pageRetryCount < MAX_RETRIES) {
				tester.pageRetryCount++;
				tester.isPageLoaded = false;
				tester.mainHandler.post(() -> tester.webView.reload());
				Thread.sleep(Integer.parseInt(AppState.channelPageTimeout) * 1000L);
				if (tester.isPageLoaded || tester.isStopped) {
					return;
				}
			}
		} catch (InterruptedException e) {
			return;
		}
		tester.mainHandler.post(tester::pageLoadTimeoutStop);
	}
}
