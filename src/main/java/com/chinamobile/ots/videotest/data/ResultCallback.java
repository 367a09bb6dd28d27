/*
 * Receives a fetch result and the HTTP status code as text.
 */
package com.chinamobile.ots.videotest.data;

public interface ResultCallback {
	public void onResult(String result, String statusCode);
}
