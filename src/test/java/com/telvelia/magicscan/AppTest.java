/*
 * Base for the screen tests. startApp clears the app's folders and its static connected flag, then
 * starts the app through StartApp.openMain and keeps the controller and MainActivity2 for
 * subclasses; startWithDevice also starts a ScannerDevice and reports Wi-Fi up. The helpers click,
 * answer and refresh each idle the main looper after acting, so assertions see the result. image
 * writes small PNG files, and the @After stops a device if one was started.
 */
package com.telvelia.magicscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.telvelia.magicscan.stubs.ScannerDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as StartApp does (LauncherActivity, a touch, MainActivity2) on empty MagicScan
 * folders, and reaches its tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected ScannerDevice device;
	protected ActivityController<MainActivity2> controller;
	protected MainActivity2 main;

	protected MainActivity2 startApp() {
		// The folders are fixed once per sandbox, so one test's files would reach the next.
		delete(new File(HomeFragment.rootDirectory));
		// The flag is static as well, so it is cleared here rather than carried over from an
		// earlier test.
		HomeFragment.connected = false;
		controller = StartApp.openMain(Robolectric.buildActivity(LauncherActivity.class).setup().get());
		main = controller.get();
		return main;
	}

	/** Starts the device stand-in, then the app, and returns the Home tab with Wi-Fi up. */
	protected Activity startWithDevice() throws Exception {
		// folder is a new TemporaryFolder for each test, so every device gets its own directory.
		device = new ScannerDevice(folder.getRoot()).start();
		startApp();
		Activity home = tab(0);
		StartApp.wifi(home, true, "MagicScan");
		return home;
	}

	@After
	public void stopDevice() {
		if (device != null) {
			device.stop();
		}
	}

	protected Activity tab(int index) {
		return StartApp.showTab(main, index);
	}

	/** Taps the Home tab's refresh and waits for the list or the failure toast. */
	protected static void refresh(Activity home) throws InterruptedException {
		// Clearing the toasts first keeps a toast from an earlier step from ending the wait at
		// once.
		ShadowToast.reset();
		click(home, R.id.refresh_btn);
		// Either outcome ends the wait; refresh asserts nothing itself and returns after 10 s if
		// neither comes.
		StartApp.waitFor(() -> home.findViewById(R.id.images_list).getVisibility() == View.VISIBLE
				|| ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast().startsWith("MagicScan does not exist!"));
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		StartApp.idle();
	}

	/** Types text into the latest dialog's field and presses its positive button. */
	protected static void answer(String text) {
		// Expects the dialog's custom view to be the EditText itself.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartApp.idle();
	}

	/** The activity the app last asked Android to start, or null. */
	protected static Intent nextStarted() {
		// Each call takes the next recorded Intent off Robolectric's list, so a second call does
		// not see it again.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Writes a PNG of width by height, red with a blue top-left pixel. */
	protected static File image(File file, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		bitmap.setPixel(0, 0, Color.BLUE);
		// Missing parent folders are created, so nested paths such as zeta/inner.png work.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void delete(File file) {
		// Children are deleted first because File.delete fails on a non-empty folder; listFiles is
		// null for a plain file or a missing path, which ends the recursion.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
