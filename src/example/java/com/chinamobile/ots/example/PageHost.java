package com.chinamobile.ots.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.chinamobile.ots.capacity.ProxyActivity;
import com.chinamobile.ots.videotest.OTS_VideoTestDoor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the host app, the WebView engine and the video pages, which Robolectric lacks
 * (RecordingWebView and EngineTrafficStats must be among the run's shadows, as
 * src/test/resources/robolectric.properties sets). It drives the plug-in through OTS_VideoTestDoor
 * as a host does, reports each page that the tester's WebView loads (the fragment's, or the one a
 * type "1" tester makes) to its WebChromeClient and WebViewClient and answers the injected scripts
 * and taps through the registered JavaScript interfaces. A page behaves as its URL's query says:
 * video=1 it has a video; delay=MS it plays MS after play is asked, by v.play() or a tap (no
 * delay: never); length=S its video lasts S seconds (default 2); play=0 it ignores play requests
 * and taps; link=URL it is a channel page linking to URL; load=0 it never finishes loading
 * (progress 50); flux=MB its video downloads MB each second while it plays; iconx=X and icony=Y
 * its play icon stands at (X, Y).
 */
public class PageHost {
	public final OTS_VideoTestDoor door = new OTS_VideoTestDoor();
	public final List<String> sections = new ArrayList<String>();
	public final List<String> summaries = new ArrayList<String>();
	public final List<String> details = new ArrayList<String>();
	public final List<String> loads = new ArrayList<String>();
	/** The points the tester tapped the page at, as {x, y}. */
	public final List<float[]> taps = new ArrayList<float[]>();
	public ActivityController<ProxyActivity> controller;
	public boolean verbose;
	/** The host app's own screen, the context it hands to the plug-in. */
	public final Activity hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
	private final File dir;
	private WebView webView;
	private Uri page;
	private long playAt;
	private long endAt;
	private long downloadedAt;
	private boolean ended;
	private int statusLines;
	private String progress;

	public PageHost(File dir) {
		this.dir = dir;
		RecordingWebView.loading = null;
	}

	/** setup4test with the Bundle a host builds for this task JSON, written to dir. */
	public String setup(String taskJson) throws Exception {
		File param = new File(dir, "caseVideo.json");
		Files.write(param.toPath(), taskJson.getBytes(StandardCharsets.UTF_8));
		return setup(param);
	}

	/** setup4test with the Bundle a host builds for this task file; the reports go to dir. */
	public String setup(File param) {
		Bundle bundle = new Bundle();
		bundle.putString("taskItemParamPath", param.getPath());
		// The script's side files (videofile.txt, local.txt, protocol.txt) sit beside the task file.
		bundle.putString("taskItemScriptPath", new File(param.getAbsoluteFile().getParentFile(), "Videoscript.txt").getPath());
		bundle.putString("taskItemOutputPath", new File(dir, "out/task.summary.csv").getPath());
		bundle.putString("taskItemOutputDetailReportPath", new File(dir, "out/task.detail.csv").getPath());
		bundle.putString("OTSLanguageCode", "en");
		bundle.putString("uid", "uid_example");
		return door.setup4test(hostActivity, bundle);
	}

	/** executeTest, then the activity it asked for, as the system would start it. */
	public void execute() {
		door.executeTest();
		Intent intent = shadowOf(hostActivity).getNextStartedActivity();
		if (intent != null) {
			controller = Robolectric.buildActivity(ProxyActivity.class, intent).setup();
		}
	}

	/** Runs the main looper and the pages until done holds; false when timeoutMs passed first. */
	public boolean runUntil(BooleanSupplier done, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			while (!looper.isIdle()) {
				looper.runOneTask();
				observe();
			}
			observe();
			playPage();
			collect();
			Thread.sleep(10);
		}
		collect();
		return true;
	}

	/** Runs until the door says the test has finished. */
	public boolean runToEnd(long timeoutMs) throws Exception {
		return runUntil(door::isTestFinish, timeoutMs);
	}

	/** Calls a method of a registered JavaScript interface, as the page's script would. */
	public void call(String bridge, String method, Object... args) throws Exception {
		Object target = engine().getJavascriptInterface(bridge);
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				m.invoke(target, args);
				return;
			}
		}
		throw new NoSuchMethodException(bridge + "." + method);
	}

	private void observe() throws Exception {
		if (webView == null) {
			webView = RecordingWebView.loading;
		}
		if (webView == null) {
			return;
		}
		String url;
		while ((url = engine().loads.poll()) != null) {
			loads.add(url);
			answer(url);
		}
		float[] tap;
		while ((tap = engine().taps.poll()) != null) {
			taps.add(tap);
			print("tap", tap[0] + "," + tap[1]);
			askToPlay();
		}
	}

	private void answer(String url) throws Exception {
		if (!url.startsWith("javascript:")) {
			page = Uri.parse(url);
			playAt = 0;
			endAt = 0;
			ended = false;
			boolean loaded = !"0".equals(query("load"));
			engine().progress = loaded ? 100 : 50;
			if (engine().getWebChromeClient() != null) {
				engine().getWebChromeClient().onProgressChanged(webView, engine().progress);
			}
			if (loaded && engine().getWebViewClient() != null) {
				engine().getWebViewClient().onPageFinished(webView, url);
			}
		} else if (url.contains("window.videoSourceCode") && page != null) {
			String link = query("link");
			call("videoSourceCode", "getSourceCode", link == null ? "<head><p>none</p></head>"
					: "<head><a href=\"" + link + "\">video</a></head>");
		} else if (!"1".equals(query("video"))) {
			return;
		} else if (url.contains("window.getUrl")) {
			String src = page.buildUpon().path("/media.mp4").clearQuery().build().toString();
			call("getUrl", "getRealUrl", src, src, String.valueOf(length()), "4");
		} else if (url.contains("window.playIcon") && query("iconx") != null && query("icony") != null) {
			call("playIcon", "getPlayIcon", Float.parseFloat(query("iconx")), Float.parseFloat(query("icony")));
		} else if (url.contains("window.demo") && url.contains("v.play();")) {
			askToPlay();
		}
	}

	/** Play is asked, by v.play() or a tap: a video page that takes requests starts to buffer. */
	private void askToPlay() throws Exception {
		if (!"1".equals(query("video")) || "0".equals(query("play")) || playAt != 0) {
			return;
		}
		call("demo", "play");
		String delay = query("delay");
		playAt = delay == null ? Long.MAX_VALUE : System.currentTimeMillis() + Long.parseLong(delay);
	}

	private void playPage() throws Exception {
		long now = System.currentTimeMillis();
		if (playAt > 0 && endAt == 0 && now >= playAt) {
			call("demo", "playing");
			endAt = now + length() * 1000L;
			downloadedAt = now;
		}
		if (endAt > 0 && !ended) {
			String flux = query("flux");
			if (flux != null) {
				EngineTrafficStats.download((long) (Double.parseDouble(flux) * 1048576 * (now - downloadedAt) / 1000));
			}
			downloadedAt = now;
			call("demo", "timeupdate");
			if (now >= endAt) {
				ended = true;
				call("demo", "ended");
			}
		}
	}

	private long length() {
		String length = query("length");
		return length == null ? 2 : Long.parseLong(length);
	}

	/** A key of the page's query; none for about:blank and the like. */
	private String query(String key) {
		return page == null || page.isOpaque() ? null : page.getQueryParameter(key);
	}

	private void collect() {
		List<String> status = door.checkStatus2();
		for (; statusLines < status.size(); statusLines++) {
			print("status", status.get(statusLines));
		}
		String kpi = door.obtainProgressKPI();
		if (kpi != null && !kpi.equals(progress)) {
			progress = kpi;
			print("progress KPI", kpi);
		}
		kpi = door.obtainSectionKPI();
		if (kpi != null && (sections.isEmpty() || !kpi.equals(sections.get(sections.size() - 1)))) {
			sections.add(kpi);
			print("section KPI", kpi);
		}
		for (String line : door.obtainDetailReportInfo()) {
			details.add(line);
			print("detail", line);
		}
		for (String line : door.obtainSummaryReportInfo()) {
			summaries.add(line);
			print("summary", line);
		}
	}

	private void print(String what, String line) {
		if (verbose) {
			System.out.println("[" + what + "] " + line);
		}
	}

	/**
	 * The engine's side of the WebView: every load, reload and tap is kept, in order, for the host
	 * to answer, and the progress is the page's as the host reports it.
	 */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/** The WebView that loaded a URL last, which the host then plays. */
		static volatile WebView loading;
		final Queue<String> loads = new ConcurrentLinkedQueue<String>();
		final Queue<float[]> taps = new ConcurrentLinkedQueue<float[]>();
		volatile int progress;
		private String pageUrl;
		@RealObject
		private WebView real;

		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> headers) {
			super.loadUrl(url, headers);
			if (!url.startsWith("javascript:")) {
				pageUrl = url;
			}
			loading = real;
			loads.add(url);
		}

		/** A reload loads the page again. */
		@Implementation
		@Override
		protected void reload() {
			super.reload();
			if (pageUrl != null) {
				loads.add(pageUrl);
			}
		}

		@Implementation
		protected int getProgress() {
			return progress;
		}

		/** A tap lands where the finger lifts. */
		@Implementation(methodName = "onTouchEvent")
		protected boolean touch(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				taps.add(new float[] { event.getX(), event.getY() });
			}
			return true;
		}
	}

	/**
	 * The engine's traffic: what a page's video downloads counts for this app and in the total,
	 * as the system's counters would have it.
	 */
	@Implements(TrafficStats.class)
	public static class EngineTrafficStats extends ShadowTrafficStats {
		private static final AtomicLong downloaded = new AtomicLong();

		static void download(long bytes) {
			downloaded.addAndGet(bytes);
		}

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return uid == android.os.Process.myUid() ? downloaded.get() : TrafficStats.UNSUPPORTED;
		}

		@Implementation
		protected static long getTotalRxBytes() {
			return downloaded.get();
		}
	}

	private RecordingWebView engine() {
		return Shadow.extract(webView);
	}
}
