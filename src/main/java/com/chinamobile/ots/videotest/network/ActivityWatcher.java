/*
 * Keeps an activity and an ActivityListener, and hands a lifecycle-callbacks object built around
 * this watcher to an Application. register must run first, because it stores the listener before
 * it adds the callbacks. unregister removes that same callbacks object.
 */
package com.chinamobile.ots.videotest.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;

public class ActivityWatcher {
	Activity activity;

	ActivityListener listener;

	public ActivityWatcher(Activity activity) {
		this.activity = activity;
	}

	public void unregister(Application application) {
		application
				.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	public void register(Application application, ActivityListener listener) {
		this.listener = listener;
		application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	/**
	 * Built once for each watcher from a reference to it, so unregister can remove the exact
	 * instance that register added.
	 */
	@SuppressLint("NewApi")
	private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityWatcherCallbacks(this);
}
