/*
 * Pings the loopback address and checks both loss texts and that the average round-trip time is a
 * number.
 */
package com.chinamobile.ots.videotest.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PingRunnerTest {
	@Test
	public void pingOfThisMachineReportsNoLossAndItsDelay() {
		PingRunner.startPing(2, 1, 3, 32, 64, "127.0.0.1");
		assertEquals("0%", PingRunner.getLossRate());
		assertEquals("0%", PingRunner.getPacketLossText());
		// parseDouble throws on a non-numeric text, which fails the test.
		Double.parseDouble(PingRunner.getAvgRtt());
	}
}
