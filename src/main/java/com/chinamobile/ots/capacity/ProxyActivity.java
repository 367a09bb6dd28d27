package com.chinamobile.ots.capacity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Launch target for web video type "4" in executeTest; shows the fragment named by the intent's
 * "class_name" extra.
 */
public class ProxyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra("class_name")).newInstance();
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
