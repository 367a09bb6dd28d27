/*
 * Turns the video element's answer into test state. getRealUrl runs on a JavaScript thread, so it
 * posts to the main handler, where onRealUrl does nothing once the test has stopped. Otherwise it
 * asks the page to play while isVideoTag is false, records each new address, and keeps the first
 * positive duration for that address.
 */
package com.chinamobile.ots.videotest.webplayer;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.chinamobile.ots.videotest.data.ResourceUrl;
import com.chinamobile.ots.videotest.network.NetworkUtil;

/**
 * "getUrl": the page's video element answers with its address, its duration (seconds) and ready
 * state.
 */
class RealUrlBridge {
	private final WebVideoTester tester;

	RealUrlBridge(WebVideoTester tester) {
		this.tester = tester;
	}

	@JavascriptInterface
	public void getRealUrl(final String currentSrc, final String src, final String duration, String readyState) {
		// An empty currentSrc falls back to src.
		tester.mainHandler.post(() -> onRealUrl(TextUtils.isEmpty(currentSrc) ? src : currentSrc, duration));
	}

	private void onRealUrl(String url, String duration) {
		if (tester.isStopped) {
			return;
		}
		if (!tester.isVideoTag) {
			// The page has a video: ask it to play now.
			tester.isVideoTag = true;
			tester.injectVideoScript(true);
			tester.setTouchListener(true);
		}
		// A repeated address is ignored. A new one resets currentPartTime to 0 so its own duration
		// can be taken.
		if (!TextUtils.isEmpty(url) && !url.equals(tester.currentUrl)) {
			long now = System.currentTimeMillis();
			tester.currentUrl = url;
			tester.lastUrlTime = now;
			tester.currentPartTime = 0;
			tester.testUrls.add(url);
			tester.reqCount++;
			tester.resourceUrls.add(new ResourceUrl("url" + tester.reqCount, url));
			tester.urlResultList.add(NetworkUtil.timestampFormat.format(now) + "," + tester.currentUrlIndex + ","
					+ tester.currentVideoUrl + "," + url + "\r\n");
		}
		long seconds = parseSeconds(duration);
		// Only the first positive duration per address counts: "125.7" gives 125, added to
		// bufferStartTimes and playTimes.
		if (seconds > 0 && tester.currentPartTime == 0) {
			tester.currentPartTime = seconds;
			tester.bufferStartTimes.add(seconds);
			tester.playTimes.add(seconds);
		}
	}

	/** NaN, Infinity (a live stream) and anything unreadable give 0. */
	private static long parseSeconds(String duration) {
		try {
			double value = Double.parseDouble(duration);
			return Double.isInfinite(value) || Double.isNaN(value) ? 0 : (long) value;
		} catch (Exception e) {
			return 0;
		}
	}
}
