/*
 * Checks the launcher and the tab host under Robolectric. A touch, or a wait of 3.5 seconds with
 * no touch, must start MainActivity2 exactly once, and leaving the splash early must start
 * nothing. The main screen must hold four tabs, each an activity with its own list or field. The
 * first three tests each build their own LauncherActivity; the last uses startApp and tab,
 * inherited from AppTest.
 */
package com.telvelia.magicscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class LaunchTest extends AppTest {

	@Test
	public void touchOpensTheTabScreenOnce() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(launcher);
		// Two touches in a row check that a second touch does not start a second screen.
		launcher.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		launcher.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(MainActivity2.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity removes one recorded intent per call, so null here proves only
		// one start was queued.
		assertNull(shadow.getNextStartedActivity());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void waitOpensTheTabScreenOnce() throws Exception {
		ShadowActivity shadow = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get());
		// No touch is sent, so any start can only come from time passing.
		Thread.sleep(3500);
		assertEquals(MainActivity2.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void leavingTheSplashEarlyOpensNothing() throws Exception {
		ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
		launcher.get().onBackPressed();
		// The activity is destroyed right after back, then the test waits as long as the wait test
		// does, so a start planned earlier must have been dropped.
		launcher.pause().stop().destroy();
		Thread.sleep(3500);
		assertNull(shadowOf(launcher.get()).getNextStartedActivity());
	}

	@Test
	public void eachTabShowsItsScreen() {
		startApp();
		// The tab order is home, folder, download, setting; each ID checked belongs to that
		// screen's layout, showing it was inflated.
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		assertEquals(HomeActivity.class, tab(0).getClass());
		assertNotNull(tab(0).findViewById(R.id.images_list));
		assertEquals(FolderActivity.class, tab(1).getClass());
		assertNotNull(tab(1).findViewById(R.id.folder_list));
		assertEquals(DownloadActivity.class, tab(2).getClass());
		assertNotNull(tab(2).findViewById(R.id.downloaded_list));
		assertEquals(SettingActivity.class, tab(3).getClass());
		assertNotNull(tab(3).findViewById(R.id.input_ssid));
	}
}
