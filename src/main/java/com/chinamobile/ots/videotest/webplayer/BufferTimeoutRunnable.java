package com.chinamobile.ots.videotest.webplayer;

import com.chinamobile.ots.videotest.network.AppState;

/**
 * Waits statustimeout seconds from a buffer start; if that same buffering is still going on (no
 * play since, same URL test), the buffering has timed out.
 */
class BufferTimeoutRunnable implements Runnable {
	private final WebVideoTester tester;
	private final long bufferStartTime;
	private final long testStartTime;
	private final int delayCount;

	BufferTimeoutRunnable(WebVideoTester tester, long bufferStartTime) {
		this.tester = tester;
		this.bufferStartTime = bufferStartTime;
		this.testStartTime = tester.startTime;
		this.delayCount = tester.playDelays.size();
	}

	@Override
	public void run() {
		long wait = AppState.timeoutSeconds * 1000L - (System.currentTimeMillis() - bufferStartTime);
		try {
			if (wait > 0) {
				Thread.sleep(wait);
			}
		} catch (InterruptedException e) {
			return;
		}
		if (tester.isBufferStarted && !tester.isStopped && tester.startTime == testStartTime
				&& tester.playDelays.size() == delayCount) {
			tester.mainHandler.post(tester::onBufferTimeout);
		}
	}
}
