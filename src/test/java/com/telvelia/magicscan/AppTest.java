package com.telvelia.magicscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does (LauncherActivity, a touch, MainActivity2) and reaches its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MainActivity2 main;

	protected MainActivity2 startApp() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		launcher.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent next = shadowOf(launcher).getNextStartedActivity();
		main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
		return main;
	}

	/** Shows the tab at index and returns its activity. */
	protected Activity tab(int index) {
		main.getTabHost().setCurrentTab(index);
		idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}
}
