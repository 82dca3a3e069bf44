/*
 * Adds a new SettingFragment into the shared fragment_activity layout when created, and keeps no
 * reference to it.
 */
package com.telvelia.magicscan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Settings tab: hosts SettingFragment.
 */
public class SettingActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
		getSupportFragmentManager().beginTransaction().add(R.id.simple_fragment, new SettingFragment()).commit();
	}
}
