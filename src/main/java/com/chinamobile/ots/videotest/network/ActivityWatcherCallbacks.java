package com.chinamobile.ots.videotest.network;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;

/**
 * Tells the watcher's listener when the watcher's own activity comes to the front (resumed) and
 * when it leaves it (stopped); other activities of the application are ignored.
 */
class ActivityWatcherCallbacks implements ActivityLifecycleCallbacks {
	private final ActivityWatcher watcher;

	ActivityWatcherCallbacks(ActivityWatcher watcher) {
		this.watcher = watcher;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (activity == watcher.activity && watcher.listener != null) {
			watcher.listener.onActivityEnter();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (activity == watcher.activity && watcher.listener != null) {
			watcher.listener.onActivityExit();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
