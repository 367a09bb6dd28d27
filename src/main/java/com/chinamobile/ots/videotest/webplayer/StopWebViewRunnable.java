package com.chinamobile.ots.videotest.webplayer;

/**
 * On the WebView's thread: stops the page and its video.
 */
class StopWebViewRunnable implements Runnable {
	private final WebVideoTester tester;

	StopWebViewRunnable(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public void run() {
		tester.webView.stopLoading();
		tester.webView.loadUrl("about:blank");
	}
}
