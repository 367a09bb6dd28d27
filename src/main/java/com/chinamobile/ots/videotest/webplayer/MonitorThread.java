package com.chinamobile.ots.videotest.webplayer;

import com.chinamobile.ots.capacity.WebVideoTestFragment;
import com.chinamobile.ots.videotest.network.AppState;
import com.chinamobile.ots.videotest.network.CommonUtils;

/**
 * Drives the run: tests each URL of AppState.urlList in turn, runtime rounds in all, taskinterval
 * seconds apart, and ends the run with clearTest unless a stop ended it first.
 */
class MonitorThread extends Thread {
	private final WebVideoTester tester;

	MonitorThread(WebVideoTester tester) {
		this.tester = tester;
	}

	@Override
	public void run() {
		try {
			boolean first = true;
			for (int round = 0; round < AppState.runTimes; round++) {
				for (int i = 0; i < AppState.urlList.size(); i++) {
					if (!first) {
						sleep(AppState.taskInterval * 1000L);
					}
					first = false;
					if (!tester.isRunning) {
						return;
					}
					testUrl(i + 1, AppState.urlList.get(i));
				}
			}
			if (tester.isRunning) {
				tester.mainHandler.post(tester::clearTest);
			}
		} catch (InterruptedException e) {
			// release() interrupts the thread once the run has ended.
		}
	}

	private void testUrl(final int index, final String url) throws InterruptedException {
		tester.isSingleUrlTestFinish = false;
		tester.mainHandler.post(() -> startUrlTest(index, url));
		while (!tester.isSingleUrlTestFinish) {
			sleep(100);
		}
		tester.urlList.add(tester.currentVideoUrl);
	}

	/**
	 * Runs on the main thread, so no timer task sees the state half reset.
	 */
	private void startUrlTest(int index, String url) {
		tester.currentUrlIndex = index;
		WebVideoTestFragment.pauseType = 0;
		tester.resetTestState();
		tester.resetPageState();
		// isdirectservicetest "1": the URL is a video page; otherwise a channel page whose video
		// links are extracted.
		tester.isYoukuPage = !"1".equals(AppState.directServiceTest);
		tester.currentVideoUrl = url;
		try {
			tester.currentScript = CommonUtils.findBestMatch(url, tester.scriptJsonList);
			tester.userAgentType = tester.currentScript.getMessage();
		} catch (Exception e) {
			tester.currentScript = null;
			tester.userAgentType = null;
		}
		tester.startTime = System.currentTimeMillis();
		tester.startRealTimeTimer();
		tester.loadTestUrl(url);
	}
}
