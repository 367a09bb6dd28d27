/*
 * Drives one video test run through the static AppState. setup4test stores the context and calls
 * initData, which resets the shared report lists and KPIs, copies bundle extras into AppState and
 * derives sibling file paths, then parses the JSON task parameters and builds the URL list.
 * executeTest starts a tester chosen by webViewType, and the caller polls status, KPIs and
 * reports; the obtain report methods return only entries not handed out by the previous call.
 * stopTask raises the stop flag, and teardown4test empties the lists and clears the KPIs.
 * executeTest uses mContext, which only setup4test sets.
 */
package com.chinamobile.ots.videotest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.ots.capacity.ProxyActivity;
import com.chinamobile.ots.videotest.network.AppState;
import com.chinamobile.ots.videotest.network.CommonUtils;
import com.chinamobile.ots.videotest.network.LanguageManager;
import com.chinamobile.ots.videotest.webplayer.WebVideoTester;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for one video test run. setup4test loads parameters into the static AppState,
 * executeTest starts the test, and teardown4test empties the shared lists.
 */
public class OTS_VideoTestDoor {

	/**
	 * Set only by setup4test, and only for a non-null context.
	 */
	public Context mContext;

	/**
	 * Taken from the bundle; when absent, initData falls back to caseVideo.json under external
	 * storage.
	 */
	private String taskItemParamPath = "";// 任务参数文件路径

	private String taskItemParam = "";// 任务参数内容

	/**
	 * The names of videofile.txt, local.txt and protocol.txt are derived from this path.
	 */
	private String taskItemScriptPath = "";// 测试脚本路径

	/**
	 * Holds the entries returned by the last obtainDetailReportInfo call, so the next call can
	 * skip them.
	 */
	private List<String> tempDetailReport;// 分段结果缓存

	private List<String> tempSummaryReport;// 汇总结果缓存

	private List<String> temResourcesReportInfo;// 资源结果缓存
	
	/**
	 * initData overwrites this from the bundle and restores "vertical" when the value is empty.
	 */
	String orientation = "vertical";
	
	
	// 从JSON获取配置文件设置
	private void getSettingFromJson(String data) throws JSONException {
		// Each of the first six keys is required; a missing one throws JSONException, which skips
		// the later keys and setFileList, and setup4test returns "fail".
		JSONObject paramObject = new JSONObject(data);
		JSONObject taskitempara = paramObject.getJSONObject("taskitempara");
		AppState.linkName = taskitempara.getString("linkname");
		AppState.addrType = taskitempara.getString("addrtype");
		AppState.runTimes = taskitempara.getInt("runtime");
		AppState.maxDurationSeconds = taskitempara.getInt("testtime");
		AppState.timeoutSeconds = taskitempara.getInt("statustimeout");
		AppState.taskInterval = taskitempara.getInt("taskinterval");

		// From here keys are optional: showresult defaults to true and webviewtype to "4", and the
		// rest keep their earlier AppState values when absent or unparsable.
		try {
			AppState.showResult = taskitempara.getBoolean("showresult");
		} catch (Exception e) {
			AppState.showResult = true;
			e.printStackTrace();
		}
		try {
			AppState.webViewType = taskitempara.getString("webviewtype");
		} catch (Exception e) {
			AppState.webViewType = "4";
			e.printStackTrace();
		}
		
		try {
			// getString also accepts a JSON number, so both "500" and 500 parse; a non-numeric
			// value throws, and the old value is kept.
			AppState.maxFlux = Long.parseLong(taskitempara.getString("maxflu"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppState.outputUrlType = taskitempara.getString("outputurltype");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppState.minVideoLength = Integer.valueOf(taskitempara.getString("minvideolen"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppState.directServiceTest = taskitempara.getString("isdirectservicetest");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppState.maxUrlNumber = taskitempara.getString("maxurlnumber");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppState.channelPageTimeout = taskitempara.getString("channelpagetimeout");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppState.urlListType = taskitempara.getString("urllisttype");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This must run after linkName and addrType are set above, and after initData has set
		// taskItemParamPath.
		setFileList();
		
	}

	// 初始化变量
	private void initData(Bundle bundle) {

		// 初始化变量
		if (AppState.detailReports == null) {
			// The lists are created only when null, so earlier lists are reused here and not
			// emptied; teardown4test empties them.
			AppState.detailReports = new CopyOnWriteArrayList<String>();
		}
		if (AppState.summaryReports == null) {
			AppState.summaryReports = new CopyOnWriteArrayList<String>();
		}
		if (AppState.failedUrls == null) {
			AppState.failedUrls = new CopyOnWriteArrayList<String>();
		}
		if (AppState.statusLines == null) {
			AppState.statusLines = new ArrayList<String>();
		}
		// The caches start empty on each setup, so the first obtain call returns every pending
		// entry.
		tempDetailReport = new ArrayList<String>();
		tempSummaryReport = new ArrayList<String>();
		temResourcesReportInfo = new ArrayList<String>();
		AppState.progressKpi = null;
		AppState.sectionKpi = null;
		AppState.finalKpi = null;
		
		// Cleared so that a stop left over from an earlier run does not end this one.
		AppState.stopRequested = false;

		// 初始化日志相关的变量
		if (bundle.getString("OTSLanguageCode") != null
				&& !bundle.getString("OTSLanguageCode").equals("")) {
			AppState.language = bundle.getString("OTSLanguageCode");
		} else {
			AppState.language = "zh";
		}

		try {
			// 是否显示调试日志的开关，非必传参，不传默认为 true
			AppState.debugLogEnabled = bundle.getBoolean("Debug", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			AppState.urlParams = bundle.getString("uid");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初始化任务参数文件的相关参数
		taskItemParamPath = bundle.getString("taskItemParamPath");
		taskItemScriptPath = bundle.getString("taskItemScriptPath");
		if (bundle.getString("taskItemLogPath") != null) {
			// Without the extra, the earlier taskItemLogPath is kept.
			AppState.taskItemLogPath = bundle.getString("taskItemLogPath");
		}

		try {
			orientation = bundle.getString("orientation");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (bundle.getString("OTSVersionName") != null) {
				// The dots are removed before parsing, so "3.2.1" becomes 321. A non-numeric part
				// throws, the exception is caught, and the earlier value is kept.
				AppState.otsVersion = Integer.valueOf(bundle.getString("OTSVersionName").replace(".", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (bundle.getString("OTSSDKVersionName") != null) {
				AppState.otsSdkVersion = Integer.valueOf(bundle.getString("OTSSDKVersionName").replace(".", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(TextUtils.isEmpty(orientation)){
			orientation = "vertical";
		}
		
		if (bundle.getString("taskItemOutputPath") != null) {
			AppState.summaryReportPath = bundle.getString("taskItemOutputPath");// 汇总报告路径
			
			// The leading slash is kept: "/a/x.summary.csv" gives "/x.summary.csv". With no slash,
			// substring(-1) throws, which makes setup4test return "fail".
			AppState.summaryReportName = AppState.summaryReportPath.substring(AppState.summaryReportPath.lastIndexOf("/"));
							
			File summaryFile = new File(AppState.summaryReportPath);// 汇总报告文件

			// "/a/x.summary.csv" becomes "/a/x.video.log". Without that suffix, the log path
			// equals the summary path.
			AppState.videoLogPath = AppState.summaryReportPath.replace(".summary.csv", ".video.log");

			AppState.summaryReportDir = summaryFile.getParent();
		}

		if (taskItemScriptPath != null) {
			// "/s/Videoscript.txt" gives "/s/videofile.txt", "/s/local.txt" and "/s/protocol.txt".
			// A name without "Videoscript.txt" is left unchanged for all three.
			String videoFilePath = taskItemScriptPath.replace("Videoscript.txt", "videofile.txt");// 视频地址列表文件路径
			String localFilePath = taskItemScriptPath.replace("Videoscript.txt", "local.txt");// 本地文件路径

			String protocolPath = taskItemScriptPath.replace("Videoscript.txt", "protocol.txt");
			
			AppState.videoFilePath = videoFilePath;
			AppState.localFilePath = localFilePath;
			AppState.protocolFilePath = protocolPath;
		}

		if (bundle.getString("taskItemOutputDetailReportPath") != null) {
			// "/r/x.detail.csv" becomes "/r/x.resource.csv".
			AppState.resourceReportPath = bundle.getString("taskItemOutputDetailReportPath")
					.replace(".detail.csv", ".resource.csv");
		}

		try {
			taskItemParam = bundle.getString("taskItemParam");// 任务参数内容
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(taskItemParamPath == null){
			taskItemParamPath = Environment.getExternalStorageDirectory().getPath()+"/ots/VideoDemo/caseVideo.json";
		}
		
		String param = "";
		// Inline taskItemParam takes precedence over the file. With neither, param stays empty,
		// parsing fails, and setup4test returns "fail".
		if (!TextUtils.isEmpty(taskItemParam)) {
			param = taskItemParam;
		} else {
			File file = new File(taskItemParamPath);
			if (file.exists()) {
				param = CommonUtils.readFile(file);// 直接读取流文件
			}
		}
		try {
			getSettingFromJson(param);
		} catch (JSONException e) {
			e.printStackTrace();
			// Rethrown unchecked so that the catch in setup4test marks the setup as failed.
			throw new IllegalArgumentException(e);
		}
		
	}

	// 加载域名地址文件到URL集合
	private void setFileList() {
		AppState.urlList = new ArrayList<String>();
		// Directory part with its trailing slash: "/a/b/c.json" gives "/a/b/".
		String filePath = taskItemParamPath.substring(0, taskItemParamPath.lastIndexOf("/") + 1);
		// addrtype "0" splits linkname on commas. "1" reads lines from the file at
		// AppState.videoFilePath. Any other value leaves the list empty.
		if (AppState.addrType.equals("0")) {
			List<String> urlList = new ArrayList<String>();
			try {
				// split keeps empty middle entries and drops trailing ones: "a,,b," gives [a, "",
				// b].
				urlList = Arrays.asList(AppState.linkName.split(","));
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppState.urlList.addAll(urlList);
		} else if (AppState.addrType.equals("1")) {
			readDownFile(filePath, AppState.urlList);
		}
	}

	// 初始化相关数据以便进行测试
	public String setup4test(Context context, Bundle bundle) {
		// testFinished is what isTestFinish reports, and it is true whenever setup fails.
		AppState.testFinished = false;
		String result = "fail";
		AppState.setupSucceeded = false;

		// Without a context or bundle, nothing is initialised and the run counts as finished at
		// once.
		if (context == null || bundle == null) {
			AppState.testFinished = true;
			return result;
		}
		mContext = context;

		try {
			initData(bundle);
			result = "success";
			AppState.setupSucceeded = true;

		} catch (Exception e) {
			AppState.testFinished = true;
			e.printStackTrace();
		}
		return result;
	}

	// 根据 webview 类型启动视频测试
	public void executeTest() {
		
		System.out.println("==executeTest==000====version： 20205210958===");
		CommonUtils.appendLog(AppState.videoLogPath, "=executeTest==版本号==version： 20205210958===\r\n",true);
		// webViewType comes from webviewtype; "2" and "3" start nothing.
		if (AppState.webViewType.equals("1")) {
			// Type "1" runs the tester with no activity or views, only the application context and
			// the UID.
			new WebVideoTester().init(null, mContext.getApplicationContext(), AppState.getAppUid(mContext), null, null, null, null);
			
		} else if (AppState.webViewType.equals("2")) {
		} else if (AppState.webViewType.equals("3")) {
			
		} else if (AppState.webViewType.equals("4")) {// Video
			// ProxyActivity instantiates the fragment named by class_name and adds it as its
			// content.
			Intent intent = new Intent(mContext, ProxyActivity.class);
			intent.putExtra("capacity_name", "web_video");
			intent.putExtra("class_name", "com.chinamobile.ots.capacity.WebVideoTestFragment");
			mContext.startActivity(intent);
		}
	}

	// 检查当前任务测试状态
	public List<String> checkStatus2() {
		// Returns the shared list itself, so the caller sees later additions.
		return AppState.statusLines;
	}

	// 停止任务
	public void stopTask() {
		AppState.stopRequested = true;
	}

	public void stopTask(Object obj) {
		// obj must be an Integer. Any other type throws before the flag is set, so the task is not
		// stopped.
		AppState.stopType = (Integer) obj;
		AppState.stopRequested = true;
	}

	// 判断当前任务是否已经被停止
	public boolean isTestFinish() {
		return AppState.testFinished;
	}

	// 测试结束并清理初始化过程中分配的资源，如数据集合等
	public void teardown4test() {
		// Releases the language manager along with the lists below.
		LanguageManager.getInstance().release();
		if (AppState.detailReports != null) {
			AppState.detailReports.clear();
		}
		if (AppState.summaryReports != null) {
			AppState.summaryReports.clear();
		}
		if (AppState.failedUrls != null) {
			AppState.failedUrls.clear();
		}
		if (tempDetailReport != null) {
			tempDetailReport.clear();
		}

		if (tempSummaryReport != null) {
			tempSummaryReport.clear();
		}
		if (temResourcesReportInfo != null) {
			temResourcesReportInfo.clear();
		}
		if (AppState.statusLines != null) {
			AppState.statusLines.clear();
		}
		if (AppState.urlList != null) {
			AppState.urlList.clear();
		}
		
		// After teardown, the KPI getters return null until the tester sets the KPIs again.
		AppState.finalKpi = null;
		AppState.sectionKpi = null;
		AppState.progressKpi = null;
		
	}

	// 获取过程KPI
	public String obtainProgressKPI() {
		return AppState.progressKpi;
	}

	// 获取分段KPI
	public String obtainSectionKPI() {
		return AppState.sectionKpi;
	}

	// 获取最终KPI
	public String obtainFinalKPI() {
		return AppState.finalKpi;
	}

	// 获取分段报告内容
	public List<String> obtainDetailReportInfo() {

		// Returns only entries not returned by the previous call, and also drops those repeats
		// from detailReports. The loop walks backwards so removals don't shift unvisited indexes.
		// Example: pending [a,b,c] after returning [a,b] gives [c], and pending becomes [c].
		List<String> detailList = (List<String>) AppState.detailReports.clone();
		for (int i = detailList.size() - 1; i >= 0; i--) {
			if (tempDetailReport.contains(detailList.get(i))) {
				AppState.detailReports.remove(i);
				detailList.remove(i);
			}
		}
		// The cache is replaced with this call's result, so only these entries count as repeats on
		// the next call.
		tempDetailReport.clear();
		tempDetailReport.addAll(detailList);
		return detailList;
	}

	// 获取汇总测试报告
	public List<String> obtainSummaryReportInfo() {
		
		// Same delta logic as obtainDetailReportInfo, applied to summaryReports.
		List<String> summaryList = (List<String>) AppState.summaryReports.clone();
		for (int i = summaryList.size() - 1; i >= 0; i--) {
			if (tempSummaryReport.contains(summaryList.get(i))) {
				AppState.summaryReports.remove(i);
				summaryList.remove(i);
			}
		}
		// The cache is replaced with this call's result, so only these entries count as repeats
		// next time.
		tempSummaryReport.clear();
		tempSummaryReport.addAll(summaryList);
		return summaryList;
	}

	// 使用BufferedReader读取文本文件
	public void readDownFile(String fileName, List<String> list) {
		BufferedReader reader = null;
		try {
			// Reads the videofile.txt path held in AppState.videoFilePath; a missing file is only
			// logged and adds nothing.
			reader = new BufferedReader(new FileReader(AppState.videoFilePath));
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				// Each line is added as read, including empty lines.
				list.add(tempString);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// reader stays null when opening fails, so only an opened reader is closed.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
