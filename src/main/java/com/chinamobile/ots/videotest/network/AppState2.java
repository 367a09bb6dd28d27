package com.chinamobile.ots.videotest.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide mutable settings and counters read and written from several classes; apart from the
 * copy-on-write lists, no field is synchronized.
 */
public class AppState2 {

    public static String versionCode = "4";

    // 以 "_" 分隔的 URL 参数，拼接时替换为 "="
    public static String urlParams = "";
    public static String testName = "video";

    public static String serverName = "";
    public static String serverIp = "203.0.113.10";
    public static long startTime = 0L;
    public static String serverPort = "80";
    public static String sessionToken = null;
    public static String userId = "";
    public static String accountName = "";
    public static String cookie = null;
    public static String areaCode = "02011";
    public static int threadCount = 1;
    public static int timeoutSeconds = 120;
    public static boolean autoRetry = true;
    public static String intervalSeconds = "30";

    public static String uploadServerIp;
    public static String uploadServerPort;
    public static String uploadServerName;
    public static String resultReportUrl;

    public static boolean uploadEnabled = false;
    public static boolean retryOnFail = true;
    public static boolean debugMode = false;


    public static String language = "zh";

    public static int maxDurationSeconds = 120;


    public static boolean offlineMode = false;

    public static String resultPath;

    public static boolean logEnabled = true;

    public static int successCount = 0;
    public static int failCount = 0;

    public static boolean running = true;

    public static String reportUrl;

    public static String lastError;

    public static int retryCount = 0;

    /**
     * Copy-on-write lets one thread iterate while others add without
     * ConcurrentModificationException, but every write copies the whole array.
     */
    public static CopyOnWriteArrayList<String> pendingUrls = new CopyOnWriteArrayList<String>();
    public static CopyOnWriteArrayList<String> finishedUrls = new CopyOnWriteArrayList<String>();
    public static CopyOnWriteArrayList<String> failedUrls = new CopyOnWriteArrayList<String>();

    /**
     * A plain ArrayList, so access from more than one thread needs outside locking.
     */
    public static ArrayList<String> resultList = new ArrayList<String>();

    public static String statusMessage = "";

    // 汇总报告路径、汇总报告所在目录（截图目录）、资源报告路径、分段KPI
    public static String deviceName;
    public static String statusCode;
    public static String resourceReportPath;
    public static String reportFilePath;

    public static int loadThreshold = 80;

    public static String testMode = "2";

    public static int connectTimeoutMs = 300;
    public static String sampleCount = "1";
    public static String threadPriority = "1";
    public static String repeatTimes = "1";
    public static String qualityTag;
    public static int readTimeoutMs = 300;
    public static String currentUrl;

    /**
     * 获取APP的uid
     */
    public static int getAppUid(Context context) {
        // Returns 0 if the lookup fails, and 0 is the root uid, so per-uid traffic would then
        // count root's bytes.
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


    /**
     * Null until assigned; buildUrl passes it to the logger.
     */
    public static String logTag;

    /**
     * Null until assigned, unlike the lists above, which start empty.
     */
    public static ArrayList<String> urlList;
}
