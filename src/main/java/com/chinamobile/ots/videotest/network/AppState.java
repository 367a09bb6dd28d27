/*
 * Holds the test run's settings and results as mutable static fields, so every class reads and
 * writes one shared copy for the whole process and no instance is ever created. UrlCodec reads
 * urlParams and videoLogPath when it builds a test URL, and the report lists collect result lines
 * as a run goes on. Fields with no initializer start as null, so readers must check them before
 * use. getAppUid is the only method and resolves the app's own uid from a Context.
 */
package com.chinamobile.ots.videotest.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppState {

    public static String webViewType = "4";

    // 以 "_" 分隔的 URL 参数，拼接时替换为 "="
    public static String urlParams = "";
    public static String testName = "video";

    public static String linkName = "";
    public static String serverIp = "203.0.113.10";
    public static long maxFlux = 0L;
    public static String serverPort = "80";
    public static String localFilePath = null;
    public static String finalKpi = "";
    public static String addrType = "";
    public static String videoFilePath = null;
    public static String areaCode = "02011";
    public static int runTimes = 1;
    public static int timeoutSeconds = 120;
    public static boolean autoRetry = true;
    public static String channelPageTimeout = "30";

    public static String uploadServerIp;
    public static String uploadServerPort;
    public static String uploadServerName;
    public static String resultReportUrl;

    public static boolean setupSucceeded = false;
    public static boolean showResult = true;
    public static boolean testFinished = false;


    public static String language = "zh";

    public static int maxDurationSeconds = 120;


    public static boolean stopRequested = false;

    public static String resultPath;

    public static boolean logEnabled = true;

    public static int minVideoLength = 0;
    public static int taskInterval = 0;

    public static boolean debugLogEnabled = true;

    public static String reportUrl;

    public static String protocolFilePath;

    public static int stopType = 0;

    /**
     * Copy-on-write lists copy the backing array on each add, and an iterator sees the snapshot
     * taken when it was made, so reports can be read while another thread keeps adding.
     */
    public static CopyOnWriteArrayList<String> detailReports = new CopyOnWriteArrayList<String>();
    public static CopyOnWriteArrayList<String> summaryReports = new CopyOnWriteArrayList<String>();
    public static CopyOnWriteArrayList<String> failedUrls = new CopyOnWriteArrayList<String>();

    /**
     * Unlike the report lists above, this is a plain ArrayList, so threads that share it must
     * coordinate their own access.
     */
    public static ArrayList<String> statusLines = new ArrayList<String>();

    public static String progressKpi = "";

    // 汇总报告路径、汇总报告所在目录（截图目录）、资源报告路径、分段KPI
    public static String summaryReportPath;
    public static String summaryReportDir;
    public static String resourceReportPath;
    public static String sectionKpi;

    public static int loadThreshold = 80;

    public static String outputUrlType = "2";

    public static int otsVersion = 300;
    public static String directServiceTest = "1";
    public static String maxUrlNumber = "1";
    public static String urlListType = "1";
    public static String summaryReportName;
    public static int otsSdkVersion = 300;
    public static String taskItemLogPath;

    /**
     * 获取APP的uid
     */
    public static int getAppUid(Context context) {
        // Stays 0 when the lookup throws, for example when the package is not found; callers
        // cannot tell that case from a real uid of 0.
        int uid = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
            uid = applicationInfo.uid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }


    public static String videoLogPath;

    /**
     * Starts as null and must be assigned before any code iterates it.
     */
    public static ArrayList<String> urlList;
}
