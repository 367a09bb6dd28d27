package com.chinamobile.ots.videotest.webplayer;

import android.webkit.JavascriptInterface;

/**
 * "playIcon": where the page's play icon is, the point the tester taps.
 */
class PlayIconBridge {
	private final WebVideoTester tester;

	PlayIconBridge(WebVideoTester tester) {
		this.tester = tester;
	}

	@JavascriptInterface
	public void getPlayIcon(float left, float top) {
		tester.touchX = left;
		tester.touchY = top;
	}
}
