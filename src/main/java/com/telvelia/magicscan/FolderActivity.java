/*
 * Builds a FolderFragment and copies the intent's downloadMode extra (false when absent) into its
 * selectMode before the fragment is added, so the fragment has its mode from its first callback
 * on.
 */
package com.telvelia.magicscan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Folder tab, and the folder picker when started with downloadMode true (select mode).
 */
public class FolderActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
		FolderFragment folderFragment = new FolderFragment();
		folderFragment.selectMode = getIntent().getBooleanExtra("downloadMode", false);
		getSupportFragmentManager().beginTransaction().add(R.id.simple_fragment, folderFragment).commit();
	}
}
