/*
 * Builds the tab screen once in onCreate. Each addTab call inflates a custom indicator with an
 * icon and a title, and gives the tab an Intent for its activity, which the TabHost starts inside
 * this activity when the tab is shown. Tabs take indices in call order, and setCurrentTab uses
 * those indices.
 */
package com.telvelia.magicscan;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * The tab screen: Home (0), Folder (1), Downloads (2) and Settings (3), each an activity that
 * hosts its fragment. HomeActivity.changeTab(2) relies on this order.
 */
public class MainActivity2 extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		addTab("home", "Home", R.drawable.home, HomeActivity.class);
		addTab("folder", "Folder", R.drawable.folder121, FolderActivity.class);
		addTab("download", "Downloads", R.drawable.download, DownloadActivity.class);
		addTab("setting", "Settings", R.drawable.setting, SettingActivity.class);
	}

	private void addTab(String tag, String title, int iconId, Class<?> activityClass) {
		TabHost tabHost = getTabHost();
		// attachToRoot is false because addTab attaches the indicator itself; the tab widget is
		// passed only so the indicator's layout params fit it.
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
		((ImageView) indicator.findViewById(R.id.indicator_icon)).setImageResource(iconId);
		((TextView) indicator.findViewById(R.id.indicator)).setText(title);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, activityClass)));
	}
}
