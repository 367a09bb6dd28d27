package com.chinamobile.ots.videotest.webplayer;

/**
 * Off the main thread: follows a link taken from a channel page to the video page it stands for,
 * then tests that page.
 */
class UrlFetchRunnable implements Runnable {
	private final WebVideoTester tester;
	private final String link;

	UrlFetchRunnable(WebVideoTester tester, String link) {
		this.tester = tester;
		this.link = link;
	}

	@Override
	public void run() {
		final String url = tester.fetchFirstUrl(tester.resolveRedirect(link));
		tester.mainHandler.post(() -> {
			if (tester.isStopped) {
				return;
			}
			tester.isYoukuPage = false;
			tester.currentVideoUrl = url;
			tester.loadTestUrl(url);
		});
	}
}
