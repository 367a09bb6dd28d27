package com.chinamobile.ots.videotest.webplayer;

import android.webkit.JavascriptInterface;

/**
 * "getYouKuBtn": the page shows the member-video button or a member button.
 */
class YoukuButtonBridge {
	private final WebVideoTester tester;

	YoukuButtonBridge(WebVideoTester tester) {
		this.tester = tester;
	}

	@JavascriptInterface
	public void isYouKuVipVideoBtn() {
		tester.isYoukuVip = true;
	}

	@JavascriptInterface
	public void isYouKuVipBtn() {
		tester.isYoukuBtn = true;
	}
}
