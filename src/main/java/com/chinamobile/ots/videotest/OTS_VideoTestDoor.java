package com.chinamobile.ots.videotest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.ots.capacity.ProxyActivity;
import com.chinamobile.ots.videotest.network.AppState2;
import com.chinamobile.ots.videotest.network.CommonUtils;
import com.chinamobile.ots.videotest.network.LanguageManager2;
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
 * Entry point for one video test run. setup4test loads parameters into the static AppState2,
 * executeTest starts the test, and teardown4test empties the shared lists.
 */
public class OTS_VideoTestDoor {

	public Context mContext;

	private String taskItemParamPath = "";// 任务参数文件路径

	private String taskItemParam = "";// 任务参数内容

	private String taskItemScriptPath = "";// 测试脚本路径

	private List<String> tempDetailReport;// 分段结果缓存

	private List<String> tempSummaryReport;// 汇总结果缓存

	private List<String> temResourcesReportInfo;// 资源结果缓存
	
	String orientation = "vertical";
	
	
	// 从JSON获取配置文件设置
	private void getSettingFromJson(String data) throws JSONException {
		// Each of the first six keys is required; a missing one throws JSONException, which skips
		// the later keys and setFileList, and setup4test returns "fail".
		JSONObject paramObject = new JSONObject(data);
		JSONObject taskitempara = paramObject.getJSONObject("taskitempara");
		AppState2.serverName = taskitempara.getString("linkname");
		AppState2.accountName = taskitempara.getString("addrtype");
		AppState2.threadCount = taskitempara.getInt("runtime");
		AppState2.maxDurationSeconds = taskitempara.getInt("testtime");
		AppState2.timeoutSeconds = taskitempara.getInt("statustimeout");
		AppState2.failCount = taskitempara.getInt("taskinterval");

		// From here keys are optional: showresult defaults to true and webviewtype to "4", and the
		// rest keep their earlier AppState2 values when absent or unparsable.
		try {
			AppState2.retryOnFail = taskitempara.getBoolean("showresult");
		} catch (Exception e) {
			AppState2.retryOnFail = true;
			e.printStackTrace();
		}
		try {
			AppState2.versionCode = taskitempara.getString("webviewtype");
		} catch (Exception e) {
			AppState2.versionCode = "4";
			e.printStackTrace();
		}
		
		try {
			AppState2.startTime = Long.parseLong(taskitempara.getString("maxflu"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppState2.testMode = taskitempara.getString("outputurltype");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppState2.successCount = Integer.valueOf(taskitempara.getString("minvideolen"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppState2.sampleCount = taskitempara.getString("isdirectservicetest");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppState2.threadPriority = taskitempara.getString("maxurlnumber");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppState2.intervalSeconds = taskitempara.getString("channelpagetimeout");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppState2.repeatTimes = taskitempara.getString("urllisttype");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs last because the URL list depends on linkname and addrtype set above.
		setFileList();
		
	}

	// 初始化变量
	private void initData(Bundle bundle) {

		// 初始化变量
		if (AppState2.pendingUrls == null) {
			AppState2.pendingUrls = new CopyOnWriteArrayList<String>();
		}
		if (AppState2.finishedUrls == null) {
			AppState2.finishedUrls = new CopyOnWriteArrayList<String>();
		}
		if (AppState2.failedUrls == null) {
			AppState2.failedUrls = new CopyOnWriteArrayList<String>();
		}
		if (AppState2.resultList == null) {
			AppState2.resultList = new ArrayList<String>();
		}
		// Per-instance record of what the obtain report methods returned last; reset on every
		// setup.
		tempDetailReport = new ArrayList<String>();
		tempSummaryReport = new ArrayList<String>();
		temResourcesReportInfo = new ArrayList<String>();
		AppState2.statusMessage = null;
		AppState2.reportFilePath = null;
		AppState2.userId = null;
		
		// stopTask and closed set this back to true to request a stop.
		AppState2.offlineMode = false;

		// 初始化日志相关的变量
		if (bundle.getString("OTSLanguageCode") != null
				&& !bundle.getString("OTSLanguageCode").equals("")) {
			AppState2.language = bundle.getString("OTSLanguageCode");
		} else {
			AppState2.language = "zh";
		}

		try {
			// 是否显示调试日志的开关，非必传参，不传默认为 true
			AppState2.running = bundle.getBoolean("Debug", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			AppState2.urlParams = bundle.getString("uid");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初始化任务参数文件的相关参数
		taskItemParamPath = bundle.getString("taskItemParamPath");
		taskItemScriptPath = bundle.getString("taskItemScriptPath");
		if (bundle.getString("taskItemLogPath") != null) {
			AppState2.currentUrl = bundle.getString("taskItemLogPath");
		}

		try {
			orientation = bundle.getString("orientation");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (bundle.getString("OTSVersionName") != null) {
				// Dots are removed before parsing, so "3.1.2" gives 312; a non-numeric value
				// throws and is only logged.
				AppState2.connectTimeoutMs = Integer.valueOf(bundle.getString("OTSVersionName").replace(".", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (bundle.getString("OTSSDKVersionName") != null) {
				AppState2.readTimeoutMs = Integer.valueOf(bundle.getString("OTSSDKVersionName").replace(".", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Covers both an absent key and an empty value.
		if(TextUtils.isEmpty(orientation)){
			orientation = "vertical";
		}
		
		if (bundle.getString("taskItemOutputPath") != null) {
			AppState2.deviceName = bundle.getString("taskItemOutputPath");// 汇总报告路径
			
			// Keeps the leading slash, so "/a/b/x.summary.csv" gives "/x.summary.csv". A value
			// without "/" throws here, and setup4test returns "fail".
			AppState2.qualityTag = AppState2.deviceName.substring(AppState2.deviceName.lastIndexOf("/"));
							
			File summaryFile = new File(AppState2.deviceName);// 汇总报告文件

			// The log sits beside the summary, so x.summary.csv becomes x.video.log.
			AppState2.logTag = AppState2.deviceName.replace(".summary.csv", ".video.log");

			AppState2.statusCode = summaryFile.getParent();
		}

		if (taskItemScriptPath != null) {
			// Sibling files are found by name replacement; if the path lacks Videoscript.txt, all
			// three equal the script path.
			String cookieFilePath = taskItemScriptPath.replace("Videoscript.txt", "videofile.txt");// 视频地址列表文件路径
			String authFilePath = taskItemScriptPath.replace("Videoscript.txt", "local.txt");// 本地文件路径

			String protocolPath = taskItemScriptPath.replace("Videoscript.txt", "protocol.txt");
			
			AppState2.cookie = cookieFilePath;
			AppState2.sessionToken = authFilePath;
			AppState2.lastError = protocolPath;
		}

		if (bundle.getString("taskItemOutputDetailReportPath") != null) {
			AppState2.resourceReportPath = bundle.getString("taskItemOutputDetailReportPath")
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
			throw new IllegalArgumentException(e);
		}
		
	}

	// 加载域名地址文件到URL集合
	private void setFileList() {
		AppState2.urlList = new ArrayList<String>();
		// Directory of the parameter file, including the trailing slash.
		String filePath = taskItemParamPath.substring(0, taskItemParamPath.lastIndexOf("/") + 1);
		// addrtype "0" splits linkname on commas. "1" reads lines from the file at
		// AppState2.cookie. Any other value leaves the list empty.
		if (AppState2.accountName.equals("0")) {
			List<String> urlList = new ArrayList<String>();
			try {
				urlList = Arrays.asList(AppState2.serverName.split(","));
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppState2.urlList.addAll(urlList);
		} else if (AppState2.accountName.equals("1")) {
			readDownFile(filePath, AppState2.urlList);
		}
	}

	// 初始化相关数据以便进行测试
	public String setup4test(Context context, Bundle bundle) {
		// debugMode is what isTestFinish reports, and it is true whenever setup fails.
		AppState2.debugMode = false;
		String result = "fail";
		AppState2.uploadEnabled = false;

		if (context == null || bundle == null) {
			AppState2.debugMode = true;
			return result;
		}
		mContext = context;

		try {
			initData(bundle);
			result = "success";
			// Reached only if initData completes without throwing.
			AppState2.uploadEnabled = true;

		} catch (Exception e) {
			AppState2.debugMode = true;
			e.printStackTrace();
		}
		return result;
	}

	// 根据 webview 类型启动视频测试
	public void executeTest() {
		
		System.out.println("==executeTest==000====version： 20205210958===");
		CommonUtils.appendLog(AppState2.logTag, "=executeTest==版本号==version： 20205210958===\r\n",true);
		// versionCode comes from webviewtype; "2" and "3" start nothing.
		if (AppState2.versionCode.equals("1")) {
			new WebVideoTester().init(null, mContext.getApplicationContext(), AppState2.getAppUid(mContext), null, null, null, null);
			
		} else if (AppState2.versionCode.equals("2")) {
		} else if (AppState2.versionCode.equals("3")) {
			
		} else if (AppState2.versionCode.equals("4")) {// Video
			Intent intent = new Intent(mContext, ProxyActivity.class);
			intent.putExtra("capacity_name", "web_video");
			intent.putExtra("class_name", "com.chinamobile.ots.capacity.WebVideoTestFragment");
			mContext.startActivity(intent);
		}
	}

	// 检查当前任务测试状态
	public List<String> checkStatus2() {
		return AppState2.resultList;
	}

	// 停止任务
	public void stopTask() {
		AppState2.offlineMode = true;
	}

	public void stopTask(Object obj) {
		// obj must be a non-null Integer; anything else throws before the stop flag is set.
		AppState2.retryCount = (Integer) obj;
		AppState2.offlineMode = true;
	}

	// 判断当前任务是否已经被停止
	public boolean isTestFinish() {
		return AppState2.debugMode;
	}

	// 测试结束并清理初始化过程中分配的资源，如数据集合等
	public void teardown4test() {
		LanguageManager2.getInstance().release();
		// Lists are cleared, not nulled, so the next initData reuses the same instances.
		if (AppState2.pendingUrls != null) {
			AppState2.pendingUrls.clear();
		}
		if (AppState2.finishedUrls != null) {
			AppState2.finishedUrls.clear();
		}
		if (AppState2.failedUrls != null) {
			AppState2.failedUrls.clear();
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
		if (AppState2.resultList != null) {
			AppState2.resultList.clear();
		}
		if (AppState2.urlList != null) {
			AppState2.urlList.clear();
		}
		
		AppState2.userId = null;
		AppState2.reportFilePath = null;
		AppState2.statusMessage = null;
		
	}

	// 获取过程KPI
	public String obtainProgressKPI() {
		return AppState2.statusMessage;
	}

	// 获取分段KPI
	public String obtainSectionKPI() {
		return AppState2.reportFilePath;
	}

	// 获取最终KPI
	public String obtainFinalKPI() {
		return AppState2.userId;
	}

	// 获取分段报告内容
	public List<String> obtainDetailReportInfo() {

		// Returns only entries not returned by the previous call, and also drops those repeats
		// from pendingUrls. The loop walks backwards so removals don't shift unvisited indexes.
		// Example: pending [a,b,c] after returning [a,b] gives [c], and pending becomes [c].
		List<String> detailList = (List<String>) AppState2.pendingUrls.clone();
		for (int i = detailList.size() - 1; i >= 0; i--) {
			if (tempDetailReport.contains(detailList.get(i))) {
				AppState2.pendingUrls.remove(i);
				detailList.remove(i);
			}
		}
		tempDetailReport.clear();
		tempDetailReport.addAll(detailList);
		return detailList;
	}

	// 获取汇总测试报告
	public List<String> obtainSummaryReportInfo() {
		
		// Same delta logic as obtainDetailReportInfo, applied to finishedUrls.
		List<String> summaryList = (List<String>) AppState2.finishedUrls.clone();
		for (int i = summaryList.size() - 1; i >= 0; i--) {
			if (tempSummaryReport.contains(summaryList.get(i))) {
				AppState2.finishedUrls.remove(i);
				summaryList.remove(i);
			}
		}
		tempSummaryReport.clear();
		tempSummaryReport.addAll(summaryList);
		return summaryList;
	}

	// 使用BufferedReader读取文本文件
	public void readDownFile(String fileName, List<String> list) {
		BufferedReader reader = null;
		try {
			// Reads the videofile.txt path held in AppState2.cookie; a missing file is only logged
			// and adds nothing.
			reader = new BufferedReader(new FileReader(AppState2.cookie));
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				list.add(tempString);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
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
