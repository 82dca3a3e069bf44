/*
 * Adds a new DownloadFragment to the shared fragment layout on create and asks it to refresh on
 * every resume. fm and df are static, so they always point at the most recently created instance,
 * and other screens reach the fragment through df.
 */
package com.telvelia.magicscan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Downloads tab: hosts DownloadFragment as df, so other screens can ask it to reload.
 */
public class DownloadActivity extends FragmentActivity {
	public static FragmentManager fm;
	public static DownloadFragment df;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
		fm = getSupportFragmentManager();
		df = new DownloadFragment();
		fm.beginTransaction().add(R.id.simple_fragment, df).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when isUpdated was set while the tab was away.
		df.refreshItems();
	}
}
