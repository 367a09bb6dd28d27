package com.chinamobile.ots.videotest.webplayer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chinamobile.ots.videotest.network.AppState;
import com.chinamobile.ots.videotest.network.CommonUtils;

/**
 * Page events of the test's WebView: app download links are not followed, a finished video page
 * gets the video script, and the about:blank that ends a channel page leads to the video link
 * taken from it.
 */
class VideoWebViewClient extends WebViewClient {
	private final WebVideoTester tester;

	VideoWebViewClient(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return tester.isYoukuLink(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		CommonUtils.appendLog(AppState.videoLogPath, "=====onPageFinished=====" + url + "\r\n", true);
		if ("about:blank".equals(url)) {
			// onRegularUrlSuccess/onRegularUrlFail left the channel page for about:blank.
			if (!tester.isRegularUrlOk && !tester.isUrlLoaded && !tester.isStopped && tester.regularUrls != null
					&& tester.regularUrls.size() > 0) {
				tester.isUrlLoaded = true;
				tester.startUrlFetch(tester.regularUrls.get(0));
			}
			return;
		}
		tester.isPageLoaded = true;
		tester.pageLoadCount++;
		if (!tester.isYoukuPage && !tester.isStopped) {
			tester.injectVideoScript(tester.isVideoTag);
			tester.setTouchListener(tester.isVideoTag);
		}
	}
}
