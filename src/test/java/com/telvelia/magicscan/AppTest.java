package com.telvelia.magicscan;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as StartApp does (LauncherActivity, a touch, MainActivity2) on empty MagicScan
 * folders, and reaches its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MainActivity2 main;

	protected MainActivity2 startApp() {
		// The folders are fixed once per sandbox, so one test's files would reach the next.
		delete(new File(HomeFragment.rootDirectory));
		HomeFragment.connected = false;
		main = StartApp.openMain(Robolectric.buildActivity(LauncherActivity.class).setup().get());
		return main;
	}

	protected Activity tab(int index) {
		return StartApp.showTab(main, index);
	}

	/** Taps the Home tab's refresh and waits for the list or the failure toast. */
	protected static void refresh(Activity home) throws InterruptedException {
		ShadowToast.reset();
		click(home, R.id.refresh_btn);
		StartApp.waitFor(() -> home.findViewById(R.id.images_list).getVisibility() == View.VISIBLE
				|| ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast().startsWith("MagicScan does not exist!"));
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		StartApp.idle();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
