/*
 * Runs a web-page video playback test in an Android WebView and turns the observed player events
 * into report and KPI strings stored in AppState. init stores the views and callback and posts
 * message 0 to mainHandler; initTest then loads script and protocol data and resets state, and it
 * either records -2010 and stops when there is no network or wires up the WebView bridges, timers,
 * monitor thread and broadcast receivers. Injected JavaScript calls back through the bridges into
 * onBufferStart and onPlayResumed, which record buffer durations, while Timer tasks refresh
 * traffic, progress and timeouts. The timeout, limit and stop paths lead to finishTest, stopVideo
 * and stopTest; onTestFinish writes the per-URL report once, and clearTest releases everything and
 * notifies the callback. Most state sits in package-private fields shared with the handler,
 * threads, tasks and bridges that are given this instance.
 */
package com.chinamobile.ots.videotest.webplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.chinamobile.ots.capacity.WebVideoTestFragment;
import com.chinamobile.ots.videotest.data.IntStack;
import com.chinamobile.ots.videotest.data.ResourceBean;
import com.chinamobile.ots.videotest.data.ResourceUrl;
import com.chinamobile.ots.videotest.data.TestJsonBean;
import com.chinamobile.ots.videotest.network.ActivityWatcher;
import com.chinamobile.ots.videotest.network.AppState;
import com.chinamobile.ots.videotest.network.CommonUtils;
import com.chinamobile.ots.videotest.network.LanguageManager;
import com.chinamobile.ots.videotest.network.LinkExtractor;
import com.chinamobile.ots.videotest.network.NetworkUtil;
import com.chinamobile.ots.videotest.network.PingRunner;
import com.chinamobile.ots.videotest.network.TrafficCounter;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebVideoTester {

	/** "$" **/
	private static String DELIMITER = "$";

	Context context;
	private Activity activity;
	WebView webView;
	ProgressBar progressBar;
	private MonitorThread monitorThread;
	private Thread pageLoadThread;
	boolean isSingleUrlTestFinish;
	boolean isReady;
	/**
	 * Cleared in cancelTimers and reseeded with currentCount (0) in resetTestState at the start of
	 * each URL run.
	 */
	IntStack resultStore;
	boolean isStopped;
	boolean isRegularUrlFailed;
	boolean isVideoEnded;
	boolean isDoPlaying;
	private TimerTask bufferTimeoutTask;
	Timer pageTimeoutTimer;
	private TimerTask pageTimeoutTask;
	private Timer fluxTimer;
	private TimerTask fluxTimerTask;
	Timer realTimeTimer;
	private Timer trafficTimer;
	private TimerTask trafficTimerTask;
	/**
	 * Maps a video URL to a copy of urlPlayList taken once per run in playEndAndGenerateReport;
	 * buildResultParams walks urlList and encodes the entries it finds here.
	 */
	private Map<String, List<String>> urlDelayMap;
	List<String> urlList;
	List<String> testUrls;
	/**
	 * Keyed by currentUrl and holding the currentBufferList object itself, not a copy. writeReport
	 * reads the entry for the last test URL and removes its first element in place.
	 */
	private Map<String, List<String>> urlBufferMap;
	List<String> currentBufferList;
	String currentUrl;
	/**
	 * writeReport compares the largest value here with AppState.minVideoLength to decide whether
	 * -1160 is appended.
	 */
	List<Long> bufferStartTimes;
	/**
	 * Rendered by getPlayTimeList, where any value above 14400 prints as 0; when it is empty,
	 * getAllDelayStr may replace the recorded delays with -1103.
	 */
	List<Long> playTimes;
	List<String> urlPlayList;
	private VideoTestCallback testCallback;
	private ScreenOffReceiver screenOffReceiver;
	private PhoneStateReceiver phoneStateReceiver;
	FrameLayout fullScreenContainer;
	View customView;
	WebChromeClient.CustomViewCallback customViewCallback;
	private StopThread stopThread;
	boolean isPlayStarted;
	private boolean isFirstWriteReport;
	/**
	 * Holds buffer durations in milliseconds as strings, or negative status codes such as "-1103";
	 * its contents become errorCode in writeReport.
	 */
	List<String> playDelays;
	private long testStartTime;
	private long lastCheckTime;
	private long initTrafficBytes;
	private long finalTrafficBytes;
	private long initOtherFlux;
	private int uid;
	int currentUrlIndex;
	private Timer bufferTimer;
	boolean isPageBlank;
	/**
	 * Receives one playback ratio per writeReport call; getAverageDelay averages them for
	 * finalKpi.
	 */
	private List<String> averageDelayList;
	List<String> screenshotPaths;
	private ActivityWatcher activityWatcher;
	/**
	 * Y coordinate for fallback taps in injectVideoScript; it is reset to 100 per run and steps by
	 * 50 on each tap.
	 */
	private float fallbackTouchY;
	List<TestJsonBean> scriptJsonList;
	/** URL解析器 */
	LinkExtractor protocolHandler;
	TestJsonBean currentScript;
	boolean isYoukuPage;
	String scriptName;
	String scriptTarget;
	String scriptAction;
	String scriptValue;
	String userAgentType;
	ResourceBean currentResource;
	private String SEPARATOR = ",";
	private final int MSG_CODE_ZERO;
	private final int MSG_CODE_ONE;
	private final int MSG_CODE_TWO;
	private final int MSG_CODE_THREE;
	private final int MSG_CODE_FOUR;
	private final int MSG_CODE_SIX;
	private final int MSG_CODE_SEVEN;
	private final int MSG_CODE_EIGHT;
	private final int MSG_CODE_NINE;
	private final int MSG_CODE_TEN;
	private final int MSG_CODE_ELEVEN;
	private final int MSG_CODE_THIRTEEN;
	private final int MSG_CODE_FOURTEEN;
	private final int MSG_CODE_FIFTEEN;
	private final int MSG_CODE_SIXTEEN;
	String currentVideoUrl;
	String logUrl;
	String reportFlag;
	private String otherFluxText;
	private String totalFluxText;
	/**
	 * Stays "200" unless a failure path overwrites it; writeReport and sectionKpi write it after
	 * statusCode2.
	 */
	String statusCode;
	String statusCode2;
	private String bufferText;
	private boolean isFirstFluxOverLimit;
	int currentCount;
	volatile int currentCount2;
	private boolean isBuffering;
	boolean isBufferStarted;
	boolean isPlaying;
	boolean isFirstTest;
	boolean isVideoTag;
	boolean isYoukuVip;
	boolean isYoukuBtn;
	boolean isRunning;
	long startTime;
	/**
	 * Starts at 1, not 0, and is set to the real end time only in writeReport.
	 */
	private long endTime;
	private long firstBufferTime;
	private long bufferStartTime;
	private long bufferEndTime;
	private long bufferDuration;
	/** 播放次数 */
	private int playCount;
	boolean isFirstPlay;
	PlayThread playThread;
	String currentHost;
	String bufferInfo;
	String lastDelay;
	private boolean isVideoPaused;
	int screenshotCount;
	private String lastPlayUrl;
	long currentPartTime;
	boolean isFirstUrl;
	private long tempUrlTime;
	long lastUrlTime;
	/** 当前播放的业务URL地址 */
	String businessUrl;
	/** 当前播放的IP地址 */
	String businessIp;
	private boolean isFirstBuffer;
	private boolean canScreenshot;
	private boolean canFinish;
	List<String> urlResultList;
	List<ResourceUrl> resourceUrls;
	String resultSummary;
	int reqCount;
	List<ResourceBean> resourceBeans;
	List<String> regularUrls;
	boolean isRegularUrlOk;
	int pageRetryCount;
	int pageLoadCount;
	boolean isPageLoaded;
	boolean isUrlLoaded;
	List<String> protocolLines;
	private List<String> protocolLines2;
	boolean isFirstSuccess;
	boolean isIpOverride;
	String overrideIp;
	private boolean isInitedFlag;
	private double lastFlux;
	private String lastFluxRate;
	private boolean isFirstDelay;
	float touchX;
	float touchY;
	Handler mainHandler;
	/**
	 * Starts as "-330" and is replaced by getAllDelayStr in writeReport; a "-" anywhere in it
	 * makes playEndAndGenerateReport rename screenshots instead of deleting them.
	 */
	String errorCode;
	long extraTime;

	/**
	 * Sets the defaults for a fresh tester; resetTestState restores most of these per URL run, but
	 * the message code constants and DELIMITER are never touched again.
	 */
	public WebVideoTester() {
		MSG_CODE_ZERO = 0;
		MSG_CODE_ONE = 1;
		MSG_CODE_TWO = 2;
		MSG_CODE_THREE = 3;
		MSG_CODE_FOUR = 4;
		MSG_CODE_SIX = 6;
		MSG_CODE_SEVEN = 7;
		MSG_CODE_EIGHT = 8;
		MSG_CODE_NINE = 9;
		MSG_CODE_TEN = 10;
		MSG_CODE_ELEVEN = 11;
		MSG_CODE_THIRTEEN = 13;
		MSG_CODE_FOURTEEN = 14;
		MSG_CODE_FIFTEEN = 15;
		MSG_CODE_SIXTEEN = 16;
		currentVideoUrl = null;
		logUrl = null;
		reportFlag = null;
		otherFluxText = null;
		totalFluxText = null;
		statusCode = "200";
		statusCode2 = "200";
		bufferText = "";
		isFirstFluxOverLimit = true;
		currentCount = 0;
		currentCount2 = 0;
		isBuffering = false;
		isBufferStarted = false;
		isPlaying = false;
		isFirstTest = true;
		isVideoTag = false;
		isYoukuVip = false;
		isYoukuBtn = false;
		isRunning = true;
		startTime = 0L;
		endTime = 1L;
		firstBufferTime = 0L;
		bufferStartTime = 0L;
		bufferEndTime = 0L;
		bufferDuration = 0L;
		playCount = 0;
		isFirstPlay = true;
		playThread = null;
		currentHost = "--";
		bufferInfo = "";
		lastDelay = "--";
		isVideoPaused = false;
		screenshotCount = 0;
		lastPlayUrl = "--";
		currentPartTime = 0L;
		isFirstUrl = true;
		tempUrlTime = 0L;
		lastUrlTime = 0L;
		businessUrl = "--";
		businessIp = "--";
		isFirstBuffer = true;
		canScreenshot = true;
		canFinish = true;
		urlResultList = null;
		resourceUrls = null;
		resultSummary = "";
		reqCount = 0;
		resourceBeans = null;
		regularUrls = null;
		isRegularUrlOk = true;
		pageRetryCount = 0;
		pageLoadCount = 0;
		isPageLoaded = false;
		isUrlLoaded = false;
		protocolLines = new ArrayList<String>();
		protocolLines2 = new ArrayList<String>();
		isFirstSuccess = true;
		isIpOverride = false;
		overrideIp = "--";
		isInitedFlag = false;
		lastFlux = 0.0;
		lastFluxRate = "0";
		isFirstDelay = true;
		touchX = 0.0F;
		touchY = 0.0F;
		// Bound to the main looper so that messages 0, 1000 and 1001, sent from timer and bridge
		// threads, are handled on the UI thread.
		mainHandler = new PlayerHandler(this, Looper.getMainLooper());
		errorCode = "-330";
		extraTime = 0L;
	}

	/**
	 * 追加正在播放日志
	 */
	void appendPlayingLog() {
		// Each status line gets a millisecond timestamp prefix; a new SimpleDateFormat is built
		// per call, so no formatter is shared between threads.
		AppState.statusLines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()) + "正在播放......");
	}

	/**
	 * Ends one URL run: it cancels timers and workers, writes the report once, stores
	 * currentResource in resourceBeans and only then sets isSingleUrlTestFinish. Each step has its
	 * own try block, so a failure in one still lets the later steps run.
	 */
	void onTestFinish() {
		CommonUtils.appendLog(AppState.videoLogPath, "=====testFinish======\r\n", true);
		try {
			cancelTimers();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonUtils.appendLog(AppState.videoLogPath, "=====testFinish===111111111===\r\n", true);
		try {
			playEndAndGenerateReport();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonUtils.appendLog(AppState.videoLogPath, "=====testFinish===222222222222===\r\n", true);

		try {
			// currentResource fields are reused for test data: size holds the video URL,
			// resolution the first test URL, codec the resource URL count and description
			// businessIp. For example, 3 resource URLs give codec "3".
			currentResource.setName("video");
			currentResource.setType("--");
			currentResource.setSize(currentVideoUrl);
			if (testUrls.size() > 0) {
				currentResource.setResolution(testUrls.get(0));
			} else {
				currentResource.setResolution("--");
			}
			if (resourceUrls != null && resourceUrls.size() > 0) {
				currentResource.setCodec(String.valueOf(resourceUrls.size()));
				currentResource.setUrls(resourceUrls);
			} else {
				currentResource.setCodec("0");
				currentResource.setUrls(new ArrayList<ResourceUrl>());
			}
			currentResource.setDescription(businessIp);
			resourceBeans.add(currentResource);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonUtils.appendLog(AppState.videoLogPath, "======单次测试结束=准备开始第二次测试======\r\n", true);
		isSingleUrlTestFinish = true;
	}

	/**
	 * Runs release first, so finalKpi and progressKpi are set before the callback or the
	 * AppState.testFinished flag reports completion.
	 */
	void clearTest() {
		try {
			//结束测试
			CommonUtils.appendLog(AppState.videoLogPath, "======clearTest========,\r\n", true);
			release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (testCallback != null) {
			//通过回调通知外层
			testCallback.onTestFinished();
		} else {
			// Without a callback the test marks itself finished. Only webViewType "4" closes the
			// activity.
			AppState.testFinished = true;
			if ("4".equals(AppState.webViewType)) {
				activity.finish();
			}
		}
		// activityWatcher stays null when initBridge ran without an activity, so only a registered
		// watcher is unregistered.
		if (activityWatcher != null) {
			activityWatcher.unregister(activity.getApplication());
		}
		CommonUtils.appendLog(AppState.videoLogPath, "======clearTest====VideoTestSettings.isTestFinish====" + AppState.testFinished + "\r\n",
				true);
	}

	private void stopVideo() {
		CommonUtils.appendLog(AppState.videoLogPath, "====测试结束开始停止=stopVideo=11111111====\r\n", true);
		// isStopped is set before anything else so that checks made during shutdown already see
		// the run as stopped.
		isStopped = true;
		isBufferStarted = false;
		try {
			// canScreenshot is reset only in resetTestState, so each run saves at most one
			// screenshot here. A summary name "r.summary.csv" with screenshotCount 1 gives the
			// file "r.screenshot1.png" in summaryReportDir.
			if (activity != null && canScreenshot) {
				canScreenshot = false;
				screenshotCount++;
				Bitmap bitmap = CommonUtils.captureScreen(activity);
				String path = AppState.summaryReportDir;
				String screenshotName = AppState.summaryReportName.replace(".summary.csv", ".screenshot");
				String savePath = CommonUtils.saveBitmap(path, screenshotName + screenshotCount + ".png", bitmap);
				screenshotPaths.add(savePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonUtils.appendLog(AppState.videoLogPath, "====测试结束开始停止=stopVideo=22222222222====\r\n", true);
		stopTest();
	}

	/**
	 * @Description: 测试完成，停止所有的定时器
	 */
	private void cancelTimers() {
		// Cancels the per-run timers and worker threads; trafficTimer and monitorThread keep
		// running until release stops them.
		if (realTimeTimer != null) {
			realTimeTimer.purge();
			realTimeTimer.cancel();
			realTimeTimer = null;
		}
		if (bufferTimer != null) {
			bufferTimer.cancel();
			bufferTimer = null;
		}
		if (pageTimeoutTimer != null) {
			pageTimeoutTimer.cancel();
			pageTimeoutTimer = null;
		}
		if (fluxTimer != null) {
			fluxTimer.cancel();
			fluxTimer = null;
		}
		if (playThread != null) {
			playThread.interrupt();
			playThread = null;
		}
		if (stopThread != null) {
			stopThread.interrupt();
			stopThread = null;
		}
		if (pageLoadThread != null) {
			pageLoadThread.interrupt();
			pageLoadThread = null;
		}
		// Emptied here; resetTestState pushes the starting count back when the next run begins.
		if (resultStore != null) {
			resultStore.clear();
		}
	}

	/**
	 * Averages averageDelayList. For example, ["0.10", "0.30"] gives 0.2 before two-decimal
	 * formatting, and an empty list gives 0; a non-numeric entry throws, which release catches.
	 */
	private String getAverageDelay() {
		double result = 0, sum = 0;
		if (averageDelayList != null && averageDelayList.size() > 0) {
			for (String str : averageDelayList) {
				sum = Double.parseDouble(str) + sum;
			}
			result = sum / averageDelayList.size();// 平均值
		}
		return NetworkUtil.twoDecimalFormat.format(result);
	}

	/**
	 * 计算结果组装
	 */
	private String buildResultParams() {
		// Encodes results with the tokens =equal=, ;semicolon; and ,comma,. For delays
		// ["120","80"] on URL u with outputUrlType other than "1", the output is
		// "path=equal=P;semicolon;url0=equal=uurl1=equal=120,comma,80".
		String temp = "path=equal=" + AppState.summaryReportPath + ";semicolon;";
		if (urlList != null && urlDelayMap != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				if (urlDelayMap.get(urlList.get(i)) != null) {
					temp = temp + "url0=equal=" + urlList.get(i) + "url1=equal=";
					List<String> list = urlDelayMap.get(urlList.get(i));
					if (list.size() > 0) {
						// Output type "1" keeps only the newest delay for each URL; any other type
						// keeps all of them in order.
						if (AppState.outputUrlType.equals("1")) {
							temp = temp + list.get(list.size() - 1) + ",comma,";
						} else {
							for (int j = 0; j < list.size(); j++) {
								temp = temp + list.get(j) + ",comma,";
							}
						}
					} else {
						temp = temp + "--" + ",comma,";
					}
					if (temp.contains("comma")) {
						// lastIndexOf("comma") - 1 points at the comma before the token, so the
						// substring drops the trailing ",comma," before the URL section is closed.
						temp = temp.substring(0, temp.lastIndexOf("comma") - 1) + ";semicolon;";
					}
				}
			}
			// Drops the final ";semicolon;". When no URL has a map entry, the only one left is the
			// one after the path, and that is removed instead.
			temp = temp.substring(0, temp.lastIndexOf("semicolon") - 1);
			if (resourceBeans != null && resourceBeans.size() > 0) {
				temp = temp + "$reslist=equal=" + new Gson().toJson(resourceBeans);
			} else {
				temp = temp + "$reslist=equal=--";
			}
		}
		return temp;
	}

	/**
	 * 视频播放结束 生成报告
	 */
	private void playEndAndGenerateReport() {
		//播放结束日志
		CommonUtils.appendLog(AppState.videoLogPath, "====playEndAndGenerateReport==1111111111111===isFirstWriteReport=" + isFirstWriteReport + "\r\n", true);
		// isFirstWriteReport limits report writing to once per run; resetTestState turns it back
		// on for the next URL.
		if (isFirstWriteReport) {
			isFirstWriteReport = false;
			CommonUtils.appendLog(AppState.videoLogPath, "准备写报告\r\n", true);
			try {
				AppState.statusLines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date())
						+ LanguageManager.getInstance().getString("test_report_has_been_generated"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// writeReport runs first because it sets errorCode through getAllDelayStr, and the
				// screenshot decision below reads it.
				writeReport();
			} catch (Exception e) {
				CommonUtils.appendLog(AppState.videoLogPath, "写报告失败===" + e.getMessage() + "\r\n", true);
				e.printStackTrace();
			}
			try {
				// Copies the status lines into detailReports before the buffer info is added, so
				// the buffer-info line that follows reaches statusLines only.
				for (int i = 0; i < AppState.statusLines.size(); i++) {
					AppState.detailReports.add(AppState.statusLines.get(i) + "|detailContent");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				urlDelayMap.put(currentVideoUrl, new ArrayList<String>(urlPlayList));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				AppState.statusLines.add(buildBufferInfo());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any negative code in errorCode keeps the screenshots, renamed with that code; a run
			// without one deletes them.
			if (errorCode.contains("-")) {
				renameScreenshots(errorCode);
			} else {
				deleteScreenshots();
			}
			writeListToFile(urlResultList, AppState.resourceReportPath);
		}
	}

	/**
	 * 删除截图
	 */
	private void deleteScreenshots() {
		// Deletes every recorded screenshot path; delete results are not checked, so a missing
		// file is skipped without error.
		if (screenshotPaths != null && screenshotPaths.size() > 0) {
			for (String screenshotPath : screenshotPaths) {
				File deleteFile = new File(screenshotPath);
				deleteFile.delete();
			}
		}
	}

	/**
	 * 写报告 生成summary
	 */
	private void writeReport() {
		// Builds one comma-separated summary row in AppState.summaryReports and sets
		// AppState.sectionKpi. The column order is fixed by the append calls, so adding one shifts
		// every column after it.
		CommonUtils.appendLog(AppState.videoLogPath, "开始写报告\r\n", true);
		StringBuilder temp = new StringBuilder();
		errorCode = getAllDelayStr();
		endTime = System.currentTimeMillis();

		// Defaults cover a run without test URLs: target "--", one buffer and buffer time "0".
		String targetUrl = "--";
		String bufferCount = "1";
		String bufferTimes = "0";
		long temp_playTime = 0;
		if (testUrls != null && testUrls.size() > 0) {
			targetUrl = testUrls.get(testUrls.size() - 1);
			CommonUtils.appendLog(AppState.videoLogPath, "目标测试URL=0000==" + targetUrl + "==业务测试URL===" + businessUrl + "===业务测试ip===" + businessIp + "\r\n",
					true);
			if (urlBufferMap != null && urlBufferMap.size() > 0) {
				List<String> list = urlBufferMap.get(testUrls.get(testUrls.size() - 1));
				/* 过滤掉第一次时延数据 */
				if (list != null && list.size() > 0) {
					// The first buffer entry of the last URL is removed from the shared map list.
					// For ["900","300","500"] this leaves count "2", bufferTimes "\"300, 500\""
					// and temp_playTime 800.
					list.remove(0);
					if (list.size() > 0) {
						bufferCount = String.valueOf(list.size());
						bufferTimes = list.toString().replace("[", "\"").replace("]", "\"");
						for (String s : list) {
							temp_playTime = temp_playTime + Long.parseLong(s);
						}
					}
				}
			}
		}
		// tempUrlTime is the moment the latest URL first played; a later lastUrlTime wins, and
		// with neither set the duration becomes 0.
		if (lastUrlTime > tempUrlTime) {
			tempUrlTime = lastUrlTime;
		}
		if (tempUrlTime == 0) {
			tempUrlTime = endTime;
		}
		long duration = endTime - tempUrlTime;
		CommonUtils.appendLog(AppState.videoLogPath, "==temp_1==" + tempUrlTime + "==tempCurrentUrlTime==" + lastUrlTime + "==endPlayTime==" + endTime
				+ "==currentVideoPartTime==" + currentPartTime + "==currentVideoPartTime*1000==" + (currentPartTime * 1000) + "==temp_duration==" + duration
				+ "\r\n", true);

		// Caps the duration at the video length when that length is between 0 and 4 hours. A
		// duration of 70000 ms with currentPartTime 60 becomes 60000.
		if (duration > 0 && currentPartTime > 0 && currentPartTime < 4 * 60 * 60 && duration > currentPartTime * 1000) {
			duration = currentPartTime * 1000;
			CommonUtils.appendLog(AppState.videoLogPath, "==temp_duration1111==" + duration + "\r\n", true);
		}
		// This is a ratio, not a percentage: 800 ms of buffering over 60000 ms gives 0.01, and a
		// zero duration gives "0".
		String percent = duration > 0 ? NetworkUtil.twoDecimalFormat.format((double) temp_playTime / duration) : "0";
		averageDelayList.add(percent);
		String host = getHost(targetUrl);
		// A run that never recorded a start time uses the end time, which makes the elapsed-time
		// column 0.
		if (startTime == 0) {
			startTime = endTime;
		}

		// The play count column never shows 0; a run with no resumed playback reports 1.
		if (playCount == 0) {
			playCount = 1;
		}

		temp.append(NetworkUtil.timestampFormat.format(startTime)).append(SEPARATOR);
		temp.append(NetworkUtil.timestampFormat.format(endTime)).append(SEPARATOR);
		// When errorCode is a single negative code and no buffer times remain, the buffer-times
		// column repeats that code in quotes.
		if (errorCode.contains("-") && !errorCode.contains(",") && "0".equals(bufferTimes)) {
			bufferTimes = "\"" + errorCode + "\"";
		}
		// A run without a failure code still gets -1160 appended if every buffer start time stays
		// below AppState.minVideoLength.
		if (!errorCode.contains("-") && bufferStartTimes.size() > 0
				&& Collections.max(bufferStartTimes) < AppState.minVideoLength) {
			errorCode = errorCode + "," + "-1160";
			statusCode = "1160";
		}
		if (TextUtils.isEmpty(statusCode)) {
			statusCode = "200";
		}
		CommonUtils.appendLog(AppState.videoLogPath, "时延===" + errorCode + "\r\n", true);
		// The first-buffer columns hold "--" and 0 unless playback times exist and firstBufferTime
		// was set; otherwise they hold its timestamp and its offset from startTime.
		if (playTimes.size() <= 0) {
			temp.append("--").append(SEPARATOR);
			temp.append(0).append(SEPARATOR);
		} else {
			if (firstBufferTime > 0) {
				temp.append(NetworkUtil.timestampFormat.format(firstBufferTime)).append(SEPARATOR);
				temp.append(firstBufferTime - startTime).append(SEPARATOR);
			} else {
				temp.append("--").append(SEPARATOR);
				temp.append(0).append(SEPARATOR);
			}
		}
		String dataNetwork = "N/A";
		try {
			dataNetwork = NetworkUtil.getNetworkType(context);
		} catch (Exception e) {
			CommonUtils.appendLog(AppState.videoLogPath, "获取网络类型失败==ee=" + e.getMessage() + "\r\n", true);
			e.printStackTrace();
		}
		// otherAppFluxText is only printed; the row uses otherFluxText and totalFluxText, which
		// updateFlux keeps current.
		long totalTrafficBytes = TrafficCounter.getTotalBytes();
		long currentTrafficBytes = TrafficCounter.getUidUploadBytes(uid) + TrafficCounter.getUidDownloadBytes(uid);
		long otherAppFlux = (initOtherFlux - totalTrafficBytes) - (initTrafficBytes - currentTrafficBytes);
		String otherAppFluxText = NetworkUtil.twoDecimalFormat.format((otherAppFlux) / (1024 * 1024.0));
		System.out.println("=====otherAppFlux=====" + otherAppFluxText);
		temp.append(dataNetwork).append(SEPARATOR);
		temp.append(LanguageManager.getInstance().getString("video_a_video_playback_test")).append(SEPARATOR);
		temp.append(currentVideoUrl).append(SEPARATOR);
		temp.append(playCount).append(SEPARATOR);
		temp.append("\"");
		temp.append(errorCode);
		temp.append("\"").append(SEPARATOR);
		temp.append(bufferCount).append(SEPARATOR);
		temp.append(bufferTimes).append(SEPARATOR);
		temp.append(endTime - startTime).append(SEPARATOR);
		temp.append(duration).append(SEPARATOR);
		temp.append(getPlayTimeList()).append(SEPARATOR);

		temp.append(otherFluxText).append(SEPARATOR);
		temp.append(resourceUrls.size()).append(SEPARATOR);
		// The override IP replaces lastDelay in this column only when isIpOverride is set and
		// isFirstSuccess has been cleared.
		if (!isFirstSuccess && isIpOverride) {
			temp.append("\"" + overrideIp + "\"").append(SEPARATOR);
		} else {
			temp.append("\"" + lastDelay + "\"").append(SEPARATOR);
		}
		temp.append(statusCode).append(SEPARATOR);
		temp.append(statusCode2).append(SEPARATOR);
		temp.append(extraTime).append(SEPARATOR);
		temp.append("\"" + targetUrl + "\"").append(SEPARATOR);
		temp.append("\"" + host + "\"").append(SEPARATOR);

		temp.append("\"" + businessIp + "\"").append(SEPARATOR);
		temp.append("\"" + businessUrl + "\"").append(SEPARATOR);
		temp.append(totalFluxText).append(SEPARATOR);
		temp.append("\"" + PingRunner.getLossRate() + "\"").append(SEPARATOR);
		temp.append("\"" + PingRunner.getAvgRtt() + "\"").append(SEPARATOR);
		temp.append("\"" + PingRunner.getPacketLossText() + "\"");

		// The "|summaryContent" suffix tags the row among the collected report lines.
		AppState.summaryReports.add(temp.toString() + "|summaryContent");
		try {
			// The first sectionKpi field is the first comma-separated code. For "850, 300,-1160"
			// it is "850"; a single code is used whole.
			if (errorCode.contains(",")) {
				String firstErrorCode = errorCode.split(",")[0];
				AppState.sectionKpi = firstErrorCode + DELIMITER + currentVideoUrl + DELIMITER + playCount + DELIMITER + errorCode + DELIMITER
						+ (endTime - startTime) + DELIMITER
						+ (NetworkUtil.twoDecimalFormat.format(((double) currentUrlIndex / AppState.urlList.size() * 100.0)) + "(%)") + DELIMITER
						+ getBufferPercent(bufferTimes, duration) + DELIMITER + statusCode2 + DELIMITER + statusCode;
			} else {
				AppState.sectionKpi = errorCode + DELIMITER + currentVideoUrl + DELIMITER + playCount + DELIMITER + errorCode + DELIMITER
						+ (endTime - startTime) + DELIMITER
						+ (NetworkUtil.twoDecimalFormat.format(((double) currentUrlIndex / AppState.urlList.size() * 100.0)) + "(%)") + DELIMITER
						+ getBufferPercent(bufferTimes, duration) + DELIMITER + statusCode2 + DELIMITER + statusCode;
			}
			CommonUtils.appendLog(AppState.videoLogPath, "单次测试指标写入成功\r\n", true);
		} catch (Exception e) {
			CommonUtils.appendLog(AppState.videoLogPath, "单次测试指标写入失败" + e.getMessage() + "\r\n", true);
			e.printStackTrace();
		}
	}

	/**
	 * Builds a quoted list such as [30, 20000] -> "\"30,0\"": values above 14400 print as 0, and
	 * an empty list gives an unquoted 0.
	 */
	private String getPlayTimeList() {
		StringBuffer playTimeList = new StringBuffer();
		if (this.playTimes.size() > 0) {
			playTimeList.append("\"");
			for (int i = 0; i < playTimes.size(); i++) {
				long temp = playTimes.get(i);
				if (temp > 4 * 60 * 60) {
					temp = 0;
				}
				playTimeList.append(temp);
				if (i != playTimes.size() - 1) {
					playTimeList.append(",");
				}
			}
			playTimeList.append("\"");
		} else {
			playTimeList.append("0");
		}
		return playTimeList.toString();
	}

	/**
	 * @Description: 获取测试过程中的缓冲信息
	 */
	private String buildBufferInfo() {
		String totalBufferText;
		long totalBufferSecond = 0;
		String resultFlag;
		List<String> bufferInfoTempList = new ArrayList<String>();

		List<Long> temp_buffer = new ArrayList<Long>();

		// Each delay is also shown in seconds, and the bufferText format gets the maximum, the
		// minimum and the total. For ["1200","800"] the total is 2000 ms, so the KPI starts
		// "2000(ms)".
		if (playDelays != null && playDelays.size() > 0) {
			for (String playDelay : playDelays) {
				bufferInfoTempList.add(NetworkUtil.shortDecimalFormat.format(Long.valueOf(playDelay) * 1.0 / 1000));
				temp_buffer.add(Long.valueOf(playDelay));
			}
			totalBufferSecond = sumLongList(temp_buffer);

			bufferText = LanguageManager.getInstance().getFormattedString("video_buffere_time", Collections.max(temp_buffer),
					Collections.min(temp_buffer), Long.valueOf(totalBufferSecond));
		} else {
			bufferText = LanguageManager.getInstance().getString("video_bufere_info_zero");
			bufferInfoTempList.add("0");
		}
		totalBufferText = String.valueOf(totalBufferSecond);
		resultFlag = bufferInfoTempList.toString();
		String temp = totalBufferText + "(ms)" + DELIMITER + playCount + DELIMITER + resultFlag + "(s)" + DELIMITER
				+ NetworkUtil.shortDecimalFormat.format(totalBufferSecond * 1.0 / 1000) + "(s)" + DELIMITER;
		// The total includes the negative codes, so a list such as ["-1103"] sums to -1103 and is
		// marked "fail", as is an empty list.
		if (totalBufferSecond > 0) {
			temp = temp + "success";
		} else {
			temp = temp + "fail";
		}
		return bufferText + "|result|" + temp + "|kpi";
	}

	/**
	 * @Description: 获取所有时延值
	 */
	private String getAllDelayStr() {
		// Chooses the delay list for the report: when nothing was recorded, it adds one code based
		// on the video-tag, play and buffer flags; recorded delays without any play time are
		// replaced by -1103.
		String allDelayStr = "-330";
		try {
			if (playDelays.size() <= 0) {
				CommonUtils.appendLog(AppState.videoLogPath, "getAllDelayStr=111videoTag=" + isVideoTag + "=1111=doPlaying==" + isDoPlaying + "==isBuffer=="
						+ isBuffering + "==isPlay==" + isPlaying + "===currentCount===" + currentCount + "\r\n", true);
				// isDoPlaying is cleared in onPlayResumed, so the inner branch covers pages where
				// playback once resumed. If neither inner condition matches, the list stays empty
				// and the method falls back to "-330".
				if (isVideoTag) {
					if (!isDoPlaying) {
						if (isBuffering && !isPlaying) {
							playDelays.add("-1103");
							statusCode = "1103";
						}
						if (!isBuffering && !isPlaying && currentCount > 0) {
							playDelays.add("0");
							statusCode = "200";
							// The "0" delay case sets firstBufferTime to startTime, so the
							// first-buffer offset column in writeReport becomes 0.
							firstBufferTime = startTime;
						}
					} else {
						// A type 0 page takes precedence over WebVideoTestFragment.pauseType;
						// pauseType values 1, 2 and 3 each map to their own code, and anything
						// else gives -330.
						int videoType = getVideoType();
						if (videoType == 0) {
							playDelays.add("-1104");
							statusCode = "1104";
						} else if (WebVideoTestFragment.pauseType == 1) {
							statusCode = "1108";
							int delay = 1108 * -1;
							playDelays.add(String.valueOf(delay));
						} else if (WebVideoTestFragment.pauseType == 2) {
							statusCode = "1107";
							int delay = 1107 * -1;
							playDelays.add(String.valueOf(delay));
						} else if (WebVideoTestFragment.pauseType == 3) {
							statusCode = "1109";
							int delay = 1109 * -1;
							playDelays.add(String.valueOf(delay));
						} else {
							playDelays.add("-330");
							statusCode = "330";
							statusCode2 = "330";
						}

					}
				} else {
					playDelays.add("-1102");
					statusCode = "1102";
					statusCode2 = "330";
				}
			} else {
				CommonUtils.appendLog(AppState.videoLogPath, "总的时延信息===1111==00000======：" + playDelays.toString() + "\r\n", true);
				// Measured delays without any recorded play time are replaced by -1103 unless one
				// of the listed failure codes is already present. For example, ["450"] becomes
				// ["-1103"], with playCount 1 and urlBufferMap cleared.
				if (playTimes != null && playTimes.size() <= 0) {
					if (!playDelays.contains("-1101")
							&& !playDelays.contains("-1102")
							&& !playDelays.contains("-1103")
							&& !playDelays.contains("-1104")
							&& !playDelays.contains("-2010")
							&& !playDelays.contains("-1108")
							&& !playDelays.contains("-1107")
							&& !playDelays.contains("-1109")) {
						playDelays.clear();
						playDelays.add("-1103");
						statusCode = "1103";
						playCount = 1;
						urlBufferMap.clear();
						CommonUtils.appendLog(AppState.videoLogPath, "总的时延信息=======1111====：" + playDelays.toString() + "\r\n", true);
					}
				}
			}
			CommonUtils.appendLog(AppState.videoLogPath, "总的时延信息===========：" + playDelays.toString() + "\r\n", true);
			// List.toString joins with ", ", so ["450","300"] gives "450, 300".
			allDelayStr = playDelays.toString().replace("[", "").replace("]", "").trim();
		} catch (Exception e) {
			allDelayStr = "-330";
			statusCode = "330";
			statusCode2 = "330";
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(allDelayStr)) {
			allDelayStr = "-330";
		}
		return allDelayStr;
	}

	/**
	 * @Description: 更新状态栏上的实时信息
	 */
	void updateRealTimeInfo() {
		// This uid's byte count is turned into a rate from the change since the previous call. A
		// 262144-byte change gives 262144*8/1048576 = 2.00; the first call only sets the baseline.
		double totalTrafficBytes = TrafficCounter.getUidUploadBytes(uid) + TrafficCounter.getUidDownloadBytes(uid);
		if (lastFlux != 0) {
			//当前流量
			lastFluxRate = NetworkUtil.twoDecimalFormat.format((totalTrafficBytes - lastFlux) * 8 / (1024 * 1024.0));
		}
		lastFlux = totalTrafficBytes;
		lastCheckTime = System.currentTimeMillis();
		// progressKpi shows elapsed ms, play count, the first delay (or 0) and the video URL; the
		// progress and rate fields are added below.
		if (playDelays != null && playDelays.size() > 0) {
			AppState.progressKpi = String.valueOf(lastCheckTime - testStartTime) + "(ms)" + DELIMITER + playCount + DELIMITER + playDelays.get(0) + "(ms)"
					+ DELIMITER + currentVideoUrl;
		} else {
			AppState.progressKpi = String.valueOf(lastCheckTime - testStartTime) + "(ms)" + DELIMITER + playCount + DELIMITER + "0" + "(ms)" + DELIMITER
					+ currentVideoUrl;
		}
		try {
			// Elapsed time divided by the planned total of URLs times the maximum duration. For
			// example, 90000 ms with 3 URLs at 60 s gives 9000000/180000 = 50%. A zero divisor
			// throws and is caught, leaving progressKpi without these two fields.
			long progress = ((lastCheckTime - testStartTime) * 100) / (AppState.urlList.size() * AppState.maxDurationSeconds * 1000);
			if (progress > 100) {
				progress = 100;
			}
			AppState.progressKpi = AppState.progressKpi + DELIMITER + progress + "%" + DELIMITER + lastFluxRate;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A stop request stops the task once and then clears the flag. The status is 1171 when
		// stopType is 0, otherwise 1170.
		if (AppState.stopRequested && isRunning) {
			CommonUtils.appendLog(AppState.videoLogPath, "==realTimeDataInfo====VideoTestSettings.isMuasulStop=VideoTestSettings.types==！" + AppState.stopType
					+ "\r\n", true);

			try {
				if (AppState.stopType == 0) {
					statusCode = "1171";
				} else {
					statusCode = "1170";
				}
				stopTask();
				AppState.stopRequested = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查页面是否加载超时
	 */
	void checkPageLoadTimeout() {

		// The isYoukuPage branch injects the source-code script only on the first timeout
		// (isPageBlank guards it) but starts a new HtmlTimeoutRunnable every time.
		if (isYoukuPage) {
			CommonUtils.appendLog(AppState.videoLogPath, "==html=pageTimeOutToStop=isBlank==" + isPageBlank + "\r\n", true);
			if (!isPageBlank) {
				injectSourceCodeScript();
				isPageBlank = true;
			}
			new Thread(new HtmlTimeoutRunnable(this)).start();
		} else {
			CommonUtils.appendLog(AppState.videoLogPath, "========页面加载超时==video_webview.getProgress()===" + webView.getProgress() + "==doPlaying===="
					+ isDoPlaying + "\r\n", true);

			// The other pages are retried only while progress is below 100 and playback has not
			// resumed, and only for video-tag pages or types 2 and 3; pageRetryCount restarts at 0
			// for each retry thread.
			if (webView.getProgress() < 100 && isDoPlaying) {
				CommonUtils.appendLog(AppState.videoLogPath, "========页面加载超时==video_webview.getProgress()===" + webView.getProgress() + "==doPlaying===="
						+ isDoPlaying + "\r\n", true);
				pageRetryCount = 0;
				if (isVideoTag || getVideoType() == 2 || getVideoType() == 3) {
					pageLoadThread = new Thread(new PageLoadRetryRunnable(this));
					pageLoadThread.start();
				}
			}
		}
	}

	void pageLoadTimeoutStop() {
		// -1101 is added only when nothing was recorded, so any measured delays stay in the
		// report; the status codes are overwritten in every case.
		if (playDelays.size() <= 0) {
			playDelays.add("-1101");
		}
		CommonUtils.appendLog(AppState.videoLogPath, "===页面加载超时开始停止==pageLoadErrorFinish==\r\n", true);
		statusCode = "1101";
		statusCode2 = "2301";
		finishTest();
	}

	/**
	 * @Description: 视频类型
	 */
	int getVideoType() {
		// Returns 0 when the URL contains any of the first five listed substrings, 3 for the last
		// one, and 1 otherwise, including for a null or empty URL.
		int videoType = 1;
		if (!TextUtils.isEmpty(currentVideoUrl)) {
			if (currentVideoUrl.contains("ifeng") || currentVideoUrl.contains("youku") || currentVideoUrl.contains("tudou")
					|| currentVideoUrl.contains("bilibili") || currentVideoUrl.contains("miguvideo")) {
				videoType = 0;
			} else if (currentVideoUrl.contains("utovr")) {
				videoType = 3;
			}
		}
		return videoType;
	}

	String pickRandomUrl() {
		String defaultUrl = "--";
		try {
			// A line is picked at random from the file named by localFilePath. The video file is
			// consulted only when localFilePath is set but its file is missing.
			if (!TextUtils.isEmpty(AppState.localFilePath)) {
				File file = new File(AppState.localFilePath);
				if (file.exists()) {
					List<String> localUrls = CommonUtils.readNonEmptyLines(file);
					if (localUrls != null && localUrls.size() > 0) {
						Random rand = new Random();
						int index = rand.nextInt(localUrls.size());
						defaultUrl = localUrls.get(index);
					}
				} else if (!TextUtils.isEmpty(AppState.videoFilePath)) {
					File videoFile = new File(AppState.videoFilePath);
					if (videoFile.exists()) {
						List<String> videoUrls = CommonUtils.readNonEmptyLines(videoFile);
						if (videoUrls != null && videoUrls.size() > 0) {
							Random rand = new Random();
							int index = rand.nextInt(videoUrls.size());
							defaultUrl = videoUrls.get(index);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			defaultUrl = "--";
		}
		// A failed pick, or a line holding the "getCtpHTTPUrl" placeholder text, is replaced by
		// the fixed page URL below.
		if ("--".equals(defaultUrl) || defaultUrl.contains("getCtpHTTPUrl")) {
			defaultUrl = "http://m.le.com/vplay_27692914.html";
		}
		CommonUtils.appendLog(AppState.videoLogPath, "=====defaultUrls===" + defaultUrl + "\r\n", true);
		return defaultUrl;
	}

	void onRegularUrlFail() {
		CommonUtils.appendLog(AppState.videoLogPath, "=====regularUrlFail===\r\n", true);
		// Queues a randomly picked fallback URL and records statusCode2 1190. The page timeout is
		// cancelled before the blank page loads, so it cannot fire for the abandoned page.
		String url = pickRandomUrl();
		regularUrls.add(url);
		statusCode2 = "1190";
		isRegularUrlOk = false;
		if (pageTimeoutTimer != null) {
			pageTimeoutTimer.cancel();
			pageTimeoutTimer = null;
		}
		webView.loadUrl("about:blank");
	}

	/**
	 * Sums the values; a null list gives 0, and the sum can be negative when codes are included.
	 */
	private long sumLongList(List<Long> list) {
		long result = 0;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				result += list.get(i);
			}
		}
		return result;
	}

	/**
	 * Sums the positive values in a quoted list and expresses them as a percentage of testTime.
	 * "\"300, 500\"" over 60000 ms gives 800*100/60000 = 1.33(%). Double.parseDouble trims the
	 * space after each comma, negative codes are ignored, and a non-positive time or bad input
	 * gives "0(%)".
	 */
	private static String getBufferPercent(String delayStr, long testTime) {
		System.out.println("arg1=======delayStr==000=" + delayStr);
		delayStr = delayStr.replace("\"", "").replace("\"", "");
		System.out.println("arg1=======delayStr===" + delayStr);
		System.out.println("arg1=======testTime===" + testTime);
		String bufferPercent = "0(%)";
		if (testTime > 0) {
			try {
				if (delayStr.contains(",")) {
					String[] delays = delayStr.split(",");
					double delay = 0;
					for (int i = 0; i < delays.length; i++) {
						double temp = Double.parseDouble(delays[i]);
						if (temp > 0) {
							delay += temp;
						}
					}
					bufferPercent = NetworkUtil.twoDecimalFormat.format((delay * 100) / (testTime)) + "(%)";
				} else {
					double delay = Double.parseDouble(delayStr);
					if (delay > 0) {
						bufferPercent = NetworkUtil.twoDecimalFormat.format((delay * 100) / (testTime)) + "(%)";
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				bufferPercent = "0(%)";
			}
		}
		System.out.println("arg1=======bufferPercent===" + bufferPercent);
		return bufferPercent;
	}

	/**
	 * @Description: 读取URL拨测列表
	 */
	private List<String> readUrlList(InputStream inputStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		List<String> urlList = new ArrayList<String>();
		String nextLine;
		while ((nextLine = reader.readLine()) != null) {
			if (nextLine.startsWith("http://") || nextLine.startsWith("https://")) {
				urlList.add(nextLine);
			}
		}
		return urlList;
	}

	private void startBufferTimer(long bufferStartTime) {
		// Each buffering start gets its own thread, which receives the start timestamp of that
		// buffering episode.
		Thread thread = new Thread(new BufferTimeoutRunnable(this, bufferStartTime));
		thread.start();
	}

	private void simulateClick(View v, float x, float y) {
		CommonUtils.appendLog(AppState.videoLogPath, "===优酷开始点击====\r\n", true);
		long downTime = SystemClock.uptimeMillis();
		// Both events share one timestamp and point and go straight to onTouchEvent, which makes a
		// tap without real input; they are recycled once they are delivered.
		final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
		final MotionEvent upEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, x, y, 0);
		v.onTouchEvent(downEvent);
		v.onTouchEvent(upEvent);
		downEvent.recycle();
		upEvent.recycle();
	}

	/**
	 * @Description: 将列表信息写入文件
	 */
	public static void writeListToFile(List<String> urlList, String reportFilePath) {
		// A null list writes nothing and creates no file; otherwise each entry is appended as
		// written by writeGb2312, with no separator added here.
		if (urlList == null) {
			return;
		}
		FileOutputStream fos = null;
		/* 创建要存取的文件 */
		File file = CommonUtils.createFileWithParents(reportFilePath);

		fos = CommonUtils.openAppendStream(file);
		int size = urlList.size();
		for (int i = 0; i < size; i++) {
			String url = urlList.get(i);
			CommonUtils.writeGb2312(url, fos);
		}
		if (fos != null) {
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * @Description: 注入到js对video标签的操作
	 */
	void injectVideoScript(boolean videoTag) {
		// Attaches play, pause, timeupdate, playing and ended listeners to the first video element
		// and forwards them to the "demo" interface that setupWebView registers with
		// VideoEventBridge.
		String baseScript = "javascript: var v=document.getElementsByTagName('video')[0];" + "v.addEventListener('play',function(){window.demo.play();},true);"
				+ "v.addEventListener('pause',function(){window.demo.pause();},true);"
				+ "v.addEventListener('timeupdate',function(){window.demo.timeupdate();},true);"
				+ "v.addEventListener('playing',function(){window.demo.playing();},true);"
				+ "v.addEventListener('ended',function(){window.demo.ended();},true);";
		// webViewType "1" mutes the video by setting its volume to 0.
		if (AppState.webViewType.equals("1")) {
			baseScript += "v.volume=0.0;";
		}
		// 清除页面本地缓存
		if (currentVideoUrl != null && (currentVideoUrl.contains("qq") || currentVideoUrl.contains("tudou"))) {
			baseScript += "var s=window.localStorage;if(s){s.clear();}";
		}
		// 判断是否调用播放
		String finalScript;
		// The script calls play() directly only on type 1 pages; type 0 and type 3 pages are
		// started by the simulated taps below.
		if (videoTag && getVideoType() != 0 && getVideoType() != 3) {
			finalScript = baseScript + "v.play();";
		} else {
			finalScript = baseScript + "";
		}
		if (webView != null) {
			webView.loadUrl(finalScript);
		}

		//点击播放
		if (videoTag && getVideoType() == 0) {
			// On that site, taps use the play-icon position from PlayIconBridge when both
			// coordinates are positive, otherwise a fallback X (a quarter or half of the width)
			// and fallbackTouchY. When isYoukuBtn is set but isYoukuVip is not, no tap happens.
			if (currentVideoUrl.contains("youku")) {
				if (isYoukuBtn) {
					if (isYoukuVip) {
						if (touchX > 0 && touchY > 0) {
							simulateClick(webView, touchX, touchY);
						} else {
							simulateClick(webView, webView.getRight() / 4, fallbackTouchY);
						}
					}
				} else {
					if (touchX > 0 && touchY > 0) {
						simulateClick(webView, touchX, touchY);
					} else {
						simulateClick(webView, webView.getRight() / 2, fallbackTouchY);
					}
				}
			} else {
				simulateClick(webView, webView.getRight() / 2, fallbackTouchY);
			}
			// Moves the fallback tap down 50 px per call, from 100 up to 1000, then wraps to 200,
			// so repeated calls sweep the page.
			fallbackTouchY += 50;
			if (fallbackTouchY > 1000) {
				fallbackTouchY = 200;
			}
		}
		// Type 3 pages get a single tap at the centre of the WebView.
		if (videoTag && getVideoType() == 3) {
			simulateClick(webView, webView.getRight() / 2, webView.getBottom() / 2);
		}
	}

	/**
	 * 获取主机名
	 */
	public static String getHost(String url) {
		String host = "--";
		try {
			if (!"--".equals(url)) {
				URL getUrl = new URL(url);
				host = getUrl.getHost();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return host;
	}

	void onRegularUrlSuccess(List<String> urlList) {
		CommonUtils.appendLog(AppState.videoLogPath, "===regularUrlSucess==\r\n", true);
		// urlListType "1" keeps the first URL, "2" keeps one at random, and anything else keeps
		// all. For "1" and "2" an empty list throws.
		if ("1".equals(AppState.urlListType)) {
			regularUrls.add(urlList.get(0));
		} else if ("2".equals(AppState.urlListType)) {
			Random random = new Random();
			int index = random.nextInt(urlList.size());
			regularUrls.add(urlList.get(index));
		} else {
			regularUrls.addAll(urlList);
		}
		// Both outcomes clear isRegularUrlOk, cancel the page timeout and blank the page.
		isRegularUrlOk = false;
		if (pageTimeoutTimer != null) {
			pageTimeoutTimer.cancel();
			pageTimeoutTimer = null;
		}
		webView.loadUrl("about:blank");
	}

	void setTouchListener(final boolean videoTag) {
		// A new WebViewTouchListener replaces any earlier one and carries the current videoTag
		// value.
		webView.setOnTouchListener(new WebViewTouchListener(this, videoTag));
	}

	@SuppressLint("SetJavaScriptEnabled")
	void loadTestUrl(String url) {
		CommonUtils.appendLog(AppState.videoLogPath, "webview准备加载URL=55555==：" + url + "\r\n", true);
		if (webView != null) {
			// The desktop user agent is used only when isYoukuPage is set and userAgentType is
			// "PC"; every other load uses the mobile agent.
			if (isYoukuPage && "PC".equals(userAgentType)) {
				// 微软浏览器
				webView.getSettings().setUserAgentString("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.0)");
			} else {
				// 安卓浏览器
				webView.getSettings().setUserAgentString(
						"Mozilla/5.0 (Linux; Android 5.1.1; Redmi 3 Build/LMY47V; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/51.0.2704.81 Mobile Safari/537.36");
			}
			webView.loadUrl(url);
		}
		// The page timeout starts on every call, even when webView is null and nothing was loaded.
		startPageTimeoutTimer();
	}

	/**
	 * @Description: 判断是否为优酷下载链接
	 */
	boolean isYoukuLink(String url) {
		// True only when the URL contains the same site substring that getVideoType checks and
		// also has a download page, that app scheme or an "spm=" parameter.
		if (url.contains("youku")
				&& (url.contains("download.html") || url.startsWith("youku://") || url.contains("spm="))) {
			return true;
		}
		return false;
	}

	/**
	 * @Description: 跟随302跳转解析链接
	 */
	String resolveRedirect(String link) {
		// Follows 302 redirects by hand with auto-follow off, with 10 s connect and read timeouts
		// per hop. A->302 B->302 C(200) returns C; a Location without http(s) is returned as it
		// is, a non-302 status in the chain gives "--", and an exception or a first status other
		// than 302 returns the input link.
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(link).openConnection();
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.connect();
			if (connection.getResponseCode() != 200 && connection.getResponseCode() == 302) {
				int code = connection.getResponseCode();
				String location;
				do {
					if (code != 302) {
						return "--";
					}
					location = connection.getHeaderField("Location");
					if (!location.contains("http://") && !location.contains("https://")) {
						return location;
					}
					connection.disconnect();
					connection = (HttpURLConnection) new URL(location).openConnection();
					connection.setInstanceFollowRedirects(false);
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.connect();
					code = connection.getResponseCode();
				} while (code != 200);
				link = location;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return link;
	}

	/**
	 * Returns the first http(s) line of a 200 response body; any other status, an empty list or an
	 * error returns the input link.
	 */
	String fetchFirstUrl(String link) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(link);
			connection = (HttpURLConnection) url.openConnection();
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.connect();
			//获取响应状态码
			if (connection.getResponseCode() == 200) {
				List<String> list = readUrlList(connection.getInputStream());
				if (list != null && list.size() > 0) {
					return list.get(0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return link;
	}

	void startUrlFetch(String link) {
		// The fetch runs on a new thread because UrlFetchRunnable does the blocking network calls.
		Thread thread = new Thread(new UrlFetchRunnable(this, link));
		thread.start();
	}

	void initTest() {
		// 读取json文件
		try {
			// The script file is optional: a load failure leaves scriptJsonList unset and setup
			// continues.
			scriptJsonList = CommonUtils.loadTestBeans(context, "OTSScript_video_v1.0.0.json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonUtils.readLinesInto(context, new File(AppState.protocolFilePath), "videoProtocol.txt", protocolLines2, protocolLines);
		protocolHandler = new LinkExtractor();
		// resetTestData allocates playDelays and the other lists, so it must run before the -2010
		// code is added below.
		resetTestData();
		/* 判断网络是否连接 */
		if (!NetworkUtil.isNetworkConnected(context)) {
			//断网异常
			playDelays.add("-2010");
			// The no-network path registers no receivers and no bridge; release checks both
			// receivers for null before unregistering.
			CommonUtils.appendLog(AppState.videoLogPath, "=======停止测试原因======无网,\r\n", true);
			stopTask();
		} else {
			startTestTimers();
			// 注册监听器
			try {
				screenOffReceiver = new ScreenOffReceiver(this);
				IntentFilter screenOffFilter = new IntentFilter();
				screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
				context.registerReceiver(screenOffReceiver, screenOffFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				phoneStateReceiver = new PhoneStateReceiver(this);
				IntentFilter phoneStateFilter = new IntentFilter();
				phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
				context.registerReceiver(phoneStateReceiver, phoneStateFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			initBridge();
		}
	}

	/**
	 * @Description: 重命名截图
	 */
	private void renameScreenshots(String fixed) {
		// For summary name "r.summary.csv", URL index 2 and code -1103, the first file gets the
		// name "r.screenshot_2_1_(-1103).png".
		String rename = AppState.summaryReportName.replace(".summary.csv", ".screenshot");
		if (screenshotPaths != null && screenshotPaths.size() > 0) {
			int size = screenshotPaths.size();
			for (int i = 0; i < size; i++) {
				String newName = rename + "_" + currentUrlIndex + "_" + (i + 1) + "_" + "(" + fixed + ").png";
				File oldFile = new File(screenshotPaths.get(i));
				String path = oldFile.getParent();
				oldFile.renameTo(new File(path + newName));
			}
		}
	}

	/**
	 * @Description: ip解析
	 */
	String resolveIp(String domain) {
		// Resolves currentHost, which isIpAddress sets, rather than the argument; "--" or a failed
		// lookup gives "--".
		String ip = "--";
		if (!"--".equals(currentHost)) {
			// A cache TTL of 0 makes each lookup query DNS again instead of reusing a cached
			// address.
			Security.setProperty("networkaddress.cache.ttl", "0");
			try {
				ip = InetAddress.getByName(currentHost).getHostAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ip;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void resetTestData() {
		// Builds the per-test collections once per initTest; resetTestState later clears them per
		// URL and needs them to be non-null.
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		/* 重置测试数据 */
		screenshotCount = 0;
		urlResultList = new ArrayList<String>();
		resourceBeans = new ArrayList<ResourceBean>();
		resourceUrls = new ArrayList<ResourceUrl>();
		isFirstWriteReport = true;
		currentPartTime = 0;
		lastPlayUrl = "--";
		screenshotPaths = new ArrayList<String>();
		isFirstDelay = true;
		urlBufferMap = new HashMap<String, List<String>>();
		currentBufferList = new ArrayList<String>();
		testUrls = new ArrayList<String>();
		bufferStartTimes = new ArrayList<Long>();
		playTimes = new ArrayList<Long>();
		urlPlayList = new ArrayList<String>();
		resultStore = new IntStack();
		playDelays = new ArrayList<String>();
		urlDelayMap = new HashMap<String, List<String>>();
		urlList = new ArrayList<String>();
		testStartTime = 0;
		lastCheckTime = 0;
		lastFlux = 0.0;
		lastFluxRate = "0";
		isRunning = true;
		touchX = 0;
		touchY = 0;
		averageDelayList = new ArrayList<String>();
		// Loads the strings for AppState.language so that later report text uses that language.
		LanguageManager.getInstance().loadLanguage(WebVideoTester.class, AppState.language);
	}

	private void startTestTimers() {
		// setupWebView runs first so the bridges and clients are in place before any timer or
		// thread touches the page; an existing monitor thread is interrupted before it is
		// replaced.
		setupWebView();
		startTrafficTimer();
		if (monitorThread != null) {
			monitorThread.interrupt();
			monitorThread = null;
		}
		monitorThread = new MonitorThread(this);
		monitorThread.start();
	}

	void resetPageState() {
		// Per page load: clears the load flags and queued regular URLs and resets the progress
		// bar; regularUrls is created when it is still null.
		isPageLoaded = false;
		isUrlLoaded = false;
		isRegularUrlOk = true;
		isPageBlank = false;
		isYoukuPage = false;
		logUrl = null;
		if (regularUrls == null) {
			regularUrls = new ArrayList<String>();
		}
		regularUrls.clear();
		if (progressBar != null) {
			progressBar.setProgress(0);
		}
	}

	void resetTestState() {
		// Per URL run: restores every per-run flag, counter and list, and then starts the duration
		// timer and the flux timer. Each call creates new Timers, so it relies on cancelTimers
		// having run for the previous URL.
		isInitedFlag = false;
		isFirstSuccess = true;
		isIpOverride = false;
		canFinish = true;
		canScreenshot = true;
		fallbackTouchY = 100;
		isFirstBuffer = true;
		businessUrl = "--";
		businessIp = "--";
		errorCode = -330 + "";
		lastPlayUrl = "--";
		screenshotPaths.clear();
		isFirstDelay = true;
		overrideIp = "--";
		currentPartTime = 0;
		tempUrlTime = 0;
		lastUrlTime = 0;
		urlResultList.clear();
		resourceUrls = new ArrayList<ResourceUrl>();
		currentResource = new ResourceBean();
		resultSummary = "";
		reqCount = 0;
		urlBufferMap.clear();
		pageLoadCount = 0;
		isFirstUrl = true;
		currentBufferList = new ArrayList<String>();
		currentUrl = "";
		currentVideoUrl = null;
		reportFlag = null;
		bufferInfo = "";
		lastDelay = "--";
		isFirstTest = true;
		isFirstFluxOverLimit = true;
		isSingleUrlTestFinish = false;
		isVideoPaused = false;
		currentCount = 0;
		currentCount2 = 0;
		if (resultStore != null) {
			resultStore.clear();
			resultStore.push(currentCount);
		}
		statusCode = "200";
		statusCode2 = "200";
		playDelays.clear();
		testUrls.clear();
		bufferStartTimes.clear();
		playTimes.clear();
		urlPlayList.clear();
		isReady = true;
		isStopped = false;
		isRegularUrlFailed = false;
		isVideoEnded = false;
		isDoPlaying = true;
		isPlayStarted = true;
		isPlaying = false;
		isBuffering = false;
		isBufferStarted = false;
		isVideoTag = false;
		isYoukuVip = false;
		isYoukuBtn = false;
		isFirstWriteReport = true;

		startTime = 0;
		endTime = 1;

		firstBufferTime = 0;
		bufferStartTime = 0;
		bufferEndTime = 0;
		bufferDuration = 0;
		playCount = 0;
		bufferText = "";
		/** 初始流量 */
		initTrafficBytes = 0;
		/** 结束流量 */
		finalTrafficBytes = 0;
		otherFluxText = "";
		totalFluxText = "";
		isFirstPlay = true;
		extraTime = 0;
		touchX = 0;
		touchY = 0;
		// The traffic baselines are taken in startFluxTimerTask, after the counters above are
		// zeroed.
		startFluxTimer();
		startFluxTimerTask();
	}

	private void injectPlayIconScript() {
		if (webView != null) {
			// Reports the left and top of the play icon element through the "playIcon" bridge;
			// injectVideoScript uses these as tap coordinates.
			String getPlayIconScript = "javascript: var v=document.getElementsByClassName('x-video-play-ico i-pause')[0];if(v != 'undefined'){window.playIcon.getPlayIcon(v.getBoundingClientRect().left,v.getBoundingClientRect().top);}";
			webView.loadUrl(getPlayIconScript);
		}
	}

	/**
	 * @Description: 获取地址信息
	 */
	private void injectGetUrlScript() {
		if (webView != null) {
			// Sends currentSrc, src, duration and readyState of the first video element to the
			// "getUrl" bridge.
			String getUrlScript = "javascript: var v=document.getElementsByTagName('video')[0];if(v != 'undefined'){window.getUrl.getRealUrl(v.currentSrc,v.src,v.duration,v.readyState);}";
			webView.loadUrl(getUrlScript);
		}
	}

	private void injectYoukuVipScript() {
		if (webView != null) {
			String script = "javascript: var v=document.getElementsByClassName('x-btn x-btn-try');if(v != 'undefined'){window.getYouKuBtn.isYouKuVipVideoBtn();}";
			webView.loadUrl(script);
		}
	}

	private void injectYoukuBtnScript() {
		if (webView != null) {
			String script = "javascript: var v=document.getElementsByClassName('x-btn');if(v != 'undefined'){window.getYouKuBtn.isYouKuVipBtn();}";
			webView.loadUrl(script);
		}
	}

	/**
	 * @Description: 获取页面源码
	 */
	void injectSourceCodeScript() {
		if (webView != null) {
			// Passes the body's innerHTML, wrapped in head tags, to the "videoSourceCode" bridge.
			String obtainHtmlScript = "javascript:window.videoSourceCode.getSourceCode('<head>'+document.getElementsByTagName('body')[0].innerHTML+'</head>');";
			webView.loadUrl(obtainHtmlScript);
		}
	}

	/**
	 * @Description: 启动定时器 实时更新测试信息
	 */
	void startRealTimeTimer() {
		// The timer is reused when it exists, but each call schedules another RealTimeTask at 1 s
		// intervals, and each task is given the timer.
		if (realTimeTimer == null) {
			realTimeTimer = new Timer();
		}
		TimerTask realTimeDataTask = new RealTimeTask(this, realTimeTimer);
		realTimeTimer.schedule(realTimeDataTask, 0, 1000);
	}

	/**
	 * @Description: 启动测试时长定时器
	 */
	private void startFluxTimer() {
		// Schedules TestDurationTask once, maxDurationSeconds after this call: 60 gives 60000 ms.
		// cancelTimers stops it through bufferTimer.
		bufferTimer = new Timer();
		bufferTimeoutTask = new TestDurationTask(this);
		bufferTimer.schedule(bufferTimeoutTask, AppState.maxDurationSeconds * 1000);
	}

	/**
	 * @Description: 流量定时器
	 */
	private void startTrafficTimer() {
		// testStartTime is set here and is the baseline for the elapsed time and progress in
		// updateRealTimeInfo. TrafficTask runs at once and then every 3 s.
		testStartTime = System.currentTimeMillis();
		trafficTimer = new Timer();
		trafficTimerTask = new TrafficTask(this);
		trafficTimer.schedule(trafficTimerTask, 0, 3000);
	}

	/**
	 * @Description: 启动页面超时定时器
	 */
	private void startPageTimeoutTimer() {
		pageTimeoutTimer = new Timer();
		pageTimeoutTask = new PageTimeoutTask(this);
		// channelPageTimeout is a string of whole seconds. A non-numeric value throws here. The task
		// fires once.
		pageTimeoutTimer.schedule(pageTimeoutTask, Integer.parseInt(AppState.channelPageTimeout) * 1000);
	}

	/**
	 * @Description: 启动流量定时器
	 */
	private void startFluxTimerTask() {
		/*记录初始流量*/
		initTrafficBytes = TrafficCounter.getUidUploadBytes(uid) + TrafficCounter.getUidDownloadBytes(uid);
		// Both baselines are read before FluxTask starts, so its first call at time 0 sees
		// near-zero usage.
		initOtherFlux = TrafficCounter.getTotalBytes();
		fluxTimer = new Timer();
		fluxTimerTask = new FluxTask(this);
		fluxTimer.schedule(fluxTimerTask, 0, 1000);
	}

	/**
	 * @Description: 更新流量信息
	 */
	void updateFlux() {
		injectGetUrlScript();
		// Needs a non-null currentVideoUrl. The three extra scripts are injected only for that one
		// site's pages, while playback has not resumed and the page is not in isYoukuPage mode.
		if (currentVideoUrl.contains("youku") && !isYoukuPage && isDoPlaying) {
			injectYoukuVipScript();
			injectYoukuBtnScript();
			injectPlayIconScript();
		}

		finalTrafficBytes = TrafficCounter.getUidUploadBytes(uid) + TrafficCounter.getUidDownloadBytes(uid);
		long totalTrafficBytes = TrafficCounter.getTotalBytes();

		/*应用流量*/
		long currentTrafficBytes = finalTrafficBytes - initTrafficBytes;
		// otherFluxText is this uid's traffic since the baseline, and totalFluxText is the rest of
		// the device's traffic. A uid using 5 MiB out of 7 MiB in total gives "5.00" and "2.00".
		long testTotalTrafficBytes = totalTrafficBytes - initOtherFlux;
		totalFluxText = NetworkUtil.twoDecimalFormat.format((testTotalTrafficBytes - currentTrafficBytes) / (1024 * 1024.0));
		otherFluxText = NetworkUtil.twoDecimalFormat.format((currentTrafficBytes) / (1024 * 1024.0));
		AppState.statusLines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()) + "总流量以及背景流量：\"" + otherFluxText + ","
				+ totalFluxText + "\"" + "MB");
		// isFirstPlay ensures a single PlayThread per run, started with the first test URL as soon
		// as one exists.
		if (testUrls.size() > 0 && isFirstPlay) {
			isFirstPlay = false;
			playThread = new PlayThread(this, testUrls.get(0));
			playThread.start();
		}

		/* 测试流量达到上限后结束测试 **/
		if (isFirstFluxOverLimit && playDelays.size() >= 1 && AppState.maxFlux != 0
				&& (finalTrafficBytes - initTrafficBytes) / 1048576L > AppState.maxFlux) {
			CommonUtils.appendLog(AppState.videoLogPath, "超过测试流量：" + (double) ((finalTrafficBytes - initTrafficBytes) / 1048576L) + "\r\n", true);
			isFirstFluxOverLimit = false;
			finishTest();
		}
	}

	/**
	 * 记录缓冲开始
	 */
	void onBufferStart() {
		// The isBuffering guard ignores repeated start events until onPlayResumed clears it.
		// Message 1001 goes to the UI thread, and a timeout thread starts except for URLs
		// containing the one excluded substring.
		if (!isBuffering) {
			isBuffering = true;
			isBufferStarted = true;
			bufferStartTime = System.currentTimeMillis();
			Message msg = new Message();
			msg.what = 1001;
			mainHandler.sendMessage(msg);
			if (currentVideoUrl != null && !currentVideoUrl.contains("sina")) {
				startBufferTimer(bufferStartTime);
			}
		}
	}

	void onBufferTimeout() {
		CommonUtils.appendLog(AppState.videoLogPath, "====VideoBufferTimeOut======\r\n", true);
		playDelays.add("-1106");
		statusCode = "1106";
		statusCode2 = "200";
		finishTest();
	}

	void onPlayResumed() {
		// Acts only after onBufferStart. A start at 1000 ms and a resume at 1850 ms add "850" to
		// playDelays and currentBufferList; the first resume also sets firstBufferTime.
		if (isBuffering) {
			isDoPlaying = false;
			isBufferStarted = false;
			if (isFirstBuffer) {
				firstBufferTime = System.currentTimeMillis();
				isFirstBuffer = false;
			}
			isPlaying = true;
			playCount++;
			bufferEndTime = System.currentTimeMillis();
			bufferDuration = Math.abs(bufferStartTime - bufferEndTime);
			playDelays.add(Long.toString(bufferDuration));

			if (currentBufferList != null) {
				currentBufferList.add(Long.toString(bufferDuration));
			}
			// The same list object is stored for every put under currentUrl, so later durations
			// are visible through the map without another put.
			urlBufferMap.put(currentUrl, currentBufferList);
			// The first resume on a new URL marks tempUrlTime for the duration in writeReport;
			// FirstPlayRunnable starts only once per run.
			if (!currentUrl.equals(lastPlayUrl)) {
				tempUrlTime = System.currentTimeMillis();
				lastPlayUrl = currentUrl;
				if (isFirstDelay) {
					isFirstDelay = false;
					new Thread(new FirstPlayRunnable(this)).start();
				}
			}
			Message msg = new Message();
			msg.what = 1000;
			mainHandler.sendMessage(msg);
			isBuffering = false;
		}
	}

	void logBuffering() {
		AppState.statusLines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()) + "正在缓冲......");
	}

	public void initBridge() {
		if (activity == null) {
			return;
		}
		// Without an activity no watcher is registered, and clearTest skips the unregister call.
		activityWatcher = new ActivityWatcher(activity);
		activityWatcher.register(activity.getApplication(), new ActivityStateListener(this));
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init(Activity mainActivity, Context mainContext, int uid, WebView webView,
			ProgressBar progressBar, VideoTestCallback testCallback, FrameLayout fullScreenContainer) {
		// Only stores references and posts message 0; initTest must follow, because it needs
		// context and webView.
		activity = mainActivity;
		context = mainContext;
		this.webView = webView;
		this.fullScreenContainer = fullScreenContainer;
		this.progressBar = progressBar;
		this.testCallback = testCallback;
		this.uid = uid;
		mainHandler.sendEmptyMessage(0);
	}

	public boolean isIpAddress(String str) {
		boolean flag = false;
		if (str.toLowerCase().contains("http://") || str.toLowerCase().contains("https://")) {
			currentHost = str.split("/")[2];
		} else {
			if (str.startsWith("/")) {
				currentHost = str.split("/")[1];
			} else {
				currentHost = str.split("/")[0];
			}
		}
		if (currentHost.contains(":")) {
			currentHost = currentHost.split(":")[0];
		}
		if (currentHost.length() < 7 || currentHost.length() > 15 || "".equals(currentHost)) {
			return flag;
		}
		Pattern pattern = Pattern
				.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
		Matcher matcher = pattern.matcher(currentHost);
		flag = matcher.find();
		return flag;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setupWebView() {
		if (webView == null) {
			// Creates a WebView from context only when init was given none; the interface names
			// below match the window.* names used by the injected scripts.
			webView = new WebView(context);
		}
		if (webView != null) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT >= 21) {
				webSettings.setMixedContentMode(-1);
			}
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setSupportZoom(true);
			webSettings.setSavePassword(false);
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
			webView.addJavascriptInterface(new VideoEventBridge(this), "demo");
			webView.addJavascriptInterface(new RealUrlBridge(this), "getUrl");
			webView.addJavascriptInterface(new PlayIconBridge(this), "playIcon");
			webView.addJavascriptInterface(new YoukuButtonBridge(this), "getYouKuBtn");
			webView.addJavascriptInterface(new SourceCodeBridge(this), "videoSourceCode");
			webView.setWebViewClient(new VideoWebViewClient(this));
			webView.setWebChromeClient(new VideoChromeClient(this));
		}
	}

	public void stopTest() {
		// The WebView shutdown is posted to its UI thread, while StopThread does the rest in the
		// background; webView must be non-null here.
		webView.post(new StopWebViewRunnable(this));
		CommonUtils.appendLog(AppState.videoLogPath, "====测试结束开始停止==22222222====\r\n", true);
		stopThread = new StopThread(this);
		stopThread.start();
		CommonUtils.appendLog(AppState.videoLogPath, "====测试结束开始停止==3333333333====\r\n", true);
	}

	public void finishTest() {
		// canFinish limits this to one call per run, and resetTestState reopens it. isVideoPaused
		// is set so that stopTask does not call finishTest again.
		if (canFinish) {
			canFinish = false;
			CommonUtils.appendLog(AppState.videoLogPath, "====测试结束开始停止======\r\n", true);
			isVideoPaused = true;
			isFirstUrl = false;
			try {
				stopVideo();
				CommonUtils.appendLog(AppState.videoLogPath, "====测试结束开始停止==111111====\r\n", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stopTask() {
		CommonUtils.appendLog(AppState.videoLogPath, "stopTask==isVideoPause=" + isVideoPaused + "==isSingleUrlTestFinish===" + isSingleUrlTestFinish + "\r\n",
				true);
		// Marks the run stopped and finishes it unless finishTest already ran, then always starts
		// a StopTaskRunnable thread.
		isRegularUrlOk = false;
		isRunning = false;
		if (!isVideoPaused) {
			finishTest();
		}
		new Thread(new StopTaskRunnable(this)).start();
	}

	public void release() {
		// Appends a final "100%" progress field, builds finalKpi, stops the monitor and traffic
		// workers and unregisters the receivers that initTest registered.
		isPlaying = true;
		AppState.progressKpi = AppState.progressKpi + DELIMITER + "100%" + DELIMITER + lastFluxRate;
		try {
			// Output URL type "0" clears finalKpi. Other types store the encoded result followed by
			// the average buffer percentage.
			if (AppState.outputUrlType.equals("0")) {
				AppState.finalKpi = "";
			} else {
				AppState.finalKpi = buildResultParams() + DELIMITER + getAverageDelay();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppState.statusLines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()) + LanguageManager.getInstance().getString("end_of_the_video_test"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (monitorThread != null) {
			monitorThread.interrupt();
			monitorThread = null;
		}
		if (trafficTimer != null) {
			trafficTimer.cancel();
			trafficTimer = null;
		}
		if (phoneStateReceiver != null) {
			context.unregisterReceiver(phoneStateReceiver);
		}
		if (screenOffReceiver != null) {
			context.unregisterReceiver(screenOffReceiver);
		}
	}
}
