package com.chinamobile.ots.videotest.webplayer;

import android.view.MotionEvent;
import android.view.View;

/**
 * While a video page is under test the tester taps by itself, so a person's touches are kept from
 * the page; other pages get them.
 */
class WebViewTouchListener implements View.OnTouchListener {
	private final WebVideoTester tester;
	private final boolean videoTag;

	WebViewTouchListener(WebVideoTester tester, boolean videoTag) {
		this.tester = tester;
		this.videoTag = videoTag;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return videoTag && !tester.isStopped;
	}
}
