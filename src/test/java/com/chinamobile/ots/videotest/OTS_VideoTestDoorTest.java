/*
 * Drives OTS_VideoTestDoor directly with hand-built Bundles and checks the static AppState fields
 * that setup4test fills from the task JSON and the Bundle's paths. The door writes into shared
 * static state, so each test reads its results from AppState rather than from the door. Report
 * lists are checked across repeated obtain calls, then teardown4test is checked to empty them and
 * null the KPIs.
 */
package com.chinamobile.ots.videotest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.chinamobile.ots.videotest.network.AppState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The door's settings, paths and report hand-over.
 */
public class OTS_VideoTestDoorTest extends HostTestBase {
	/**
	 * A fresh door for each test method, separate from host.door; both write the same static
	 * AppState.
	 */
	private final OTS_VideoTestDoor door = new OTS_VideoTestDoor();

	/**
	 * Builds the Bundle that setup4test reads, with the parameter file and script placed in the
	 * temporary folder. The detail report path is fixed so the resource report path derived from
	 * it can be asserted.
	 */
	private Bundle bundle(String taskJson, String outputPath) {
		Bundle bundle = new Bundle();
		bundle.putString("taskItemParam", taskJson);
		bundle.putString("taskItemParamPath", new File(dir, "caseVideo.json").getPath());
		bundle.putString("taskItemScriptPath", new File(dir, "Videoscript.txt").getPath());
		bundle.putString("taskItemOutputPath", outputPath);
		bundle.putString("taskItemOutputDetailReportPath", "/r/t.detail.csv");
		return bundle;
	}

	@Test
	public void setupFillsTheSettingsUrlsAndPaths() throws Exception {
		// Overrides put runtime 2, testtime 40, statustimeout 7 and taskinterval 3 into the task.
		// The assertions below map them to runTimes, maxDurationSeconds, timeoutSeconds and
		// taskInterval.
		String json = task("http://a/1,http://b/2", "runtime", 2, "testtime", 40, "statustimeout", 7, "taskinterval", 3);
		assertEquals("success", door.setup4test(RuntimeEnvironment.getApplication(), bundle(json, "/r/out/t.summary.csv")));
		assertEquals(Arrays.asList("http://a/1", "http://b/2"), AppState.urlList);
		assertEquals(2, AppState.runTimes);
		assertEquals(40, AppState.maxDurationSeconds);
		assertEquals(7, AppState.timeoutSeconds);
		assertEquals(3, AppState.taskInterval);
		assertEquals("/r/out/t.summary.csv", AppState.summaryReportPath);
		// Worked example: output "/r/out/t.summary.csv" gives the log "/r/out/t.video.log" and the
		// directory "/r/out". The detail path "/r/t.detail.csv" gives "/r/t.resource.csv", and the
		// video file sits beside the script.
		assertEquals("/r/out/t.video.log", AppState.videoLogPath);
		assertEquals("/r/out", AppState.summaryReportDir);
		assertEquals("/r/t.resource.csv", AppState.resourceReportPath);
		assertEquals(new File(dir, "videofile.txt").getPath(), AppState.videoFilePath);
	}

	@Test
	public void addrtypeOneReadsTheUrlsBesideTheScript() throws Exception {
		write("videofile.txt", "http://c/3\nhttp://d/4\n");
		// With addrtype "1" the empty linkname is ignored and the URLs come one per line from
		// videofile.txt.
		door.setup4test(RuntimeEnvironment.getApplication(), bundle(task("", "addrtype", "1"), "/r/t.summary.csv"));
		assertEquals(Arrays.asList("http://c/3", "http://d/4"), AppState.urlList);
	}

	@Test
	public void setupFailuresGiveWhatTheCodeImplies() throws Exception {
		String json = task("http://a/1");
		// A null context makes setup fail, and the door then reports the test as finished.
		assertEquals("fail", door.setup4test(null, bundle(json, "/r/t.summary.csv")));
		assertTrue(door.isTestFinish());
		// An output path without "/" cannot give the report's name.
		assertEquals("fail", door.setup4test(RuntimeEnvironment.getApplication(), bundle(json, "t.summary.csv")));
		assertTrue(door.isTestFinish());
		// A missing required key fails the setup and leaves the earlier settings and URL list.
		ArrayList<String> earlier = new ArrayList<String>();
		AppState.urlList = earlier;
		AppState.runTimes = 5;
		// Removes the runtime entry whichever side of it the comma sits on, since the key order of
		// the JSON text is not fixed.
		String partial = json.replace("\"runtime\":1,", "").replace(",\"runtime\":1", "");
		assertEquals("fail", door.setup4test(RuntimeEnvironment.getApplication(), bundle(partial, "/r/t.summary.csv")));
		assertTrue(door.isTestFinish());
		// assertSame checks that the list object itself was not replaced, not just its contents.
		assertSame(earlier, AppState.urlList);
		assertEquals(5, AppState.runTimes);
	}

	@Test
	public void reportsAreHandedOverOnceAndTeardownEmptiesThem() throws Exception {
		door.setup4test(RuntimeEnvironment.getApplication(), bundle(task("http://a/1"), "/r/t.summary.csv"));
		AppState.detailReports.addAll(Arrays.asList("d1", "d2"));
		AppState.summaryReports.add("s1");
		// Each obtain call returns what has gathered since the last call, so the second call comes
		// back empty.
		assertEquals(Arrays.asList("d1", "d2"), door.obtainDetailReportInfo());
		assertEquals(Arrays.asList("s1"), door.obtainSummaryReportInfo());
		assertTrue(door.obtainDetailReportInfo().isEmpty());
		AppState.detailReports.add("d3");
		AppState.summaryReports.add("s2");
		assertEquals(Arrays.asList("d3"), door.obtainDetailReportInfo());
		assertEquals(Arrays.asList("s2"), door.obtainSummaryReportInfo());
		AppState.progressKpi = "progress";
		AppState.sectionKpi = "section";
		door.teardown4test();
		// Teardown clears all three shared lists, including the URL list filled by setup.
		assertTrue(AppState.detailReports.isEmpty() && AppState.summaryReports.isEmpty() && AppState.urlList.isEmpty());
		assertNull(door.obtainProgressKPI());
		assertNull(door.obtainSectionKPI());
		assertNull(door.obtainFinalKPI());
	}
}
