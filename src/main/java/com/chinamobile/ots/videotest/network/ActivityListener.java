/*
 * Callback pair that is fired when a watched activity is entered and when it is exited.
 */
package com.chinamobile.ots.videotest.network;

public interface ActivityListener {
	void onActivityEnter();

	void onActivityExit();
}
