/*
 * Passes the WebView's load progress and full-screen requests to the tester's views, either of
 * which may be absent.
 */
package com.chinamobile.ots.videotest.webplayer;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress on the progress bar and a full-screen video in the full-screen
 * container, when the tester has them.
 */
class VideoChromeClient extends WebChromeClient {
	private final WebVideoTester tester;

	VideoChromeClient(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (tester.progressBar != null) {
			tester.progressBar.setProgress(newProgress);
			// The bar hides at 100 and shows again when a new load reports less.
			tester.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// With no container the request is declined at once by telling the page its view is
		// hidden.
		if (tester.fullScreenContainer == null) {
			callback.onCustomViewHidden();
			return;
		}
		tester.customView = view;
		tester.customViewCallback = callback;
		tester.fullScreenContainer.addView(view);
		tester.fullScreenContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		// Nothing was shown, so there is nothing to remove or report.
		if (tester.customView == null) {
			return;
		}
		tester.fullScreenContainer.removeView(tester.customView);
		tester.fullScreenContainer.setVisibility(View.GONE);
		tester.customViewCallback.onCustomViewHidden();
		// Cleared so a second hide call returns early.
		tester.customView = null;
		tester.customViewCallback = null;
	}
}
