package com.chinamobile.ots.videotest.webplayer;

import java.util.TimerTask;

/**
 * Every 3 s, the watch on playback: the page's timeupdate count is compared with the one seen
 * last time (kept in resultStore). No progress while playing is a stall; progress while buffering
 * ends the buffering.
 */
class TrafficTask extends TimerTask {
	private final WebVideoTester tester;

	TrafficTask(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public void run() {
		tester.mainHandler.post(this::checkProgress);
	}

	private void checkProgress() {
		int lastCount = tester.resultStore.pop();
		tester.resultStore.push(tester.currentCount);
		if (tester.isStopped) {
			return;
		}
		if (tester.isPlaying && !tester.isBufferStarted && tester.currentCount == lastCount) {
			tester.onBufferStart();
		} else if (tester.isBufferStarted && tester.currentCount != lastCount) {
			tester.onPlayResumed();
		}
	}
}
