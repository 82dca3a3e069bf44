/*
 * Adds a HomeFragment to the shared fragment layout and keeps this activity's fragment manager in
 * the static fm, which then refers to the most recently created HomeActivity.
 */
package com.telvelia.magicscan;

import android.app.TabActivity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Home tab: hosts HomeFragment, which reads fm and switches tabs through changeTab.
 */
public class HomeActivity extends FragmentActivity {
	public static FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
		fm = getSupportFragmentManager();
		// The commit is scheduled rather than run at once, so the fragment attaches after onCreate
		// returns, by which time fm is already set.
		fm.beginTransaction().add(R.id.simple_fragment, new HomeFragment()).commit();
	}

	/**
	 * Switches MainActivity2, the TabActivity this tab runs in, to the tab at index.
	 */
	public void changeTab(int index) {
		((TabActivity) getParent()).getTabHost().setCurrentTab(index);
	}
}
