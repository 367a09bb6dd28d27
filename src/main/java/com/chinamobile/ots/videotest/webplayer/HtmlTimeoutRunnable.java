package com.chinamobile.ots.videotest.webplayer;

import com.chinamobile.ots.videotest.network.AppState;

/**
 * Waits channelpagetimeout seconds for a channel page's source; none in time counts as a page
 * without video links (onRegularUrlFail).
 */
class HtmlTimeoutRunnable implements Runnable {
	private final WebVideoTester tester;

	HtmlTimeoutRunnable(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(Integer.parseInt(AppState.channelPageTimeout) * 1000L);
		} catch (InterruptedException e) {
			return;
		}
		tester.mainHandler.post(() -> {
			if (tester.isRegularUrlOk && !tester.isStopped) {
				tester.onRegularUrlFail();
			}
		});
	}
}
