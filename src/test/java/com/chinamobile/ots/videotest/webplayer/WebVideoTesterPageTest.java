/*
 * Runs tasks whose page URLs carry query settings for PageHost and reads the last section KPI.
 * Field 3 holds the start delay or a negative failure code, and field 8 holds the status. Some
 * tests swap in a new host mid-test, tearing down the old door first so the shared state starts
 * clean.
 */
package com.chinamobile.ots.videotest.webplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.example.PageHost;
import com.chinamobile.ots.videotest.HostTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/**
 * The page side of WebVideoTester: its clients, JavaScript bridges, receivers and lifecycle.
 */
public class WebVideoTesterPageTest extends HostTestBase {
	/**
	 * A page that plays after 200 ms; it is reached by way of a channel page or the local list.
	 */
	private static final String FOUND = "http://localhost:1/found?video=1&delay=200&length=1";

	@Test
	public void bufferingThatNeverPlaysFailsWith1103() throws Exception {
		run(task("http://localhost:1/stuck?video=1", "testtime", 2, "statustimeout", 30));
		assertEquals("-1103", section(3));
	}

	@Test
	public void clickToPlayPageThatNeverPlaysFailsWith1104AndOneThatNeverLoadsWith1101() throws Exception {
		String page = "http://localhost:1/ifeng?video=1&play=0";
		// channelpagetimeout 1 and testtime 8 let the click-to-play wait run out within the test
		// time.
		run(task(page, "channelpagetimeout", 1, "testtime", 8));
		assertEquals("-1104", section(3));
		// A page that has loaded is not reloaded; one that never loads is reloaded three times.
		assertEquals(1, host.loads.stream().filter(page::equals).count());
		// The first door is torn down and a new PageHost made, so the load count below covers only
		// the second run.
		host.door.teardown4test();
		host = new PageHost(dir);
		String unloaded = page + "&load=0";
		run(task(unloaded, "channelpagetimeout", 1, "testtime", 8));
		assertEquals("-1101", section(3));
		assertEquals("1101", section(8));
		assertEquals(4, host.loads.stream().filter(unloaded::equals).count());
	}

	@Test
	public void clickToPlayPageIsTappedAtItsPlayIconAndPlays() throws Exception {
		run(task("http://localhost:1/youku?video=1&delay=300&length=1&iconx=120&icony=340"));
		// The first tap lands exactly at the iconx and icony given in the page URL, with zero
		// tolerance.
		assertArrayEquals(new float[] { 120, 340 }, host.taps.get(0), 0);
		assertTrue(Long.parseLong(section(3)) >= 300);
	}

	@Test
	public void channelPageYieldsTheVideoLinkThatIsThenTested() throws Exception {
		// A protocol line whose pattern matches href attributes on pages under the localhost
		// prefix.
		write("protocol.txt", "web,http://localhost:1/,href=\"[^\"]*\"\n");
		// The URL-encoded link puts FOUND into the channel page. isdirectservicetest "0" makes the
		// run search that page for the link instead of testing it directly.
		run(task("http://localhost:1/channel?link=" + URLEncoder.encode(FOUND, "UTF-8"), "isdirectservicetest", "0",
				"channelpagetimeout", "1"));
		assertEquals(FOUND, section(1));
		assertTrue(Long.parseLong(section(3)) >= 200);
		assertEquals("200", section(7));
	}

	@Test
	public void channelPageWithoutMatchFallsBackToTheLocalList() throws Exception {
		write("protocol.txt", "web,http://localhost:1/,href=\"[^\"]*\"\n");
		write("local.txt", FOUND + "\n");
		// Without a link parameter the channel page has no match, so FOUND is taken from local.txt
		// and field 7 reads 1190.
		run(task("http://localhost:1/channel", "isdirectservicetest", "0", "channelpagetimeout", "1"));
		assertEquals(FOUND, section(1));
		assertEquals("1190", section(7));
	}

	@Test
	public void interruptionsGiveTheirCodes() throws Exception {
		assertEquals("-1108", interrupted(() -> RuntimeEnvironment.getApplication()
				.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF))));
		assertEquals("-1107", interrupted(() -> RuntimeEnvironment.getApplication()
				.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
						.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING))));
		// The lambda reads the host field when it runs, so it pauses and stops the activity of the
		// host made inside interrupted.
		assertEquals("-1109", interrupted(() -> host.controller.pause().stop()));
	}

	/** A page whose video is found but never asked to play, interrupted once the video is known. */
	private String interrupted(Runnable interruption) throws Exception {
		host.door.teardown4test();
		host = new PageHost(dir);
		host.setup(task("http://localhost:1/still?video=1&play=0", "testtime", 2));
		host.execute();
		assertTrue(host.runUntil(() -> host.loads.stream().anyMatch(url -> url.contains("v.play();")), 10000));
		interruption.run();
		assertTrue(host.runToEnd(20000));
		return section(3);
	}
}
