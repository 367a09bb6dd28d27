package com.chinamobile.ots.videotest.webplayer;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * "videoSourceCode": a channel page's source. Its video links are taken by the protocol line of
 * the page's site ("name,url,regex": the site whose host the page has, the regex that finds the
 * links).
 */
class SourceCodeBridge {
	private final WebVideoTester tester;

	SourceCodeBridge(WebVideoTester tester) {
		this.tester = tester;
	}

	@JavascriptInterface
	public void getSourceCode(String html) {
		List<String> links = new ArrayList<String>();
		String pageUrl = tester.currentVideoUrl;
		String host = WebVideoTester.getHost(pageUrl);
		for (String line : tester.protocolLines) {
			String[] protocol = line.split(",", 3);
			if (protocol.length == 3 && host.equals(WebVideoTester.getHost(protocol[1]))) {
				links = tester.protocolHandler.getLinks(protocol[0], pageUrl, html, protocol[2]);
				break;
			}
		}
		final List<String> found = links;
		tester.mainHandler.post(() -> {
			// Only the first answer counts, and none after the page has been given up.
			if (!tester.isRegularUrlOk || tester.isStopped) {
				return;
			}
			if (found.size() > 0) {
				tester.onRegularUrlSuccess(found);
			} else {
				tester.onRegularUrlFail();
			}
		});
	}
}
