package com.chinamobile.ots.capacity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launch target for web video type "4" in executeTest; onCreate only calls super.
 */
public class ProxyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
