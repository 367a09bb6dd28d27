package com.chinamobile.ots.videotest.webplayer;

import com.chinamobile.ots.videotest.network.PingRunner;

/**
 * Started once the page's real video URL is known: follows its redirects to the business URL,
 * finds the business IP and pings it for the summary's loss and delay figures.
 */
class PlayThread extends Thread {
	private static final int PING_COUNT = 5;
	private static final int PING_INTERVAL_SECONDS = 1;
	private static final int PING_TIMEOUT_SECONDS = 10;
	private static final int PING_PACKET_SIZE = 32;
	private static final int PING_TTL = 64;

	private final WebVideoTester tester;
	private final String url;

	PlayThread(WebVideoTester tester, String url) {
		this.tester = tester;
		this.url = url;
	}

	@Override
	public void run() {
		String businessUrl = tester.resolveRedirect(url);
		tester.businessUrl = businessUrl;
		// isIpAddress also sets currentHost, which resolveIp looks up.
		if (tester.isIpAddress(businessUrl)) {
			tester.businessIp = tester.currentHost;
		} else {
			tester.businessIp = tester.resolveIp(tester.currentHost);
		}
		if (!isInterrupted() && !"--".equals(tester.businessIp)) {
			PingRunner.startPing(PING_COUNT, PING_INTERVAL_SECONDS, PING_TIMEOUT_SECONDS, PING_PACKET_SIZE, PING_TTL,
					tester.businessIp);
		}
	}
}
