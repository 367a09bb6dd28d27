package com.chinamobile.ots.videotest.webplayer;

import android.webkit.JavascriptInterface;

import com.chinamobile.ots.videotest.network.AppState;
import com.chinamobile.ots.videotest.network.CommonUtils;

/**
 * "demo": the video element's events, as the video script reports them.
 */
class VideoEventBridge {
	private final WebVideoTester tester;

	VideoEventBridge(WebVideoTester tester) {
		this.tester = tester;
	}

	/** Play was asked: buffering starts until the video plays. */
	@JavascriptInterface
	public void play() {
		tester.mainHandler.post(() -> {
			tester.isDoPlaying = false;
			tester.onBufferStart();
		});
	}

	@JavascriptInterface
	public void pause() {
		CommonUtils.appendLog(AppState.videoLogPath, "=====video pause=====\r\n", true);
	}

	/** The playback position moved. */
	@JavascriptInterface
	public void timeupdate() {
		tester.mainHandler.post(() -> tester.currentCount++);
	}

	/** The video plays: the buffering ends. */
	@JavascriptInterface
	public void playing() {
		tester.mainHandler.post(tester::onPlayResumed);
	}

	/** The video has played to its end: the URL test ends. */
	@JavascriptInterface
	public void ended() {
		tester.mainHandler.post(() -> {
			tester.isVideoEnded = true;
			tester.finishTest();
		});
	}
}
