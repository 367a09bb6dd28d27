/*
 * Hosts a web video test inside an activity: it builds a vertical layout with a horizontal
 * progress bar above a full-size WebView, then hands both views, the host activity, the
 * application context and the app's UID to WebVideoTester. The lifecycle order matters here.
 * onAttach stores the contexts before onCreateView uses mContext, and onCreateView creates the
 * views that onViewCreated passes on. onPause records in the static pauseType whether the app has
 * left the foreground, and closed raises the shared AppState stop flag.
 */
package com.chinamobile.ots.capacity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.chinamobile.ots.videotest.network.AppState;
import com.chinamobile.ots.videotest.webplayer.WebVideoTester;

import java.util.List;

public class WebVideoTestFragment extends Fragment{
/**
 * Application context of the host activity, used to build the views and to reach system services.
 */
private Context mContext;
private Activity activity;
WebView webView;
ProgressBar progressBar;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity().getApplicationContext();
		this.activity = activity;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout rootView = new LinearLayout(mContext);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		rootView.setOrientation(LinearLayout.VERTICAL);
		progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the bar spans the width at its natural
		// height.
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		webView = new WebView(mContext);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT));
		rootView.addView(progressBar);
		rootView.addView(webView);
		return rootView;
	}
	
	public void closed() {
		// This is the same static flag that OTS_VideoTestDoor.stopTask raises.
		AppState.stopRequested = true;
	}

	/**
	 * Static, so every instance shares the value.
	 */
	public static int pauseType = 0;// 页面进入后台（pause）的原因 ：0 默认；3 程序不在前台
	@Override
	public void onPause() {
		System.out.println("========onPause==0000======" + pauseType);
		// Only a reason still at the default is replaced, so once the value is 3 this method never
		// changes it.
		if (pauseType == 0) {// 默认
			if (!isAppOnForeground()) {// 程序在后台
				pauseType = 3;
			}
		}
		System.out.println("========onPause==111======" + pauseType);
		super.onPause();
	}
	
	public boolean isAppOnForeground() {
	    ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = mContext.getPackageName();
	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    if (appProcesses == null) {
	        return false;
	    }
	    for (RunningAppProcessInfo appProcess : appProcesses) {
	        // Matches the process named after this package, and only when it runs at foreground
	        // importance.
	        if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	    return false;
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
        // The views exist at this point because onCreateView created them just before.
        new WebVideoTester().init(activity, mContext, getAppUID(), webView, progressBar, null, null);
    }

	/**
	 * 获取应用UID
	 */
	public int getAppUID() {
		// Stays 0 when the package lookup throws.
		int appUid = 0;
		Log.i("==Video==", "============getAppUID=======mContext.getPackageName()=======" + mContext.getPackageName());
		try {
			appUid = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_ACTIVITIES).uid;
		} catch (Exception e) {
			Log.i("==Video==", "============getAppUID=========e=====" + e.getMessage());
			e.printStackTrace();
		}
		Log.i("==Video==", "============getAppUID==========appUid====" + appUid);
		return appUid;
	}

}
