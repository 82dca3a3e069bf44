package com.telvelia.magicscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LaunchTest extends AppTest {

	@Test
	public void touchOpensTheTabScreenOnce() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(launcher);
		launcher.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		launcher.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(MainActivity2.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertNull(shadow.getNextStartedActivity());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void waitOpensTheTabScreen() throws Exception {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Thread.sleep(3500);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void eachTabShowsItsScreen() {
		startApp();
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		assertNotNull(tab(0).findViewById(R.id.images_list));
		assertNotNull(tab(1).findViewById(R.id.folder_list));
		assertNotNull(tab(2).findViewById(R.id.downloaded_list));
		assertNotNull(tab(3).findViewById(R.id.input_ssid));
		assertEquals(HomeActivity.class, main.getLocalActivityManager().getActivity("home").getClass());
		assertEquals(DownloadActivity.class, main.getLocalActivityManager().getActivity("download").getClass());
	}
}
