/*
 * Runs whole tasks through the door on PageHost and checks the section KPI, the summaries and the
 * files written under the out folder. The covered paths are a normal play, a missing video, a
 * status timeout, stop requests, lost network, two URLs, the activity-free type and the flux
 * limit.
 */
package com.chinamobile.ots.videotest.webplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.chinamobile.ots.capacity.WebVideoTestFragment;
import com.chinamobile.ots.videotest.HostTestBase;
import com.chinamobile.ots.videotest.network.AppState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The run of WebVideoTester: the monitor, timers, threads and the stop, driven through the door.
 */
public class WebVideoTesterRunTest extends HostTestBase {
	private static final String PAGE = "http://localhost:1/watch?video=1";

	@Test
	public void startDelayReachesTheSectionKpiAndASuccessSummary() throws Exception {
		run(task(PAGE + "&delay=300&length=1"));
		long delay = Long.parseLong(section(3));
		// The page delays 300 ms, so the measured delay is at least 300 and, here, below 1300.
		assertTrue("delay " + delay, delay >= 300 && delay < 1300);
		assertEquals("200", section(8));
		assertEquals(1, host.summaries.size());
		// The summary line carries the same delay as a quoted CSV field.
		assertTrue(host.summaries.get(0).contains(",\"" + delay + "\","));
		// The resource report names the video's address; the success leaves no screenshot.
		String resources = new String(Files.readAllBytes(new File(dir, "out/task.resource.csv").toPath()));
		assertTrue(resources.contains("http://localhost:1/media.mp4"));
		assertEquals(0, new File(dir, "out").list((d, name) -> name.endsWith(".png")).length);
		// ProxyActivity showed the fragment named by executeTest's intent; clearTest closed it.
		assertTrue(host.controller.get().getFragmentManager().findFragmentById(android.R.id.content)
				instanceof WebVideoTestFragment);
		assertTrue(host.controller.get().isFinishing());
	}

	@Test
	public void pageWithoutVideoFailsWith1102AndKeepsItsScreenshot() throws Exception {
		run(task("http://localhost:1/plain"));
		assertEquals("-1102", section(3));
		assertTrue(new File(dir, "out/task.screenshot_1_1_(-1102).png").exists());
	}

	@Test
	public void bufferingPastStatusTimeoutFailsWith1106() throws Exception {
		// statustimeout 1 is far below testtime 6, so the status wait runs out first.
		run(task(PAGE, "statustimeout", 1, "testtime", 6));
		assertEquals("-1106", section(3));
		assertEquals("1106", section(8));
	}

	@Test
	public void stopRequestEndsTheRunWith1171() throws Exception {
		assertEquals("success", host.setup(task(PAGE + "&delay=100&length=30", "testtime", 30)));
		host.execute();
		// Stops only after the progress KPI contains "$1$", so the stop comes while the URL is
		// being tested.
		assertTrue(host.runUntil(() -> AppState.progressKpi != null && AppState.progressKpi.contains("$1$"), 20000));
		host.door.stopTask();
		assertTrue(host.runToEnd(20000));
		assertEquals("1171", section(8));
		// The delay measured before the stop is still reported.
		assertTrue(Long.parseLong(section(3)) >= 100);
	}

	@Test
	public void stopWithATypeGives1170() throws Exception {
		assertEquals("success", host.setup(task(PAGE + "&delay=100&length=30", "testtime", 30)));
		host.execute();
		assertTrue(host.runUntil(() -> AppState.progressKpi != null && AppState.progressKpi.contains("$1$"), 20000));
		// stopTask with an argument gives status 1170 where stopTask without one gives 1171.
		host.door.stopTask(1);
		assertTrue(host.runToEnd(20000));
		assertEquals("1170", section(8));
	}

	@Test
	public void noNetworkEndsTheRunWith2010() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the default network inactive. The finally block restores it even if the run fails.
		shadowOf(cm).setDefaultNetworkActive(false);
		try {
			run(task(PAGE + "&delay=100"));
		} finally {
			shadowOf(cm).setDefaultNetworkActive(true);
		}
		assertEquals("-2010", section(3));
		assertTrue(host.summaries.get(0).contains(",\"-2010\","));
	}

	@Test
	public void twoUrlsGiveTwoSectionKpisAndAFinalKpiNamingBoth() throws Exception {
		String second = "http://localhost:1/other?video=1&length=1&delay=200";
		// The two URLs are comma-separated in linkname, with one second between them.
		run(task(PAGE + "&delay=100&length=1," + second, "taskinterval", 1));
		assertEquals(2, host.sections.size());
		assertTrue(host.sections.get(0).contains(PAGE + "&delay=100&length=1$"));
		assertTrue(host.sections.get(1).contains(second + "$"));
		String finalKpi = host.door.obtainFinalKPI();
		// The final KPI pairs each URL with its 1-based index, as url0=equal=<url> followed by
		// url1=equal=<n>.
		assertTrue(finalKpi, finalKpi.contains("url0=equal=" + PAGE + "&delay=100&length=1url1=equal=1"));
		assertTrue(finalKpi, finalKpi.contains("url0=equal=" + second + "url1=equal=2"));
		assertTrue(finalKpi.contains("$reslist=equal=[{"));
	}

	@Test
	public void typeOneRunsWithoutAnActivity() throws Exception {
		// webviewtype "1" runs without an activity, so no controller is created, yet progress is
		// still reported.
		run(task(PAGE + "&delay=300&length=1", "webviewtype", "1"));
		assertNull(host.controller);
		assertTrue(Long.parseLong(section(3)) >= 300);
		assertFalse(host.door.obtainProgressKPI().isEmpty());
	}

	@Test
	public void fluxLimitEndsTheUrlTestEarly() throws Exception {
		// With a flux of 2 against maxflu "1", the 30-second play ends well before 10000 in field
		// 4.
		run(task(PAGE + "&delay=100&length=30&flux=2", "maxflu", "1", "testtime", 30));
		assertTrue(Long.parseLong(section(4)) < 10000);
		// The summary's fields, split on the commas outside quotes: field 14 is the app's flux in MB.
		String[] fields = host.summaries.get(0).split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		assertTrue(fields[14], Double.parseDouble(fields[14]) > 1);
	}
}
