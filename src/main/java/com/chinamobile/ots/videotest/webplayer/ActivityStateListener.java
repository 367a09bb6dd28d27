package com.chinamobile.ots.videotest.webplayer;

import com.chinamobile.ots.capacity.WebVideoTestFragment;
import com.chinamobile.ots.videotest.network.ActivityListener;

/**
 * The test's activity left the front (pauseType 3, reported as -1109, unless another reason came
 * first) or came back to it (no reason any more).
 */
class ActivityStateListener implements ActivityListener {
	ActivityStateListener(WebVideoTester tester) {
	}

	@Override
	public void onActivityEnter() {
		WebVideoTestFragment.pauseType = 0;
	}

	@Override
	public void onActivityExit() {
		if (WebVideoTestFragment.pauseType == 0) {
			WebVideoTestFragment.pauseType = 3;
		}
	}
}
