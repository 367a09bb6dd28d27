package com.chinamobile.ots.videotest.webplayer;

/**
 * Told by clearTest that the whole run has ended; without one the tester marks the run finished
 * itself.
 */
interface VideoTestCallback {
	void onTestFinished();
}
